/*
 * Batches timing records into one IeqTimeTracker and sends them as a single JSON request.
 * addTimeTracker fills the batch, creating and initialising it on first use. sendTracker ignores
 * its argument and ships the batch only when isValidate passes.
 */
package jd.dd.statistics.product;

import android.util.Log;
import android.util.SparseArray;

import jd.cdyjy.jimcore.http.entities.IeqTimeTracker;
import jd.dd.statistics.base.ISTTimeTrackerDispatcher;
import jd.dd.statistics.base.STBuildConfig;
import jd.dd.statistics.base.STTimeTracker;
import jd.dd.waiter.http.protocol.TTimeTracker;
import jd.dd.waiter.util.BaseGson;

public class STPTimeTrackerDispatcher extends ISTTimeTrackerDispatcher {
    private IeqTimeTracker tracker;

    /**
     * Records are appended to the current batch until sendTracker hands it off.
     */
    public void addTimeTracker(String type, String url, int time, int code) {
        if (tracker == null) {
            tracker = new IeqTimeTracker();
            tracker.init();
        }
        if(STBuildConfig.DEBUG_LOG) {
            Log.e("myTag", String.format("addTimeTracker: %s,%s,%d,%d", type, url, time, code));
        }
        tracker.addTimeTracker(type, url, time, code);
    }
    private static STPTimeTrackerDispatcher ourInstance;

    private STPTimeTrackerDispatcher() {

    }

    public static STPTimeTrackerDispatcher instance() {
        if (ourInstance == null) {
            synchronized (STPTimeTrackerDispatcher.class) {
                if (ourInstance == null) {
                    ourInstance = new STPTimeTrackerDispatcher();
                }
            }
        }
        return ourInstance;
    }

    @Override
    public void sendTracker(SparseArray<STTimeTracker> timeTrackerSparseArray) {
        if (tracker != null &&
                tracker.isValidate()) {
            TTimeTracker req = new TTimeTracker();
            // Serializes before reset. The field is then set to null, so the next addTimeTracker
            // starts a new batch while this request executes.
            req.req = BaseGson.instance().gson().toJson(tracker);
            tracker.reset();
            tracker = null;
            req.execute();
        }
    }
}
