package jd.dd.statistics.dev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import jd.dd.statistics.base.ISTTimeTrackerDispatcher;
import jd.dd.statistics.base.STBuildConfig;
import jd.dd.statistics.base.STTimeTrackerID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = jd.dd.waiter.TestApp.class)
public class STDTimeTrackerDispatcherTest {

    @After
    public void tearDown() {
        STBuildConfig.DEV_LOG = false;
        STBuildConfig.DEBUG_LOG = false;
    }

    private static List<String> flushed() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("myTag")) {
            if (item.msg.startsWith("flushTracker:")) {
                out.add(item.msg.trim());
            }
        }
        return out;
    }

    @Test
    public void endedTimingReachesDispatcherAtNextFlush() {
        STBuildConfig.DEV_LOG = true;
        STBuildConfig.DEBUG_LOG = true;
        STDTimeTrackerDispatcher dispatcher = STDTimeTrackerDispatcher.instance();
        dispatcher.onAppInit();

        int id = STTimeTrackerID.APP_LAUNCH;
        dispatcher.dispatchTimeTrackStart(id);
        ShadowSystemClock.advanceBy(200, TimeUnit.MILLISECONDS);
        dispatcher.dispatchTimeTrackSegment(id);
        dispatcher.dispatchTimeTrackPause(id);

        // Nothing is sent before the interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ISTTimeTrackerDispatcher.FLUSH_INTERVAL - 1000));
        assertEquals(0, flushed().size());

        dispatcher.dispatchTimeTrackStart(id);
        ShadowSystemClock.advanceBy(300, TimeUnit.MILLISECONDS);
        dispatcher.dispatchTimeTrackEnd(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // A new start drops the paused 200 ms; the ended tracker is reported at the flush.
        List<String> sent = flushed();
        assertEquals(1, sent.size());
        assertEquals("flushTracker:APP_LAUNCH=300", sent.get(0));

        // The reported tracker was taken, so the next flush reports nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ISTTimeTrackerDispatcher.FLUSH_INTERVAL));
        assertEquals(1, flushed().size());
    }
}
