/*
 * Measures the running time of one tracked activity through a state machine of begin, pause,
 * resume, segment and end calls. Each call checks mTrackStatus and does nothing when it comes out
 * of order, such as a pause before begin or a second resume. trackTime(boolean) is the single
 * clock step that all of them share. After end the status falls back to 10, so isTrackEnd can
 * report a finished, non-empty measurement.
 */
package jd.dd.statistics.base;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.util.CollectionUtils;

public class STTimeTracker implements STITimeTracker {
    /**
     * Clock reading taken at the last step; the current running span is measured from here.
     */
    private long timeInitial = 0; // 追踪初始时间
    /**
     * Total running time in milliseconds; paused spans are not included.
     */
    private long timeTrack = 0; // 追踪时间累加时间
    private byte mTrackStatus = 10; // 追踪状态，取值见TrackStatus
    private String tag = "default";
    /**
     * Created on the first segment; it holds cumulative totals, not the length of each span.
     */
    private List<Long> mSegmentList; // 分段时间

    public STTimeTracker(){
    }

    public STTimeTracker(String tag) {
        this.tag = tag;
    }

    private void log(String msg) {
        StackTraceElement[] stackTraceElements = Thread.getAllStackTraces().get(Thread.currentThread());
        if (stackTraceElements != null) { // name of the calling method
            int size = stackTraceElements.length;
            if (size > 4) {
                size = 4;
            }
            String method = stackTraceElements[size].getMethodName();
            Log.e("myTag", String.format("[%s]->%s:%s", tag, method, msg));
        }
    }

    /**
     * Reads elapsedRealtime, which keeps counting through deep sleep. When needRecord is set it
     * adds now minus timeInitial, then restarts the span at now. Example: with timeInitial 1000
     * and now 1500, needRecord true adds 500.
     */
    private void trackTime(boolean needRecord) {
        long timeNow = SystemClock.elapsedRealtime();
        if (needRecord) {
            long duration = timeNow - timeInitial;
            timeTrack += duration;
        }
        timeInitial = timeNow;
    }

    private void trackReset() {
        timeInitial = 0;
        mTrackStatus = 10;
    }

    @Override
    public void onTrackBegin() {
        if(STBuildConfig.DEV_LOG) {
            log(EnumUtils.getKeyAtValue(mTrackStatus, TrackStatus.class));
        }

        // 以下情况需要重置状态
        // 1、可能存在无onTrackEnd配对的onTrackBegin调用，
        if (mTrackStatus == 10) {
            if (mSegmentList != null) {
                mSegmentList.clear();
            }
            mTrackStatus = 11;
        }
        else{
            // A begin while running or paused restarts the measurement, and all earlier time is
            // dropped.
            if (mSegmentList != null) {
                mSegmentList.clear();
            }
            trackReset();
            mTrackStatus = 11;
        }

        // The total is zeroed and the span restarted here. So begin at 1000, pause at 1500, resume
        // at 2000 and end at 2300 give a total of 800.
        timeTrack = 0;
        trackTime(false);
    }

    @Override
    public void onTrackPause() {
        if(STBuildConfig.DEV_LOG) {
            log(EnumUtils.getKeyAtValue(mTrackStatus, TrackStatus.class));
        }
        // 以下情况需要重置状态
        // 1、onTrackBegin 调用之后，才能调用pause/resume
        // 2、本次重复调用pause/resume
        if (mTrackStatus == 11) {
            mTrackStatus = 12;
            trackTime(true);
            if(STBuildConfig.DEV_LOG) {
                log(EnumUtils.getKeyAtValue(mTrackStatus, TrackStatus.class) + ":"+trackTime());
            }
        }
    }

    @Override
    public void onTrackResume() {
        if(STBuildConfig.DEV_LOG) {
            log(EnumUtils.getKeyAtValue(mTrackStatus, TrackStatus.class));
        }
        // 以下情况需要重置状态
        // 1、onTrackPause 调用之后，才能调用resume
        // 2、本次重复调用resume
        if (mTrackStatus == 12) {
            mTrackStatus = 11;
            trackTime(false);
        }
    }

    @Override
    public void onTrackSegment() {
        if (STBuildConfig.DEV_LOG) {
            log(EnumUtils.getKeyAtValue(mTrackStatus, TrackStatus.class));
        }
        // 以下情况需要重置状态
        // 1、可能存在无onTrackBegin/End配对的onTrackSegment调用，
        if (mTrackStatus == 11) {
            if (mSegmentList == null) {
                mSegmentList = new ArrayList<>();
            }

            trackTime(true);
            // Stores the total so far. Segments at 300 and 700 after begin, then end at 1000, make
            // getSegments return "300-700-1000".
            mSegmentList.add(trackTime());
        }
    }

    @Override
    public void onTrackEnd() {
        if (STBuildConfig.DEV_LOG) {
            log(EnumUtils.getKeyAtValue(mTrackStatus, TrackStatus.class));
        }
        // 以下情况需要重置状态
        // 1、可能存在无onTrackBegin配对的onTrackEnd调用，此时，mTrackStatus可能会是BEGIN/INVALID状态
        if (mTrackStatus != 13) {
            // Only a running track records its last interval; from a paused or idle state nothing
            // is added to the total.
            trackTime(mTrackStatus == 11);
            mTrackStatus = 13;
            // trackReset sets the status straight back to 10, so 13 never persists. A later
            // onTrackEnd therefore runs this branch again but adds no time.
            trackReset();
            if (STBuildConfig.DEV_LOG) {
                log(EnumUtils.getKeyAtValue(mTrackStatus, TrackStatus.class) + ":" + trackTime());
            }
        }
    }

    @Override
    public void onTrackDiscarded() {
        if (STBuildConfig.DEV_LOG) {
            log("onTrackDiscarded");
        }
    }

    public boolean isTrackEnd(){
        // A fresh tracker has a zero total, so only a begin and end pair that spanned at least one
        // millisecond reports true.
        return mTrackStatus == 10 && timeTrack > 0;
    }

    public long trackTime() {
        return timeTrack;
    }

    /**
     * Joins the stored segment totals and the final total with "-"; with no segments the result is
     * just the total.
     */
    public String getSegments() {
        StringBuilder builder = new StringBuilder();
        if (CollectionUtils.isListNotEmpty(mSegmentList)) {
            for (long segment : mSegmentList) {
                builder.append(segment).append("-");
            }
        }

        builder.append(trackTime());
        return builder.toString();
    }
}
