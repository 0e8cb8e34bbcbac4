/*
 * Base class for core tests that plays the app host's part around NotificationService. Before each
 * test it starts stub servers and points TcpConstant at their loopback TCP port without SSL. It
 * also marks the tracker as just asked and drops any held tracker answer, so the login goes to the
 * stub. Then it creates the service and registers its binder. After each test it destroys the
 * service, stops the servers and clears the statics that the core and this class set. await is the
 * test's clock: the core only advances while a test waits in it.
 */
package jd.cdyjy.jimcore.tcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tracker.HostTracePools;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tools.CorePrefUtils;
import stubserver.Store;
import stubserver.StubServers;

/**
 * The host's part for the core tests: the stand-in servers, the chat core pointed at them, and the
 * real NotificationService built, bound and handed its started intents.
 */
public abstract class CoreServiceHost {
    protected static final String ME = "waiter1";

    protected StubServers mServers;
    protected ServiceController<NotificationService> mController;
    protected NotificationService mService;
    /**
     * Start ids handed to onStartCommand, counting up from 1 during a test.
     */
    private int mStartId;

    @Before
    public void startCore() throws Exception {
        System.setProperty("timline.key", "loopback-test-key");
        // Core-only mode for the test; stopCore sets it back to true.
        App.RunUIApp = false;
        mServers = StubServers.start(0, 0, Store.defaultDataFile(), null);
        TcpConstant.TCP_DEFAULT = "127.0.0.1";
        TcpConstant.PORT_DEFAULT = mServers.tcpPort();
        TcpConstant.SSL = false;
        // the tracker was asked just now, so the login goes straight to the chat server
        CorePrefUtils.rememberTimeNow("request_tracker");
        // as in a new process, no tracker answer is held (an earlier test class's points at its stopped stand-in)
        ReflectionHelpers.setStaticField(HostTracePools.class, "sTcp", null);
        Application app = RuntimeEnvironment.getApplication();
        mController = Robolectric.buildService(NotificationService.class).create();
        mService = mController.get();
        // Registering the binder makes bindService calls for NotificationService connect to this
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), mService.onBind(new Intent()));
    }

    @After
    public void stopCore() throws Exception {
        mController.destroy();
        mServers.stop();
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        MyInfo.mConfig = null;
        App.RunUIApp = true;
    }

    /** Runs the host: hands started intents to the service and the main looper its messages. */
    protected <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent started;
            // Robolectric only queues started services, so each queued start is handed to
            // onStartCommand here with the next start id.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                mService.onStartCommand(started, 0, ++mStartId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // null or Boolean.FALSE means keep waiting; any other value, whether Boolean.TRUE or a
            // found object, ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        // Twenty seconds without a value fails the test.
        throw new AssertionError("timed out");
    }
}
