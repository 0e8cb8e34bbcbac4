package jd.dd.waiter.ui.chat;

import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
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
import jd.dd.waiter.ui.ActivityFlashViewPager;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.adapter.VHAdapter;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import stubserver.ChatClient;
import stubserver.StubServers;

/** The app signed in as waiter1 against fresh stand-ins for each class, a customer's client, and the chat screens' helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, shadows = StartHost.ShadowNullTextToast.class)
public abstract class ChatScreens {
    static StubServers sServers;
    StartHost mHost;
    ChatClient mCustomer;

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
    static class Never extends android.app.Activity {
    }

    void idle(long millis) {
        mHost.until(Never.class, millis);
    }

    /** The next packet of the type the customer receives while the app runs, or null after 5 s. */
    JsonObject customerGets(String type) {
        for (int i = 0; i < 50; i++) {
            JsonObject p = mCustomer.next(type, 20);
            if (p != null) {
                return p;
            }
            idle(80);
        }
        return null;
    }

    FragmentActivityMain signIn() {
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
    static List<TbChatMessages> messages(FragmentChatting chat) {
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

    static ListView listIn(View v) {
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

    static String listTexts(FragmentActivityMain main) {
        return StartHost.texts(main.findViewById(R.id.activity_messages_list));
    }

    static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The chat's menu (the title bar's overflow), then one of its items. */
    void chatMenu(FragmentActivityMain main, int item) {
        mHost.shown(main.findViewById(R.id.div_fragment), R.id.overflow).performClick();
        popupView(item).performClick();
        idle(1000);
    }

    /** The customer's message, then the chat opened from the list's row of that customer. */
    FragmentChatting openChat(FragmentActivityMain main, ChatClient customer, String from) throws Exception {
        customer.sendText("waiter1", null, "hello from " + from);
        idle(1500);
        ListView list = (ListView) main.findViewById(R.id.activity_messages_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartHost.texts(list.getChildAt(i)).contains(from + " | ")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle(1000);
        return (FragmentChatting) main.getSupportFragmentManager().findFragmentByTag("chatting");
    }
}
