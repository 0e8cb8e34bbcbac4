package jd.dd.waiter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.ChatClient;

/** A second sign-in of the same account elsewhere ends the first: the app is back at sign-in with the server's message. */
public class SignedOutElsewhereTest extends AppScreens {

    @Test
    public void aSecondSignInOfTheAccountBringsTheFirstToSignInWithTheServersMessage() throws Exception {
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");

        ChatClient elsewhere = new ChatClient(sServers.tcpPort());
        try {
            elsewhere.auth("waiter1", "pass1234", "android", "chat");
            assertNotNull(mHost.until(ActivitySignIn.class, 10000));
            long end = System.currentTimeMillis() + 5000;
            while (!"账号waiter1已在其他设备(stub_client)登录，本机已下线".equals(mHost.lastToast()) && System.currentTimeMillis() < end) {
                mHost.step();
            }
            assertEquals("账号waiter1已在其他设备(stub_client)登录，本机已下线", mHost.lastToast());
            assertTrue(main.isFinishing());
            // the app does not sign itself in again: the other session stays
            mHost.until(FragmentActivityMain.class, 2000);
            assertNull(elsewhere.next("server_msg", 100));
        } finally {
            elsewhere.close();
        }
    }
}
