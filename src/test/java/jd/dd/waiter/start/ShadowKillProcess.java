/*
 * Replaces Process.killProcess under Robolectric. ShadowProcess still records the kill. A worker
 * thread that kills its own process is then ended by a thrown ThreadDeath, so no code after the
 * kill runs on it.
 */
package jd.dd.waiter.start;

import android.os.Looper;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * On a phone Process.killProcess(myPid()) does not return. Robolectric's returns, and the app's
 * crash handler would go on to System.exit and end the test JVM; here a worker thread that kills
 * its own process ends instead (the main thread, a service's onDestroy, goes on as before).
 * robolectric.properties names it, so it holds in every test.
 */
@Implements(Process.class)
public class ShadowKillProcess extends ShadowProcess {
    @Implementation
    protected static void killProcess(int pid) {
        ShadowProcess.killProcess(pid);
        // On the main looper's thread, or for another pid, the call returns normally, as in plain
        // Robolectric.
        if (pid == Process.myPid() && !Looper.getMainLooper().isCurrentThread()) {
            throw new ThreadDeath();
        }
    }
}
