package jd.dd.waiter.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityBlacklist;
import jd.dd.waiter.ui.ActivityFlashViewPager;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.adapter.VHAdapter;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import stubserver.ChatClient;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = StartHost.ShadowNullTextToast.class)
public class ChatJobsTest {
    private static StubServers sServers;
    private StartHost mHost;
    private ChatClient mCustomer;

    @BeforeClass
    public static void servers() throws Exception {
        sServers = StartHost.servers();
    }

    @AfterClass
    public static void stopServers() {
        sServers.stop();
    }

    @Before
    public void setUp() throws Exception {
        mHost = new StartHost(new PrintStream(new ByteArrayOutputStream()));
        mCustomer = new ChatClient(sServers.tcpPort());
        mCustomer.auth("cust1", "cust1234", "im.customer", "chat");
    }

    @After
    public void tearDown() throws Exception {
        mCustomer.close();
        mHost.stop();
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        MyInfo.mConfig = null;
    }

    /** A screen never shown: waiting for it runs the host for the time given. */
    private static class Never extends android.app.Activity {
    }

    private void idle(long millis) {
        mHost.until(Never.class, millis);
    }

    /** The next packet of the type the customer receives while the app runs, or null after 5 s. */
    private JsonObject customerGets(String type) {
        for (int i = 0; i < 50; i++) {
            JsonObject p = mCustomer.next(type, 20);
            if (p != null) {
                return p;
            }
            idle(80);
        }
        return null;
    }

    private FragmentActivityMain signIn() {
        mHost.launch();
        ActivityFlashViewPager pages = mHost.until(ActivityFlashViewPager.class, 5000);
        ViewPager pager = (ViewPager) pages.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        mHost.step();
        mHost.shown(mHost.shownPage(pager), R.id.bt_bottom).performClick();
        mHost.until(ActivitySignIn.class, 5000);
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
        return main;
    }

    /** The messages the chat's thread shows. */
    private static List<TbChatMessages> messages(FragmentChatting chat) {
        ListView thread = listIn(chat.getView().findViewById(R.id.activity_chatting_lv));
        ListAdapter a = thread.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<TbChatMessages> out = new ArrayList<TbChatMessages>();
        for (Object o : ((VHAdapter) a).items()) {
            out.add((TbChatMessages) o);
        }
        return out;
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listIn(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    private static String listTexts(FragmentActivityMain main) {
        return StartHost.texts(main.findViewById(R.id.activity_messages_list));
    }

    private static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The chat's menu (the title bar's overflow), then one of its items. */
    private void chatMenu(FragmentActivityMain main, int item) {
        mHost.shown(main.findViewById(R.id.div_fragment), R.id.overflow).performClick();
        popupView(item).performClick();
        idle(1000);
    }

    @Test
    public void customerMessageShowsInListAndChatAndTheReplyIsSentOnItsAck() throws Exception {
        FragmentActivityMain main = signIn();
        mCustomer.sendText("waiter1", null, "hello from cust1");
        idle(1500);
        // a row with the customer, the text and one unread
        assertTrue(listTexts(main), listTexts(main).matches("1 \\| cust1 \\| \\d\\d:\\d\\d \\| hello from cust1.*"));

        ListView list = (ListView) main.findViewById(R.id.activity_messages_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(1000);
        FragmentChatting chat = (FragmentChatting) main.getSupportFragmentManager().findFragmentByTag("chatting");
        assertEquals("hello from cust1", messages(chat).get(0).content);
        // opening the chat reads it: the unread count goes and the customer gets the read receipt
        assertTrue(listTexts(main).startsWith("cust1 | "));
        JsonObject read = customerGets("msg_read_ack");
        assertNotNull(read);
        assertEquals("waiter1", read.getAsJsonArray("body").get(0).getAsJsonObject().get("sender").getAsString());

        ((EditText) chat.getView().findViewById(R.id.chatting_custom_et)).setText("hi, how can I help?");
        chat.getView().findViewById(R.id.chatting_bar_send_ib).performClick();
        TbChatMessages sent = messages(chat).get(1);
        assertEquals("hi, how can I help?", sent.content);
        assertEquals(2, sent.state); // sending
        assertEquals("", ((EditText) chat.getView().findViewById(R.id.chatting_custom_et)).getText().toString());
        JsonObject got = customerGets("chat_message");
        assertEquals("hi, how can I help?", got.getAsJsonObject("body").get("content").getAsString());
        assertEquals(3, sent.state); // the server's ack came
        assertTrue(listTexts(main), listTexts(main).matches("cust1 \\| \\d\\d:\\d\\d \\| hi, how can I help\\?.*"));
    }

    @Test
    public void customerBlacklistedFromTheChatMenuIsListedInTheBlacklist() throws Exception {
        FragmentActivityMain main = signIn();
        ChatClient spammer = new ChatClient(sServers.tcpPort());
        spammer.auth("cust2", "cust2345", "im.customer", "chat");
        spammer.sendText("waiter1", null, "spam");
        spammer.close();
        idle(1500);
        ListView list = (ListView) main.findViewById(R.id.activity_messages_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(1000);
        chatMenu(main, R.id.addBlackList);
        assertEquals("blocked cust2", mHost.lastToast());

        Activity blacklist = mHost.open(ActivityBlacklist.createIntent(main));
        idle(1500);
        ListView rows = (ListView) blacklist.findViewById(R.id.org_black_list);
        assertEquals("C | Customer Two", StartHost.texts(rows));
    }
}
