/*
 * Runs the app's uncaught-exception path end to end. After a chat sign-in, a worker thread throws.
 * The test waits for a crash record naming both the exception and the signed-in pin to reach the
 * server's store, then checks that the process was killed.
 */
package jd.dd.waiter;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import jd.dd.waiter.start.AppScreens;

/** The app's crash handler: an uncaught exception on a worker thread is reported to the crash-log server. */
public class AppCrashLogTest extends AppScreens {

    private boolean reported(String text) {
        // Scans the crashLogs array of the server's store while holding the store's lock. A record
        // counts only if its reason contains the text and its pin matches.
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
        mHost.login("waiter1", "pass1234");

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("order list failed");
            }
        });
        worker.start();
        // The join is bounded at 10 s, and the report may still be on its way after it, hence the
        // stepping loop that follows.
        worker.join(10000);
        long end = System.currentTimeMillis() + 10000;
        while (!reported("IllegalStateException: order list failed") && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertTrue("crash log at the server", reported("IllegalStateException: order list failed"));
        assertTrue("the handler ended the process", ShadowProcess.wasKilled(Process.myPid()));
    }
}
