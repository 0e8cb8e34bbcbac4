/*
 * Checks that notification settings survive a process restart and belong to the user who set them.
 * openNotificationSettings goes through the settings tab to the message-setting screen and returns
 * its sound rows. The test turns the chat switch off and picks the order sound, then simulates a
 * restart by stopping the host and recreating the application and the host. It reads the rows
 * again, then signs in as another user and expects that user's switch to still be on.
 */
package jd.dd.waiter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.ui.widget.DDSoundSettingView;
import jd.dd.waiter.util.ViewUtils;

/** The notification settings screen, reached from the settings tab. */
public class NotificationSettingsTest extends AppScreens {

    /** The sound rows of the screen opened from the settings tab: chat, order, other. */
    private List<DDSoundSettingView> openNotificationSettings(FragmentActivityMain main) {
        main.selectTab(FragmentActivityMain.TAB_SETTING);
        mHost.step();
        main.findViewById(R.id.activity_setting_message_set_line).performClick();
        ActivityMessageSetting screen = mHost.until(ActivityMessageSetting.class, 5000);
        assertNotNull(screen);
        // The rows are the children under div_title. The test uses index 0 as the chat row and
        // index 1 as the order row.
        return ViewUtils.getViewGoupAtId(screen.getWindow().getDecorView(), R.id.div_title);
    }

    @Test
    public void chatSwitchAndOrderSoundSurviveARestartAndStayWithTheUser() {
        List<DDSoundSettingView> rows = openNotificationSettings(mHost.signIn("waiter1", "pass1234"));
        // Clicking the wiper turns the chat switch off; the later checks assume it starts on.
        rows.get(0).findViewById(R.id.wiper).performClick();
        rows.get(1).findViewById(R.id.dongdongRingtone).performClick();
        // Finishing the screen and idling for 1 s lets anything saved on close finish before the
        // restart.
        mHost.top().finish();
        idle(1000);

        // a restart: the process ends (its screens, services and singletons go), the files stay
        stopHost();
        // Rerunning onCreate repeats the application's start-up, and the new host prints to a
        // buffer that is thrown away.
        RuntimeEnvironment.getApplication().onCreate();
        mHost = new StartHost(new PrintStream(new ByteArrayOutputStream()));
        // launch starts the app from scratch, and the remembered sign-in must reach the main
        // screen within 10 s without signing in again.
        mHost.launch();
        FragmentActivityMain main = mHost.until(FragmentActivityMain.class, 10000);
        assertNotNull(main);

        rows = openNotificationSettings(main);
        assertFalse(((WiperSwitch) rows.get(0).findViewById(R.id.wiper)).isChecked());
        assertEquals(R.id.dongdongRingtone, ((RadioGroup) rows.get(1).findViewById(R.id.radio_group)).getCheckedRadioButtonId());

        // they are waiter1's: waiter2, signing in after 退出登录 in the same process, has their own
        mHost.top().finish();
        mHost.step();
        mHost.logOut(main);
        rows = openNotificationSettings(mHost.signIn("waiter2", "pass2345"));
        // waiter2's chat switch is still on, which shows the off state was stored under waiter1
        // only.
        assertTrue(((WiperSwitch) rows.get(0).findViewById(R.id.wiper)).isChecked());
    }
}
