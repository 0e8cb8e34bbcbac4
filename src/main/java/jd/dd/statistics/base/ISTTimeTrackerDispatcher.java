/*
 * Routes tracker steps by id to STTimeTracker objects that are created on demand. It also hands
 * the whole map to the subclass's sendTracker on a repeating timer. Every method locks the
 * instance, so steps, flushes and the timed runnable never interleave. The timer starts only with
 * onAppInit; before that, trackers are sent only through an explicit flushTracker.
 */
package jd.dd.statistics.base;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

/**
 * Keeps one STTimeTracker per tracker id and passes the tracking steps to it. From onAppInit on,
 * the trackers are handed to sendTracker every FLUSH_INTERVAL on the main thread.
 */
public abstract class ISTTimeTrackerDispatcher {
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    public static final long FLUSH_INTERVAL = 5 * 60 * 1000;

    private final SparseArray<STTimeTracker> mTimeTrackers = new SparseArray<>();
    private Handler mHandler;

    private final Runnable mFlush = new Runnable() {
        @Override
        public void run() {
            flushTracker();
            // Posting itself again makes the flush repeat. mHandler is already set, since only
            // onAppInit posts this runnable.
            mHandler.postDelayed(this, FLUSH_INTERVAL);
        }
    };

    public abstract void sendTracker(SparseArray<STTimeTracker> timeTrackerSparseArray);

    public synchronized void onAppInit() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Removing the pending run first stops a repeated onAppInit from starting a second flush
        // chain. The interval then restarts from this call.
        mHandler.removeCallbacks(mFlush);
        mHandler.postDelayed(mFlush, FLUSH_INTERVAL);
    }

    public synchronized void flushTracker() {
        // The live map is passed, and sendTracker runs under this lock, so no step can change the
        // map while it is being sent.
        sendTracker(mTimeTrackers);
    }

    public synchronized void dispatchTimeTrackStart(int trackerID) {
        STTimeTracker tracker = mTimeTrackers.get(trackerID);
        if (tracker == null) {
            // Only a start creates a tracker, named after its STTimeTrackerID constant: id 1
            // becomes "APP_LAUNCH", and an unknown id keeps its number as its name.
            tracker = new STTimeTracker(EnumUtils.getKeyAtValue(trackerID, STTimeTrackerID.class));
            mTimeTrackers.put(trackerID, tracker);
        }
        tracker.onTrackBegin();
    }

    public synchronized void dispatchTimeTrackSegment(int trackerID) {
        STTimeTracker tracker = mTimeTrackers.get(trackerID);
        // Segments and pauses for an id that never started are dropped.
        if (tracker != null) {
            tracker.onTrackSegment();
        }
    }

    public synchronized void dispatchTimeTrackPause(int trackerID) {
        STTimeTracker tracker = mTimeTrackers.get(trackerID);
        if (tracker != null) {
            tracker.onTrackPause();
        }
    }
}
