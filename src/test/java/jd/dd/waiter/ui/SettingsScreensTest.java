/*
 * Exercises the settings, notice, profile, auto-reply, web, diagnose, about and shutdown paths
 * against the local chat server and its store, with waiter1 signed in before each test. Most tests
 * follow one pattern. They prepare data in the server store, open or reach a screen through mHost,
 * and act on its views or on the latest dialog. They then step the host in a loop bounded by 10 s
 * until the store, the local database or a view shows the result. waitFor and runFor are the
 * shared loops. settingTab hosts FragmentSetting in a bare FragmentActivity, enterOnProfile and
 * editFirstReply drive input dialogs, and keptAutoReply reads the rules file back.
 */
package jd.dd.waiter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.db.dbtable.TbNotice;
import jd.cdyjy.jimcore.db.dbtable.TbNoticeType;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.fragment.FragmentSetting;
import jd.dd.waiter.start.StartHost;
import stubserver.NoticeHandlers;

/** The settings and notice screens against the stand-in servers, signed in as waiter1. */
public class SettingsScreensTest extends AppScreens {

    /**
     * Runs before every test, so each test starts with waiter1 signed in through the host.
     */
    @Before
    public void signIn() {
        mHost.login("waiter1", "pass1234");
    }

    /**
     * Steps for the whole period whatever happens, unlike waitFor, which stops as soon as its
     * condition holds.
     */
    private void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            mHost.step();
        }
    }

    @Test
    public void doNotDisturbTimeIsSavedToTheServerAndReadBack() {
        // Half a second of steps gives the work started by sign-in time to run before the stored
        // setting is read.
        runFor(500);
        // Both openings of the screen first set MyInfo.mConfig from the database row, so the
        // screen starts from the phone's copy.
        MyInfo.mConfig = DbHelper.getMySetting();
        Activity screen = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityUninterceptSetting.class));
        screen.findViewById(R.id.unintercept_ws).performClick();
        mHost.click(R.id.start_time_ll);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:30 is set on the picker and confirmed. The test only looks for the change on the
        // server after onBackPressed leaves the screen.
        picker.updateTime(23, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.onBackPressed();
        long end = System.currentTimeMillis() + 10000;
        // Reads the whole userSettings object as text on each pass and searches it for 23:30, for
        // up to 10 s.
        while (!sServers.store().object("userSettings").toString().contains("23:30") && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertTrue(sServers.store().object("userSettings").toString(), sServers.store().object("userSettings").toString().contains("23:30"));

        // the phone's copy is lost; the screen shows the server's again
        TbMySetting local = DbHelper.getMySetting();
        // The local row is changed to 21:00, so if the screen shows 23:30, that value can only
        // have come from the server.
        local.uninterceptStartTime = "21:00";
        DbHelper.saveMySetting(local);
        MyInfo.mConfig = local;
        screen = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityUninterceptSetting.class));
        // Asks the server for msg_setting once the screen is open; the loop below waits for the
        // reply to update the start-time view.
        ServiceManager.getInstance().sendGetSysSettingMsg("msg_setting");
        TextView start = (TextView) screen.findViewById(R.id.start_time_tv);
        end = System.currentTimeMillis() + 10000;
        while (!"23:30".equals(start.getText().toString()) && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertEquals("23:30", start.getText().toString());
    }

    @Test
    public void pushedNoticeAppearsInItsCategoryAndIsMarkedRead() {
        // Requests the notice types and waits until at least three are stored, because the type at
        // index 1 is used as the category.
        ServiceManager.getInstance().sendGetNoticeType(null);
        long end = System.currentTimeMillis() + 10000;
        while ((DbHelper.getNoticeTypes() == null || DbHelper.getNoticeTypes().size() < 3) && System.currentTimeMillis() < end) {
            mHost.step();
        }
        TbNoticeType service = DbHelper.getNoticeTypes().get(1);
        NoticeHandlers.pushNotice(sServers.chat(), "waiter1", service.type, "Refund", "order 7 asks for a refund");
        // The last entry in the store's notices array is the notice just pushed, and its mid
        // identifies it in the local table.
        final long mid = sServers.store().array("notices").get(sServers.store().array("notices").size() - 1)
                .getAsJsonObject().get("mid").getAsLong();
        end = System.currentTimeMillis() + 10000;
        // Waits until the local table holds the notice under notice.system with that mid for
        // waiter1.
        while (DbHelper.findNotice("notice.system", mid, "waiter1") == null && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertNotNull(DbHelper.findNotice("notice.system", mid, "waiter1"));

        Activity list = mHost.open(ActivityNoticeList.getIntent(RuntimeEnvironment.getApplication(), service));
        // Three seconds of steps let the list load its notices and update the ones it shows.
        runFor(3000);
        assertTrue(StartHost.texts(list.getWindow().getDecorView()), StartHost.texts(list.getWindow().getDecorView()).contains("order 7 asks for a refund"));
        TbNotice notice = DbHelper.findNotice("notice.system", mid, "waiter1");
        // Opening the list must have changed the stored notice's state to 1.
        assertEquals(1, notice.state);
    }

    /** The settings tab, hosted as the main screen hosts it. */
    private FragmentSetting settingTab() {
        // A plain FragmentActivity receives the tab in its content view with commitNow, so getView
        // is ready as soon as this returns; the step then runs any queued work.
        FragmentActivity host = (FragmentActivity) mHost.open(new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class));
        FragmentSetting tab = new FragmentSetting();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        mHost.step();
        return tab;
    }

    @Test
    public void feedbackIsReceivedByTheServer() {
        Activity screen = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityFeedback.class));
        mHost.type(R.id.content, "the order list is slow");
        mHost.type(R.id.phone, "13800000000");
        mHost.click(R.id.confirm);
        long end = System.currentTimeMillis() + 10000;
        // Polls until the store's feedback array has an entry, then checks the first entry: the
        // pin comes from the signed-in account and the other fields from the typed text.
        while (sServers.store().array("feedback").size() == 0 && System.currentTimeMillis() < end) {
            mHost.step();
        }
        JsonObject got = sServers.store().array("feedback").get(0).getAsJsonObject();
        assertEquals("waiter1", got.get("pin").getAsString());
        assertEquals("the order list is slow", got.get("content").getAsString());
        assertEquals("13800000000", got.get("contact").getAsString());
    }

    @Test
    public void updateCheckSeesTheNewerVersion() {
        final Intent[] seen = new Intent[1];
        // Listens on LocalBroadcastManager for local.notify intents and keeps only the one whose
        // key is ieq_version_control.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ieq_version_control".equals(intent.getStringExtra("key"))) {
                    seen[0] = intent;
                }
            }
        }, new IntentFilter("local.notify"));
        FragmentSetting tab = settingTab();
        // Clicking the update row starts the check; the loop waits up to 10 s for the broadcast.
        tab.getView().findViewById(R.id.activity_setting_update_line).performClick();
        long end = System.currentTimeMillis() + 10000;
        while (seen[0] == null && System.currentTimeMillis() < end) {
            mHost.step();
        }
        // key.result must be 1 and value must be 2, and value2 must name the APK the server
        // offers.
        assertEquals(1, seen[0].getIntExtra("key.result", 0));
        assertEquals(2, seen[0].getIntExtra("value", -1));
        assertTrue(seen[0].getStringExtra("value2").endsWith("waiter-9.0.0.apk"));
    }

    @Test
    public void logOutReturnsToSignIn() {
        FragmentSetting tab = settingTab();
        Activity main = tab.getActivity();
        // logOut acts on the fragment's host activity, which must then be finishing.
        mHost.logOut(main);
        assertTrue(main.isFinishing());
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Calls done once per step for up to 10 s and then asserts it one last time, so a timeout
        // fails here instead of at a later, less clear check.
        while (!done.call() && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertTrue(done.call());
    }

    @Test
    public void nicknameIsSavedOnTheServer() throws Exception {
        // Waits for the profile's nickname view to show Nova, then checks the account record in
        // the store.
        final Activity screen = enterOnProfile(R.id.nicknameItem, "Nova");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Nova".equals(((TextView) screen.findViewById(R.id.nickname)).getText().toString());
            }
        });
        assertEquals("Nova", sServers.store().account("waiter1").get("nickname").getAsString());
    }

    @Test
    public void aClearedSignatureIsClearedOnTheServer() throws Exception {
        synchronized (sServers.store()) {
            // A non-empty signature is seeded so that clearing it shows up as a change on the
            // server.
            sServers.store().account("waiter1").addProperty("signature", "Back at nine");
        }
        // An empty entry must reach the server as an empty signature; the test passes once it does
        // and fails after 10 s otherwise.
        enterOnProfile(R.id.signtureItem, "");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(sServers.store().account("waiter1").get("signature").getAsString());
            }
        });
    }

    /** Opens waiter1's profile screen and enters the text in the item's input dialog. */
    private Activity enterOnProfile(final int item, String text) throws Exception {
        // the account row as sign-in stores it and the main screen loads it
        DbHelper.saveAccountInfo("waiter1", 1);
        jd.dd.waiter.AppConfig.getInst().setAccountInfo(DbHelper.queryAccountInfo("waiter1"));
        final Activity screen = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityUserInfoSetting.class));
        // The item is only clicked once its view is enabled, after the screen has loaded.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(item).isEnabled();
            }
        });
        mHost.click(item);
        // The click's dialog is taken as the latest one shown, and its input and confirm views are
        // looked up in that dialog, not on the screen.
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.input)).setText(text);
        input.findViewById(R.id.confirm).performClick();
        return screen;
    }

    @Test
    public void autoReplyRulesComeFromTheServerAndEditsAreKept() throws Exception {
        // The server offers Welcome! as the first reply, and the edit replaces it.
        editFirstReply("{\"firstReplyMsg\":{\"enable\":1,\"content\":\"Welcome!\"}}", "Hello, how can I help?");
        // kept in the pin's file, where the chat core reads the rules
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities kept = keptAutoReply();
                return kept != null && "Hello, how can I help?".equals(kept.firstReplyMsg.getContent());
            }
        });
    }

    @Test
    public void editingAnAutoReplyKeepsTheMuteReply() throws Exception {
        // The rules hold both a first reply and a mute reply. Only the first is edited, and the
        // mute reply must still be in the kept file.
        editFirstReply("{\"firstReplyMsg\":{\"enable\":1,\"content\":\"Welcome!\"},"
                + "\"muteReplyMsg\":{\"enable\":1,\"content\":\"Back soon\"}}", "Hi!");
        // A one-element array lets the callable pass out the last read, so the checks after the
        // wait can use it.
        final jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities[] kept = {null};
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                kept[0] = keptAutoReply();
                return kept[0] != null && "Hi!".equals(kept[0].firstReplyMsg.getContent());
            }
        });
        assertNotNull(kept[0].muteReplyMsg);
        assertEquals("Back soon", kept[0].muteReplyMsg.getContent());
    }

    /** Gives waiter1 the auto-reply rules on the server, opens the auto-reply screen once it shows them and enters the text as the first reply. */
    private void editFirstReply(String rules, String text) throws Exception {
        JsonObject mine = new JsonObject();
        mine.addProperty("jd_shop_autoreply", rules);
        // Replaces waiter1's userSettings entry with an object that holds only the auto-reply
        // rules, as a JSON string.
        sServers.store().object("userSettings").add("waiter1", mine);
        // The cached rules are cleared so the screen cannot show them from memory; the wait below
        // needs Welcome! to arrive from the server.
        jd.dd.waiter.AppConfig.getInst().mAutoReplyEntitys = null;
        final Activity screen = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityWaiterSetting.class));
        final TextView first = (TextView) screen.findViewById(R.id.activity_waiter_setting_content_text);
        // Waiting for Welcome! ensures the edit is made on top of the server's rules, not an empty
        // set.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Welcome!".equals(first.getText().toString());
            }
        });

        mHost.click(R.id.activity_waiter_setting_auto_answer_content_line);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.layout_identifying_code_dialog_edit)).setText(text);
        edit.findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
    }

    /** The auto-reply rules kept in the pin's file, where the chat core reads them. */
    private static jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities keptAutoReply() {
        // Parses the pin's auto-reply file into AutoReplyEntities; callers treat null as not yet
        // written.
        return (jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities)
                jd.cdyjy.jimcore.core.utils.JsonUtils.getObjectFromFileAndAssertsFile(
                        jd.cdyjy.jimcore.tcp.syssetting.SysSettingFactory.getPinAutoReplyFile(), 0, 1,
                        jd.cdyjy.jimcore.tcp.autoreply.AutoReplyEntities.class);
    }

    @Test
    public void noticeTabCountsUnreadMarksAllReadAndACategoryIsMuted() throws Exception {
        ServiceManager.getInstance().sendGetNoticeType(null);
        // Types are requested and two type-4 notices are pushed together. The wait needs exactly
        // three types and exactly two stored type-4 notices.
        NoticeHandlers.pushNotice(sServers.chat(), "waiter1", 4, "Refund", "order 8 asks for a refund");
        NoticeHandlers.pushNotice(sServers.chat(), "waiter1", 4, "Refund", "order 9 asks for a refund");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                java.util.List<TbNotice> got = DbHelper.queryAllNoticeByType("waiter1", 4);
                return DbHelper.getNoticeTypes() != null && DbHelper.getNoticeTypes().size() == 3 && got != null && got.size() == 2;
            }
        });
        // Opens the main screen directly and moves the pager to page 2 without animation; a second
        // of steps lets the notice fragment be created.
        final jd.dd.waiter.ui.fragment.FragmentActivityMain main = (jd.dd.waiter.ui.fragment.FragmentActivityMain)
                mHost.open(new Intent(RuntimeEnvironment.getApplication(), jd.dd.waiter.ui.fragment.FragmentActivityMain.class));
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        runFor(1000);
        // The notice fragment is found by its class among the activity's fragments.
        final jd.dd.waiter.ui.fragment.FragmentNotice tab = (jd.dd.waiter.ui.fragment.FragmentNotice) main.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof jd.dd.waiter.ui.fragment.FragmentNotice).findFirst().get();
        final ListView list = (ListView) tab.getView().findViewById(R.id.list);
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the service category's row: its unread count first
                return StartHost.texts(list).contains("2 | 服务消息");
            }
        });
        // The tab strip must show the same count of 2 beside its label.
        assertTrue(StartHost.texts(main.findViewById(R.id.tabs)).contains("公告 | 2"));
        // onClick only sees the View it is given, so an anonymous View that reports markAllAsRead
        // as its id triggers that action without a real button.
        tab.onClick(new android.view.View(main) {
            @Override
            public int getId() {
                return R.id.markAllAsRead;
            }
        });
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every stored type-4 notice must reach STATE_READED; an empty list also passes
                // the loop.
                for (TbNotice n : DbHelper.queryAllNoticeByType("waiter1", 4)) {
                    if (n.state != TbNotice.STATE_READED) {
                        return false;
                    }
                }
                return true;
            }
        });

        // the category's own screen, then its do-not-disturb switch
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNotNull(mHost.until(ActivityNoticeList.class, 5000));
        mHost.click(R.id.noticePreference);
        Activity detail = mHost.until(ActivityNoticeDetail.class, 5000);
        mHost.click(R.id.messageToggle);
        detail.finish();
        mHost.step();
        // After the detail screen is finished and one step runs, notify must be false for the
        // stored type at index 1.
        assertTrue(!DbHelper.getNoticeTypes().get(1).notify);
    }

    @Test
    public void webPageHasTheClientObjectAndItsReloginLinkSignsInAnotherPin() {
        String page = "http://ddcdn.shop.example/ucc/help/notification.html";
        Activity web = mHost.open(ActivityWeb.createIntent(RuntimeEnvironment.getApplication(), "Help", page));
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webView);
        org.robolectric.shadows.ShadowWebView shadow = org.robolectric.Shadows.shadowOf(view);
        // The shadow WebView reports the page the screen loaded.
        assertEquals(page, shadow.getLastLoadedUrl());
        ((jd.dd.waiter.ui.web.WebJsObject) shadow.getJavascriptInterface("client")).toastMessage("saved");
        mHost.step();
        assertEquals("saved", mHost.lastToast());

        // The WebViewClient must claim the switch link by returning true and ask first. Confirming
        // the dialog opens sign-in with the link's pin in third_app_pin and finishes the web
        // screen.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://loginpage.dd.app.com/switch?pin=waiter2"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivitySignIn signIn = mHost.until(ActivitySignIn.class, 10000);
        assertEquals("waiter2", signIn.getIntent().getStringExtra("third_app_pin"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void severalFilesPickedForAPageFileInputReachThePage() {
        Activity web = mHost.open(ActivityWeb.createIntent(RuntimeEnvironment.getApplication(), "Help",
                "http://ddcdn.shop.example/ucc/help/notification.html"));
        WebView view = (WebView) web.findViewById(R.id.webView);
        final Uri[][] picked = new Uri[1][];
        // Calls the chrome client's file chooser with a multiple-selection request; the callback
        // records what would reach the page.
        Shadows.shadowOf(view).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[] {"image/*", "video/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent chooser = Shadows.shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("*/*", chooser.getType());
        Intent result = new Intent();
        // The result carries two URIs in its ClipData. The page must receive both, with the second
        // at index 1.
        ClipData files = ClipData.newRawUri("", Uri.parse("content://media/1"));
        files.addItem(new ClipData.Item(Uri.parse("content://media/2")));
        result.setClipData(files);
        Shadows.shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, result);
        assertNotNull(picked[0]);
        assertEquals("content://media/2", picked[0][1].toString());
    }

    @Test
    public void notificationSettingsOfferThePhoneBrandsHelpPageFromTheCdnConfig() throws Exception {
        // loaded at the app's start
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return jd.dd.waiter.ui.cdn.DDCDNConfig.instance().getCDNPlatformResult() != null;
            }
        });
        // The help row's label and the page it opens come from the CDN platform result awaited
        // above.
        Activity screen = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityMessageSetting.class));
        TextView help = (TextView) screen.findViewById(R.id.activity_message_setting_platform);
        assertEquals("Robolectric手机通知设置帮助", help.getText().toString());
        mHost.click(R.id.activity_message_setting_platform);
        Activity web = mHost.until(ActivityWeb.class, 5000);
        assertEquals("http://ddcdn.shop.example/ucc/help/notification.html",
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // the page's bar shows the title the screen gave it
        assertEquals("Robolectric手机通知设置帮助", ((TextView) web.findViewById(me.evvedor.navigationbar.R.id.navigationTitle)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void diagnoseFindsTheDoNotDisturbHoursAndOpensTheirSetting() throws Exception {
        JsonObject mine = new JsonObject();
        // The server's msg_setting turns do-not-disturb on from 00:00 to 23:59, and the wait
        // checks that MyInfo.mConfig received the end time.
        mine.addProperty("msg_setting", "{\"dndTime\":{\"enable\":true,\"start\":\"00:00\",\"end\":\"23:59\"}}");
        sServers.store().object("userSettings").add("waiter1", mine);
        ServiceManager.getInstance().sendGetSysSettingMsg("msg_setting");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyInfo.mConfig != null && "23:59".equals(MyInfo.mConfig.uninterceptEndTime);
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), jd.dd.waiter.ui.ddbase.DDSingleFragmentActivity.class);
        // Opens the diagnose fragment by class name inside the single-fragment host, with mode 9.
        intent.putExtra("class", jd.dd.waiter.diagnose.DDDiagnoseFragment.class.getName());
        intent.putExtra("mode", 9);
        final Activity screen = mHost.open(intent);
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StartHost.texts(screen.getWindow().getDecorView()).contains("免打扰时段");
            }
        });
        android.view.ViewGroup rows = (android.view.ViewGroup) screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Clicks the right-hand button of the row that mentions the do-not-disturb hours,
            // which must open ActivityUninterceptSetting.
            if (StartHost.texts(rows.getChildAt(i)).contains("免打扰时段")) {
                rows.getChildAt(i).findViewById(R.id.bt_right).performClick();
            }
        }
        assertNotNull(mHost.until(ActivityUninterceptSetting.class, 5000));
    }

    @Test
    public void aboutOpensTheMonitorByElevenTapsAndTheLabByALongPressWhichUploadsTodaysLog() throws Exception {
        jd.dd.waiter.monitor.ProtocolRecorder.record = true;
        Activity about = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityAbout.class));
        // Eleven clicks on the bottom view must open the debug monitor.
        for (int i = 0; i < 11; i++) {
            about.findViewById(R.id.about_bottom).performClick();
        }
        assertNotNull(mHost.until(jd.dd.waiter.monitor.ActivityDebugMonitor.class, 5000));

        about = mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivityAbout.class));
        // A long press on the version must open the lab screen and finish the about screen.
        about.findViewById(R.id.version).performLongClick();
        ActivityLabSetting lab = mHost.until(ActivityLabSetting.class, 5000);
        assertTrue(about.isFinishing());
        mHost.click(R.id.lab_chat_standalone);
        // The lab switch's state is read back from preferences, under the key given by its string
        // resource.
        assertTrue(jd.dd.waiter.AppPrefernceUtils.getBooleanAtKey(lab.getString(R.string.lab_chat_standalone)));
        // today's log goes up zipped: the stand-in keeps it, the dialog ends in success
        mHost.click(R.id.lab_upload_log);
        android.app.Dialog upload = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10000;
        // Steps until the upload dialog closes, for up to 10 s; the last toast must then be the
        // success text.
        while (upload.isShowing() && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertEquals(lab.getString(R.string.suceess), mHost.lastToast());
        // The store records the upload's path relative to filesDir. The zip's first entry must be
        // the backup log file named for today.
        String kept = sServers.store().array("logUploads").get(0).getAsJsonObject().get("path").getAsString();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.FileInputStream(new java.io.File(sServers.store().filesDir(), kept)))) {
            assertEquals(jd.dd.waiter.util.LogUtils.getLogFileAsBakAtData(new java.util.Date()).getName(), zip.getNextEntry().getName());
        }
    }

    @Test
    public void shutdownStoresTheBytesReceivedSinceBoot() throws Exception {
        // Read before the broadcast, so the value stored on shutdown can be compared with this
        // uid's received bytes.
        long received = android.net.TrafficStats.getUidRxBytes(android.os.Process.myUid());
        // ACTION_SHUTDOWN goes to the app's receivers. One step lets them run, and the newest
        // TbTraffic row must hold exactly that count.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        mHost.step();
        java.util.List<jd.cdyjy.jimcore.core.dblib.entity.TbTraffic> stored = DbHelper.db().findAll(jd.cdyjy.jimcore.core.dblib.entity.TbTraffic.class);
        assertEquals(received, stored.get(stored.size() - 1).traffic);
    }
}
