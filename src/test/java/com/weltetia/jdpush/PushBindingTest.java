package com.weltetia.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityFlashViewPager;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentSetting;
import stubs.pushserver.PushServer;

/** Signing in binds the device to the pin at the push server, once; logging out unbinds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = StartHost.ShadowNullTextToast.class)
public class PushBindingTest {
    private StartHost mHost;
    private PushServer mServer;

    @BeforeClass
    public static void servers() throws Exception {
        StartHost.servers();
    }

    @AfterClass
    public static void stopServers() {
        StartHost.stopServers();
    }

    @Before
    public void setUp() {
        mHost = new StartHost(new PrintStream(new ByteArrayOutputStream()));
        mServer = mHost.pushServer();
    }

    @After
    public void tearDown() {
        mHost.stop();
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        MyInfo.mConfig = null;
    }

    /** From the launcher (or the sign-in screen shown) to the main screen. */
    private FragmentActivityMain signIn(String pin, String password) {
        if (mHost.top() == null) {
            mHost.launch();
            ViewPager pager = (ViewPager) mHost.until(ActivityFlashViewPager.class, 5000).findViewById(R.id.view_pager);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            mHost.step();
            mHost.shown(mHost.shownPage(pager), R.id.bt_bottom).performClick();
        }
        assertNotNull(mHost.until(ActivitySignIn.class, 5000));
        mHost.type(R.id.etPin, pin);
        mHost.type(R.id.etPwd, password);
        mHost.click(R.id.button_login);
        assertNotNull(mHost.until(CreateGesturePasswordActivity.class, 15000));
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        FragmentActivityMain main = mHost.until(FragmentActivityMain.class, 10000);
        assertNotNull(main);
        return main;
    }

    /** Runs the host until the pin is bound to the device token, then the given time more. */
    private String boundToken(String pin, long more) throws InterruptedException {
        String token = mServer.awaitOnline(10000);
        long end = System.currentTimeMillis() + 10000;
        while (!mServer.isBound(pin, token) && System.currentTimeMillis() < end) {
            mHost.step();
        }
        end = System.currentTimeMillis() + more;
        while (System.currentTimeMillis() < end) {
            mHost.step();
        }
        return token;
    }

    @Test
    public void signInBindsTheDeviceOnce() throws Exception {
        signIn("waiter1", "pass1234");
        String token = boundToken("waiter1", 2000);
        assertEquals(Collections.singleton(token), mServer.boundTokens("waiter1"));
        assertEquals(1, mServer.getBinds("waiter1"));
    }

    @Test
    public void logOutLeavesThePinUnboundAndTheNextSignInBindsItsOwn() throws Exception {
        FragmentActivityMain main = signIn("waiter1", "pass1234");
        String token = boundToken("waiter1", 0);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSetting) {
                f.getView().findViewById(R.id.activity_setting_loginout_btn).performClick();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(mHost.until(ActivitySignIn.class, 15000));
        // a phone maker's push id that comes after the log-out is bound to no one
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("registration_id", "mz-push-1"));
        mHost.until(Never.class, 1000);
        assertTrue(mServer.boundTokens("waiter1").isEmpty());

        signIn("waiter2", "pass2345");
        boundToken("waiter2", 0);
        assertTrue(mServer.boundTokens("waiter2").contains(token));
        assertTrue(mServer.boundTokens("waiter1").isEmpty());
    }

    /** A screen never shown: waiting for it runs the host for the time given. */
    static class Never extends android.app.Activity {
    }
}
