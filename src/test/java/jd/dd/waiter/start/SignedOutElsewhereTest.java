/*
 * Signs the app in, signs out, signs in again, then authenticates the same account from a raw
 * ChatClient. The app must return to sign-in showing the server's text as a toast, finish the main
 * screen and lose its push binding. It must also not sign itself back in, and a later manual
 * sign-in must go through without a failure toast.
 */
package jd.dd.waiter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.ChatClient;

/** A second sign-in of the same account elsewhere ends the first: the app is back at sign-in with the server's message. */
public class SignedOutElsewhereTest extends AppScreens {

    @Test
    public void aSecondSignInOfTheAccountBringsTheFirstToSignInWithTheServersMessage() throws Exception {
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        // 退出登录 first (once the device is bound, so the push log-out completes) and sign in again
        bound("waiter1", true);
        main.selectTab(FragmentActivityMain.TAB_SETTING);
        mHost.step();
        mHost.logOut(main);
        main = mHost.signIn("waiter1", "pass1234");
        // Waiting for the binding again after the second sign-in means the kick below starts from
        // a bound device, so its unbinding can be observed.
        bound("waiter1", true);

        ChatClient elsewhere = new ChatClient(sServers.tcpPort());
        try {
            elsewhere.auth("waiter1", "pass1234", "android", "chat");
            assertNotNull(mHost.until(ActivitySignIn.class, 10000));
            long end = System.currentTimeMillis() + 5000;
            // The toast may come a little after the sign-in screen, so this waits up to 5 s for
            // the exact server text.
            while (!"账号waiter1已在其他设备(stub_client)登录，本机已下线".equals(mHost.lastToast()) && System.currentTimeMillis() < end) {
                mHost.step();
            }
            assertEquals("账号waiter1已在其他设备(stub_client)登录，本机已下线", mHost.lastToast());
            assertTrue(main.isFinishing());
            bound("waiter1", false);
            // the app does not sign itself in again: the other session stays
            mHost.until(FragmentActivityMain.class, 2000);
            assertNull(elsewhere.next("server_msg", 100));
            // the kick's push log-out calls no listener of the earlier one: one sign-in screen, the kick's
            mHost.top().finish();
            mHost.step();
            // An empty stack after finishing the one top screen shows that no second sign-in
            // screen was opened.
            assertNull(mHost.top());
            // signing in again: no failure shown while the session is up (the kick left no sign-out to resend)
            mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
            mHost.type(R.id.etPin, "waiter1");
            mHost.type(R.id.etPwd, "pass1234");
            mHost.click(R.id.button_login);
            assertNotNull(mHost.until(FragmentActivityMain.class, 15000));
            // Lets 2 s pass after reaching the main screen before reading the last toast, so a
            // late failure toast would still be seen.
            mHost.until(ActivitySignIn.class, 2000);
            assertNotEquals("登录失败，请稍后重试", mHost.lastToast());
        } finally {
            elsewhere.close();
        }
    }

    /** Runs the host until the device is bound to the pin at the push server, or unbound (or 10 s are up). */
    private void bound(String pin, boolean bound) {
        long end = System.currentTimeMillis() + 10000;
        // Loops while the emptiness of the bound tokens equals bound. So it waits for tokens when
        // bound is true, and for none when it is false.
        while (mHost.pushServer().boundTokens(pin).isEmpty() == bound && System.currentTimeMillis() < end) {
            mHost.step();
        }
    }
}
