/*
 * Base for the chat screen tests. Before each test, frames are paused and a customer client
 * connects to the TCP port of sServers, signing in as cust1. After each test that client is
 * closed. Tests sign in as waiter1 and open a chat by having a customer send a message and tapping
 * that customer's row. They then read the thread from its adapter or work the overflow menu's
 * popup.
 */
package jd.dd.waiter.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.dd.waiter.R;
import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.adapter.VHAdapter;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import stubserver.ChatClient;

/** The app signed in as waiter1 against fresh stand-ins for each class, a customer's client, and the chat screens' helpers. */
public abstract class ChatScreens extends AppScreens {
    /**
     * Fresh for every test, since setUp creates it and tearDown closes it.
     */
    ChatClient mCustomer;

    @Before
    public void setUp() throws Exception {
        // frames as the clock goes: a thread's smooth scroll that waits for rows that never come would keep every step busy
        ShadowChoreographer.setPaused(true);
        mCustomer = new ChatClient(sServers.tcpPort());
        mCustomer.auth("cust1", "cust1234", "im.customer", "chat");
    }

    @After
    public void tearDown() throws Exception {
        mCustomer.close();
    }

    /** The next packet of the type the customer receives while the app runs, or null after 5 s. */
    JsonObject customerGets(String type) {
        return gets(mCustomer, type);
    }

    FragmentActivityMain signIn() {
        return mHost.signIn("waiter1", "pass1234");
    }

    /** The messages the chat's thread shows. */
    static List<TbChatMessages> messages(FragmentChatting chat) {
        // The id may belong to a container around the thread, so listIn finds the first ListView
        // inside it.
        ListView thread = listIn(chat.getView().findViewById(R.id.activity_chatting_lv));
        ListAdapter a = thread.getAdapter();
        // Header or footer views make the list wrap its adapter. Unwrapping reaches the VHAdapter,
        // so only message rows are read.
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<TbChatMessages> out = new ArrayList<TbChatMessages>();
        // Every item is cast, so anything but a TbChatMessages throws ClassCastException.
        for (Object o : ((VHAdapter) a).items()) {
            out.add((TbChatMessages) o);
        }
        return out;
    }

    /**
     * Depth-first: returns v itself if it is a ListView, else the first ListView among its
     * children in order. Returns null when there is none or v is null.
     */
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
        // Only the latest popup is searched, so call this right after the popup opens.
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
        // Allows 1.5 s for the message to arrive and its row to appear before the scan.
        idle(1500);
        ListView list = (ListView) main.findViewById(R.id.activity_messages_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose joined texts contain "from | " is clicked. The child index is passed
            // as both position and id, which matches the adapter position only while the list's
            // first row is at the top.
            if (StartHost.texts(list.getChildAt(i)).contains(from + " | ")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle(1000);
        // Null when no row matched or the chat had not opened within the second.
        return (FragmentChatting) main.getSupportFragmentManager().findFragmentByTag("chatting");
    }
}
