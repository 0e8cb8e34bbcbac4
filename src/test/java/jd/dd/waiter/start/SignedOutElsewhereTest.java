package jd.dd.waiter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.ChatClient;
import stubserver.StubServers;

/** A second sign-in of the same account elsewhere ends the first: the app is back at sign-in with the server's message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = StartHost.ShadowNullTextToast.class)
public class SignedOutElsewhereTest {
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

    @Before
    public void setUp() {
        mHost = new StartHost(new PrintStream(new ByteArrayOutputStream()));
    }

    @After
    public void tearDown() {
        mHost.stop();
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        MyInfo.mConfig = null;
    }

    @Test
    public void aSecondSignInOfTheAccountBringsTheFirstToSignInWithTheServersMessage() throws Exception {
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        mHost.type(R.id.etPin, "waiter1");
        mHost.type(R.id.etPwd, "pass1234");
        mHost.click(R.id.button_login);
        assertNotNull(mHost.until(CreateGesturePasswordActivity.class, 15000));
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        FragmentActivityMain main = mHost.until(FragmentActivityMain.class, 10000);
        assertNotNull(main);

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
