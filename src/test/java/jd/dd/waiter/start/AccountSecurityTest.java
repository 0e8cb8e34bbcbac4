/*
 * Runs the sign-in screen's account flows against the StubServers, each test starting from a
 * freshly opened ActivitySignIn. The flows are binding a phone by SMS code, the SMS check for a
 * new device, sign-up, and password reset. SMS codes are read from SignInApi's record for the
 * phone in the server's store, once the screen's countdown shows the code was sent. A flow counts
 * as signed in when the gesture-password screen appears and MyInfo.mMy holds the pin.
 */
package jd.dd.waiter.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.ui.ActivityBindPhone;
import jd.dd.waiter.ui.ActivityFindBackPwd;
import jd.dd.waiter.ui.ActivityRigestInputPwd;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.ActivitySignUp;
import jd.dd.waiter.ui.ddbase.DDSingleFragmentActivity;
import stubserver.ChatClient;
import stubserver.SignInApi;

/** The sign-in's account jobs against the stand-in servers: bind phone, new-device check, sign-up, password reset. */
public class AccountSecurityTest extends AppScreens {
    /**
     * The first screen of each test. Later screens are opened with it as their context.
     */
    private ActivitySignIn mSignIn;

    @Before
    public void setUp() {
        mSignIn = (ActivitySignIn) mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
    }

    private void signIn(String pin, String password) {
        mHost.type(R.id.etPin, pin);
        mHost.type(R.id.etPwd, password);
        mHost.click(R.id.button_login);
    }

    /**
     * Waits for the screen's answer to the code sent (its button counts down), then types the
     * code the phone got into the field.
     */
    private void typeCode(int countdown, int field, String phone) {
        long end = System.currentTimeMillis() + 10000;
        // Waits while the countdown view's text holds no digit; a digit there shows the send was
        // answered. It gives up after 10 s, and if no code was recorded the null check below then
        // fails.
        while (!((TextView) mHost.top().findViewById(countdown)).getText().toString().matches(".*\\d.*")
                && System.currentTimeMillis() < end) {
            mHost.step();
        }
        String code = SignInApi.lastCode(sServers.store(), phone);
        assertNotNull(code);
        mHost.type(field, code);
    }

    /** Signed in: the new account draws its gesture password first. */
    private void assertSignedIn(String pin) {
        assertNotNull(mHost.until(CreateGesturePasswordActivity.class, 15000));
        assertEquals(pin, MyInfo.mMy.pin);
    }

    @Test
    public void bindPhoneBySmsThenSignInSucceeds() {
        signIn("waiter3", "pass3456");
        // This account is expected to land on ActivityBindPhone once its password is accepted.
        assertNotNull(mHost.until(ActivityBindPhone.class, 15000));
        mHost.click(R.id.get_auth);
        typeCode(R.id.get_auth, R.id.auth_num, "13800000003");
        mHost.click(R.id.next_btn);
        assertSignedIn("waiter3");
    }

    @Test
    public void newDeviceCheckBySmsThenSignInSucceeds() {
        signIn("waiter4", "pass4567");
        assertNotNull(mHost.until(DDSingleFragmentActivity.class, 15000));
        // The same button id both asks for the code and, once the code is typed, submits it.
        mHost.click(R.id.tv_b1);
        typeCode(R.id.tv_c2, R.id.input, "13800000004");
        mHost.click(R.id.tv_b1);
        assertSignedIn("waiter4");
    }

    @Test
    public void accountRegisteredOnTheScreensSignsIn() {
        signUp("13800000009", "newwaiter", "abc123");
        assertSignedIn("newwaiter");
    }

    @Test
    public void passwordWithSignsAfterItsFirstSignIsTakenAtSignUp() {
        // With dots in the password, sign-up must still lead to a signed-in account.
        signUp("13800000008", "dotwaiter", "abc1.x.y");
        assertSignedIn("dotwaiter");
    }

    /** Registers on the sign-up screens: the phone and its SMS code, then the name and the password twice. */
    private void signUp(String phone, String name, String pwd) {
        mHost.open(new Intent(mSignIn, ActivitySignUp.class));
        mHost.type(R.id.tel_num, phone);
        mHost.click(R.id.get_auth);
        typeCode(R.id.get_auth, R.id.auth_num, phone);
        mHost.click(R.id.next_btn);
        // The name and password screen comes only after the code is accepted, within 10 s.
        assertNotNull(mHost.until(ActivityRigestInputPwd.class, 10000));
        mHost.type(R.id.name, name);
        mHost.type(R.id.pwd, pwd);
        mHost.type(R.id.confirm_pwd, pwd);
        mHost.click(R.id.commit);
    }

    @Test
    public void resetPasswordSignsInAndTheOldOneNoLongerDoes() throws Exception {
        mHost.open(new Intent(mSignIn, ActivityFindBackPwd.class));
        mHost.type(R.id.tel_num, "13800000002");
        mHost.click(R.id.get_auth);
        typeCode(R.id.get_auth, R.id.auth_num, "13800000002");
        mHost.type(R.id.new_pwd, "new2345x");
        mHost.type(R.id.confirm_pwd, "new2345x");
        mHost.click(R.id.confirm_btn);
        assertSignedIn("waiter2");

        // A separate raw client authenticates with the old password, and an answer of type failure
        // shows the reset replaced it. The client is closed in finally, so its socket does not
        // outlive a failed assert.
        ChatClient other = new ChatClient(sServers.tcpPort());
        try {
            assertEquals("failure", other.auth("waiter2", "pass2345", "android", "chat").get("type").getAsString());
        } finally {
            other.close();
        }
    }
}
