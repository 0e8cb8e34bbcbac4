package jd.dd.waiter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.dd.waiter.start.StartHost;
import stubserver.StubServers;

/** The app's crash handler: an uncaught exception on a worker thread is reported to the crash-log server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class AppCrashLogTest {
    private static StubServers sServers;
    private StartHost mHost;

    @BeforeClass
    public static void servers() throws Exception {
        sServers = StartHost.servers();
    }

    @AfterClass
    public static void stopServers() {
        StartHost.stopServers();
    }

    @After
    public void tearDown() {
        mHost.stop();
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        MyInfo.mConfig = null;
    }

    private boolean reported(String text) {
        JsonArray logs = sServers.store().array("crashLogs");
        synchronized (sServers.store()) {
            for (JsonElement e : logs) {
                if (e.getAsJsonObject().get("reason").getAsString().contains(text)
                        && "waiter1".equals(e.getAsJsonObject().get("pin").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void workerThreadCrashIsReported() throws Exception {
        mHost = new StartHost(new PrintStream(new ByteArrayOutputStream()));
        ServiceManager.create(RuntimeEnvironment.getApplication()).login("waiter1", "pass1234", null, 1, null);
        long end = System.currentTimeMillis() + 15000;
        while (!(CoreState.isAuthenticated() && MyInfo.mMy != null) && System.currentTimeMillis() < end) {
            mHost.until(Activity.class, 100);
        }

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("order list failed");
            }
        });
        worker.start();
        worker.join(10000);
        end = System.currentTimeMillis() + 10000;
        while (!reported("IllegalStateException: order list failed") && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertTrue("crash log at the server", reported("IllegalStateException: order list failed"));
        assertTrue("the handler ended the process", ShadowProcess.wasKilled(Process.myPid()));
    }
}
