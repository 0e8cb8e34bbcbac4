/*
 * Base class for the screen tests. It gives each test class one set of StubServers, made before
 * the App and stopped after, and each test a fresh StartHost whose stop ends the process state. It
 * adds waits built on the host's step loop: one for a client packet, and one for a text to appear
 * or vanish under a view.
 */
package jd.dd.waiter.start;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jd.dd.waiter.App;
import stubserver.ChatClient;
import stubserver.StubServers;

/**
 * The app against fresh stand-in servers for each test class, and a host for each test; after a
 * test its screens and services stop and the process's state goes (StartHost.stop).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = StartHost.ShadowNullTextToast.class)
public abstract class AppScreens {
    protected static StubServers sServers;
    protected StartHost mHost;

    @BeforeClass
    public static void servers() throws Exception {
        sServers = StartHost.servers();
    }

    @AfterClass
    public static void stopServers() {
        StartHost.stopServers();
    }

    @Before
    public void startHost() {
        // An answer left running by the previous test may have rebuilt DbHelper or ServiceManager
        // on that test's app. The singletons are dropped and onCreate is run again, so this test
        // starts from its own app.
        if (StartHost.madeOnAnotherApp()) {
            // this app started on them: it starts again, on its own
            StartHost.endProcess();
            RuntimeEnvironment.getApplication().onCreate();
        }
        // Output goes to a buffer nobody reads, so screen prints and toasts stay quiet in tests.
        mHost = new StartHost(new PrintStream(new ByteArrayOutputStream()));
    }

    @After
    public void stopHost() {
        mHost.stop();
    }

    /** A screen never shown: waiting for it runs the host for the time given. */
    protected static class Never extends Activity {
    }

    protected void idle(long millis) {
        // Never is never opened, so until always runs for the full time and returns null.
        mHost.until(Never.class, millis);
    }

    /** The next packet of the type that the client gets while the host steps (null after about 5 s). */
    protected JsonObject gets(ChatClient client, String type) {
        // Up to 50 rounds, each a 20 ms poll plus 80 ms of host running, about 5 s in all.
        for (int i = 0; i < 50; i++) {
            JsonObject p = client.next(type, 20);
            if (p != null) {
                return p;
            }
            idle(80);
        }
        return null;
    }

    /** Steps the host until the text shows under the view (or 5 s are up); the texts shown. */
    protected String until(View root, String text) {
        return until(root, text, true);
    }

    /** Steps the host until the text shows (or is gone) under the view, or 5 s are up; the texts shown. */
    protected String until(View root, String text, boolean shows) {
        long end = System.currentTimeMillis() + 5000;
        // Loops while the text's presence differs from shows. The texts are read again for the
        // return value, so a timeout shows what was on screen.
        while (StartHost.texts(root).contains(text) != shows && System.currentTimeMillis() < end) {
            mHost.step();
        }
        return StartHost.texts(root);
    }
}
