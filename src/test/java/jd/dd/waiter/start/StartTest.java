/*
 * Drives the app's start screens through the host helper. A fresh launch walks the first-run pages
 * to sign-in, and sign-in is tried with empty, wrong and right credentials against the chat
 * server. The gesture lock is first created and then unlocked. Other cases open the sign-in screen
 * directly for its agreement link, read the permission each service-command receiver demands, and
 * start the app from a DDS link. The wrong-password case asks the server for its refusal text, so
 * the toast is compared with whatever the server answers rather than a fixed string.
 */
package jd.dd.waiter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.broadcast.BCServiceNotify;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.lockscreen.pattern.UnlockGesturePasswordActivity;
import jd.dd.waiter.lockscreen.view.LockPatternView;
import jd.dd.waiter.protocoldelivery.RemoteBroadcastReceiver;
import jd.dd.waiter.ui.ActivityEula;
import jd.dd.waiter.ui.ActivityFlash;
import jd.dd.waiter.ui.ActivityFlashViewPager;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.DDSchemaActivity;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.ChatClient;

/** The start against the stand-in servers: first run, sign-in and its errors, the gesture lock. */
public class StartTest extends AppScreens {

    /** A new install: splash, the first-run pages, then sign-in from the last page's button. */
    private ActivitySignIn toSignIn() {
        // Launch starts at the splash screen, and the first-run pages screen is waited for for up
        // to 5 s.
        mHost.launch();
        ActivityFlashViewPager pages = mHost.until(ActivityFlashViewPager.class, 5000);
        assertNotNull(pages);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.view_pager);
        // Jumps to the last page without animation. The step then lets it lay out, so the shown
        // page and its bottom button can be found.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        mHost.step();
        mHost.shown(mHost.shownPage(pager), R.id.bt_bottom).performClick();
        ActivitySignIn signIn = mHost.until(ActivitySignIn.class, 5000);
        assertNotNull(signIn);
        return signIn;
    }

    /**
     * Fills pin and password, then presses login; an empty string leaves that field empty.
     */
    private void signIn(String pin, String password) {
        mHost.type(R.id.etPin, pin);
        mHost.type(R.id.etPwd, password);
        mHost.click(R.id.button_login);
    }

    @Test
    public void newInstallReachesSignInWhichRefusesEmptyAndWrongCredentials() throws Exception {
        ActivitySignIn signIn = toSignIn();
        assertEquals("", ((EditText) signIn.findViewById(R.id.etPin)).getText().toString());

        // Each empty field is refused with its own toast, and no service is started by either
        // attempt.
        signIn("", "pass1234");
        assertEquals("用户名不能为空", mHost.lastToast());
        signIn("waiter1", "");
        assertEquals("密码不能为空", mHost.lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        String expected;
        // A second client makes the same wrong sign-in, so the expected toast is the server's own
        // body.msg. Closing in finally frees the client even if auth throws.
        ChatClient other = new ChatClient(sServers.tcpPort());
        try {
            JsonObject failure = other.auth("waiter1", "wrong", "android", "chat");
            expected = failure.getAsJsonObject("body").get("msg").getAsString();
        } finally {
            other.close();
        }
        signIn("waiter1", "wrong");
        // Polls for up to 15 s; until() with 100 ms serves as a short wait that keeps the host
        // stepping. After the refusal the same sign-in screen stays on top with its password field
        // cleared.
        long end = System.currentTimeMillis() + 15000;
        while (!expected.equals(mHost.lastToast()) && System.currentTimeMillis() < end) {
            mHost.until(FragmentActivityMain.class, 100);
        }
        assertEquals(expected, mHost.lastToast());
        assertSame(signIn, mHost.top());
        assertEquals("", ((EditText) signIn.findViewById(R.id.etPwd)).getText().toString());
    }

    @Test
    public void rightPasswordReachesTheMainScreenWithItsTabs() {
        toSignIn();
        signIn("waiter1", "pass1234");
        // no gesture password yet: it is drawn and confirmed first
        assertNotNull(mHost.until(CreateGesturePasswordActivity.class, 15000));
        // The pattern is drawn and then drawn again to confirm, each time followed by the
        // right-hand button.
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        mHost.draw(R.id.content, "03678");
        mHost.click(R.id.bt_right);
        FragmentActivityMain main = mHost.until(FragmentActivityMain.class, 10000);
        assertNotNull(main);
        // The session pin and the saved pattern digits end up in MyInfo, and the tab labels are
        // joined with " | ".
        assertEquals("waiter1", MyInfo.mMy.pin);
        assertEquals("03678", MyInfo.mConfig.gesture_password);
        assertEquals("消息 | 数据 | 工作台 | 公告 | 设置", StartHost.texts(main.findViewById(R.id.tabs)));
    }

    @Test
    public void gestureLockOpensOnlyForTheSavedPattern() {
        // A fresh setting object, so the pattern saved next is the only gesture password it holds.
        MyInfo.mConfig = new TbMySetting();
        App.getLockPatternUtils().saveLockPattern(java.util.Arrays.asList(
                LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2),
                LockPatternView.Cell.of(2, 1)));
        // Each cell becomes one digit in drawn order, matching first index × 3 + second: (0,0)→0,
        // (1,1)→4, (2,2)→8, (2,1)→7.
        assertEquals("0487", MyInfo.mConfig.gesture_password);
        Activity lock = mHost.open(new Intent(RuntimeEnvironment.getApplication(), UnlockGesturePasswordActivity.class));
        TextView tip = (TextView) lock.findViewById(R.id.tip);

        // Three cells are too few and only give a toast. Four wrong cells use up a try, which is
        // shown in the tip, and the lock screen stays open.
        mHost.draw(R.id.content, "048");
        assertEquals("输入长度不够，请重试", mHost.lastToast());
        mHost.draw(R.id.content, "0481");
        assertEquals("密码错误，还可以再输入4次", tip.getText().toString());
        assertTrue(!lock.isFinishing());

        mHost.draw(R.id.content, "0487");
        assertTrue(lock.isFinishing());
        assertEquals(1012, shadowOf(lock).getResultCode());
    }

    @Test
    public void signInOpensTheUserAgreement() {
        // Opened directly, without the first-run pages. The agreement screen's WebView must have
        // loaded the domain constant.
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        mHost.click(R.id.eula);
        ActivityEula eula = mHost.until(ActivityEula.class, 5000);
        assertNotNull(eula);
        assertEquals(SellerConstant.DOMAIN_EULA, shadowOf((WebView) eula.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void theAppTakesTheServiceBroadcastsOnlyFromHoldersOfItsPermission() {
        // Reads the permission the receiver was registered with for the service-command action.
        // Android delivers such a broadcast only from senders holding that permission.
        assertEquals("jd.dd.waiter.permission.SERVICE_NOTIFY",
                mHost.receiverPermission(RemoteBroadcastReceiver.class, TcpConstant.BROADCAST_SERVICE_COMMAND));
    }

    @Test
    public void aScreenTakesTheServiceBroadcastsOnlyFromHoldersOfTheAppsPermission() {
        // This receiver is registered by an open screen, so the sign-in screen is opened before
        // the permission is read.
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        assertEquals("jd.dd.waiter.permission.SERVICE_NOTIFY",
                mHost.receiverPermission(BCServiceNotify.class, TcpConstant.BROADCAST_SERVICE_COMMAND));
    }

    @Test
    public void appLinkStartsTheAppAtItsPage() {
        // The link's page and extra query values are kept in AppConfig as the pending request once
        // the flash screen starts: page=3 gives 3 and extra=order gives "order".
        mHost.open(new Intent(Intent.ACTION_VIEW, Uri.parse("DDS://www.market.example/main?page=3&extra=order"))
                .setClass(RuntimeEnvironment.getApplication(), DDSchemaActivity.class));
        assertNotNull(mHost.until(ActivityFlash.class, 5000));
        assertEquals(3, AppConfig.getInst().mPendingTypeFromThirdApp);
        assertEquals("order", AppConfig.getInst().mPendingTypeFromThirdAppExtra);
    }
}
