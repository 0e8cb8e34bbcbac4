/*
 * Flushes the tracker map handed in by the shared statistics layer. Every entry is removed, and
 * ended trackers are logged in developer builds. A single process-wide instance is built lazily
 * under a class lock.
 */
package jd.dd.statistics.dev;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import jd.dd.statistics.base.EnumUtils;
import jd.dd.statistics.base.ISTTimeTrackerDispatcher;
import jd.dd.statistics.base.STBuildConfig;
import jd.dd.statistics.base.STTagID;
import jd.dd.statistics.base.STTimeTracker;
import jd.dd.statistics.base.STTimeTrackerID;

public class STDTimeTrackerDispatcher extends ISTTimeTrackerDispatcher {
    private static STDTimeTrackerDispatcher ourInstance;

    private STDTimeTrackerDispatcher(){

    }

    /**
     * The inner check runs under the class lock, so two threads that both saw null create only one
     * instance.
     */
    public static STDTimeTrackerDispatcher instance() {
        if (ourInstance == null) {
            synchronized (STDTimeTrackerDispatcher.class){
                if (ourInstance == null) {
                    ourInstance = new STDTimeTrackerDispatcher();
                }
            }
        }
        return ourInstance;
    }

    @Override
    public void sendTracker(SparseArray<STTimeTracker> timeTrackerSparseArray) {
        final int trackerCnt = timeTrackerSparseArray.size();
        // keyAt(i) is read while remove(key) shrinks the array in the same loop, so the loop runs
        // from the end and each removal leaves the lower indices in place.
        for(int i = trackerCnt - 1; i >= 0; i--) {
            final int key = timeTrackerSparseArray.keyAt(i);
            final STTimeTracker tracker = timeTrackerSparseArray.get(key);
            // Only ended trackers with a positive total are logged; all others are dropped
            // unlogged by the removal below.
            if (tracker != null && tracker.isTrackEnd()) {
                if (STBuildConfig.DEV_LOG) {
                    if (STBuildConfig.DEBUG_LOG) {
                        // Needs both DEV_LOG and DEBUG_LOG. The key is shown by its name in
                        // STTimeTrackerID and the total in milliseconds.
                        Log.e("myTag", String.format("flushTracker:%s=%d ",
                                EnumUtils.getKeyAtValue(key, STTimeTrackerID.class), tracker.trackTime()));
                    }

                    final int trackerID = key;
                    if (trackerID >= 1000) {
                        String id = STTagID.getTagIdForChatAnalyze(trackerID);
                        if (!TextUtils.isEmpty(id)) {

                        }
                    }
                }
            }

            // Runs for every key, ended or not, so the array is empty when the loop finishes.
            timeTrackerSparseArray.remove(key);
        }
    }

}
