package com.weltetia.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jd.dd.compact.push.PushChannels;
import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;

/**
 * Signing in binds the device to the pin at the push server, once; logging out unbinds it. The
 * tests run by name, so the single sign-in follows a test that ended signed in as waiter2.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushBindingTest extends AppScreens {

    /** Runs the host until the pin is bound to the device token, then the given time more. */
    private String boundToken(String pin, long more) throws InterruptedException {
        // Waits up to ten seconds for the device to come online; the returned token is what the
        // bind is then looked up by.
        String token = mHost.pushServer().awaitOnline(10000);
        long end = System.currentTimeMillis() + 10000;
        // Stops at the bind or at the deadline, whichever comes first; a timeout does not fail
        // here, so the caller's asserts are what report a missing bind.
        while (!mHost.pushServer().isBound(pin, token) && System.currentTimeMillis() < end) {
            mHost.step();
        }
        // The extra stepping gives a repeated bind time to reach the server before the caller
        // counts binds; with more at 0 this loop does nothing.
        end = System.currentTimeMillis() + more;
        while (System.currentTimeMillis() < end) {
            mHost.step();
        }
        return token;
    }

    @Test
    public void signInBindsTheDeviceOnce() throws Exception {
        mHost.signIn("waiter1", "pass1234");
        // Two more seconds of stepping after the bind, so a second bind from the same sign-in
        // would make the count below 2.
        String token = boundToken("waiter1", 2000);
        assertEquals(Collections.singleton(token), mHost.pushServer().boundTokens("waiter1"));
        assertEquals(1, mHost.pushServer().getBinds("waiter1"));
    }

    @Test
    public void logOutLeavesThePinUnboundAndTheNextSignInBindsItsOwn() throws Exception {
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        String token = boundToken("waiter1", 0);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        // Opens the last tab before the log-out starts.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // the unbind is answered after the log-out's 5 s timeout: the late answer opens no second sign-in screen
        mHost.pushServer().setUnbindDelay(6000);
        ActivitySignIn signIn = mHost.logOut(main);
        // Back to immediate answers right after the log-out, so no later unbind waits six seconds.
        mHost.pushServer().setUnbindDelay(0);
        long end = System.currentTimeMillis() + 10000;
        // Steps until the client-side channel reports unbound, for at most ten seconds, which
        // covers the six-second delay on the server's answer.
        while (PushChannels.JD.isBind() && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertTrue(!PushChannels.JD.isBind());
        // One more step lets the late answer be handled; the same sign-in screen must still be on
        // top, not a second one.
        mHost.step();
        assertSame(signIn, mHost.top());
        // a phone maker's push id that comes after the log-out is bound to no one
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("registration_id", "mz-push-1"));
        // Gives the broadcast a second of host steps to reach the server before the check that
        // nothing was bound.
        mHost.until(Never.class, 1000);
        assertTrue(mHost.pushServer().boundTokens("waiter1").isEmpty());

        mHost.signIn("waiter2", "pass2345");
        boundToken("waiter2", 0);
        // The second pin gets the same device token waiter1 had, while waiter1 is left with none.
        assertTrue(mHost.pushServer().boundTokens("waiter2").contains(token));
        assertTrue(mHost.pushServer().boundTokens("waiter1").isEmpty());
    }

    /** A screen never shown: waiting for it runs the host for the time given. */}
