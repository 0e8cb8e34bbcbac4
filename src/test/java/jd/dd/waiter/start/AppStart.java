/*
 * A manual walkthrough rather than an assertion test. It starts the StubServers, launches the app
 * from its launcher intent, pages through the first-run screens, signs in and sets a gesture
 * password. It then reports the main screen and the push connection on standard output. Every wait
 * is time-bounded, and a missing screen is printed instead of failing, so a run shows how far the
 * app got.
 */
package jd.dd.waiter.start;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.ui.ActivityFlashViewPager;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.StubServers;

/**
 * The start of the app, run by hand: {@code mvn -B test -Dtest=AppStart [-Dstart.account=PIN:PASSWORD]}.
 * The stand-in servers start, Robolectric creates the manifest's App and the launcher screen is
 * opened (the manifest's App is named here, as Robolectric would take TestApp beside it); the user goes through the first-run pages, signs in with the account, draws a gesture
 * password twice and reaches the main screen. Each screen is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = StartHost.ShadowNullTextToast.class)
public class AppStart {
    private static StubServers sServers;

    @BeforeClass
    public static void servers() throws Exception {
        sServers = StartHost.servers();
    }

    @AfterClass
    public static void stopServers() {
        StartHost.stopServers();
    }

    @Test
    public void start() throws Exception {
        // Splits at the first colon only, so a password containing colons stays whole. With no
        // colon at all, the password typed is empty.
        String[] account = System.getProperty("start.account", "waiter1:pass1234").split(":", 2);
        StartHost host = new StartHost(System.out);
        System.out.println("stand-in servers: chat 127.0.0.1:" + sServers.tcpPort() + ", http 127.0.0.1:" + sServers.httpPort()
                + ", push 127.0.0.1:" + host.pushServer().getPort());
        host.launch();

        ActivityFlashViewPager pages = host.until(ActivityFlashViewPager.class, 5000);
        // The first-run pages may not appear, in which case the flow goes straight to sign-in.
        if (pages != null) {
            ViewPager pager = (ViewPager) pages.findViewById(R.id.view_pager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Jumps to each page without animation and steps once before reading its texts.
                pager.setCurrentItem(i, false);
                host.step();
                System.out.println("   page " + (i + 1) + ": " + StartHost.texts(host.shownPage(pager)));
            }
            // The bottom button is searched for only among the shown views of the last page, which
            // the loop leaves current.
            host.shown(host.shownPage(pager), R.id.bt_bottom).performClick();
        }
        host.until(ActivitySignIn.class, 5000);
        host.type(R.id.etPin, account[0]);
        host.type(R.id.etPwd, account.length > 1 ? account[1] : "");
        System.out.println("-- sign in as " + account[0]);
        host.click(R.id.button_login);

        Activity next = host.until(CreateGesturePasswordActivity.class, 15000);
        if (next != null) {
            System.out.println("-- draw the gesture password, twice");
            // The cells are 0, 3, 6, 7 and 8: down the left column, then along the bottom row. The
            // same pattern is drawn twice to confirm it.
            host.draw(R.id.content, "03678");
            host.click(R.id.bt_right);
            host.draw(R.id.content, "03678");
            host.click(R.id.bt_right);
        }
        FragmentActivityMain main = host.until(FragmentActivityMain.class, 10000);
        if (main != null) {
            host.step();
            System.out.println("-- main screen, tabs: " + StartHost.texts(main.findViewById(R.id.tabs)));
            // the waiter's own info and the workspace's figures come a moment later
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
                host.step();
            }
            host.print(main);
        } else {
            System.out.println("-- stays on " + host.top().getClass().getSimpleName());
        }
        // Waits up to 5 s for a device to come online at the push server. A null token is reported
        // as not connected.
        String token = host.pushServer().awaitOnline(5000);
        System.out.println("-- push: " + (token == null ? "not connected" : "device " + token + " logged in"
                + (host.pushServer().isBound(account[0], token) ? ", bound to " + account[0] : "")));
        // Closes the screens, the services and the push server; the chat servers are stopped by
        // @AfterClass.
        host.stop();
    }
}
