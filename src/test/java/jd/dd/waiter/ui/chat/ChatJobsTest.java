/*
 * Exercises chat work on the signed-in main screen against the chat and file servers. It covers
 * the message list and the chat thread, history paging by pulling the thread down, the blacklist
 * and the support-centre link, big smileys, a customer's presence, and file downloads. Inherited
 * helpers sign in, read the list's row texts and a chat's messages, and wait for what the customer
 * receives. The app takes in messages and downloads on its own threads, so most checks poll with
 * idle() in 100 ms steps up to a bound instead of asserting at once.
 */
package jd.dd.waiter.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.dd.waiter.R;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityBlacklist;
import jd.dd.waiter.ui.ActivityOrganizationList;
import jd.dd.waiter.ui.ActivityWeb;
import jd.dd.waiter.ui.chatUtils.PullToTopLoadListView;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.jss.JSSDownloadFileUtils;
import stubserver.ChatClient;
import stubserver.ChatServer;

public class ChatJobsTest extends ChatScreens {

    @Test
    public void customerMessageShowsInListAndChatAndTheReplyIsSentOnItsAck() throws Exception {
        FragmentActivityMain main = signIn();
        // The row reads unread count, pin, an hh:mm time, then the text.
        mCustomer.sendText("waiter1", null, "hello from cust1");
        idle(1500);
        // a row with the customer, the text and one unread
        assertTrue(listTexts(main), listTexts(main).matches("1 \\| cust1 \\| \\d\\d:\\d\\d \\| hello from cust1.*"));

        ListView list = (ListView) main.findViewById(R.id.activity_messages_list);
        // Taps the first row; the chat fragment is then found by its "chatting" tag.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(1000);
        FragmentChatting chat = (FragmentChatting) main.getSupportFragmentManager().findFragmentByTag("chatting");
        assertEquals("hello from cust1", messages(chat).get(0).content);
        // opening the chat reads it: the unread count goes and the customer gets the read receipt
        assertTrue(listTexts(main).startsWith("cust1 | "));
        // customerGets waits for the customer to receive a packet of that type. The receipt's
        // first entry names waiter1 as its sender.
        JsonObject read = customerGets("msg_read_ack");
        assertNotNull(read);
        assertEquals("waiter1", read.getAsJsonArray("body").get(0).getAsJsonObject().get("sender").getAsString());

        ((EditText) chat.getView().findViewById(R.id.chatting_custom_et)).setText("hi, how can I help?");
        // Sending adds the message at once in state 2 and empties the field. By the time the
        // customer has received it, the server's ack has moved it to state 3.
        chat.getView().findViewById(R.id.chatting_bar_send_ib).performClick();
        TbChatMessages sent = messages(chat).get(1);
        assertEquals("hi, how can I help?", sent.content);
        assertEquals(2, sent.state); // sending
        assertEquals("", ((EditText) chat.getView().findViewById(R.id.chatting_custom_et)).getText().toString());
        JsonObject got = customerGets("chat_message");
        assertEquals("hi, how can I help?", got.getAsJsonObject("body").get("content").getAsString());
        assertEquals(3, sent.state); // the server's ack came
        // the chat list takes the reply in on its own thread
        String reply = "cust1 \\| \\d\\d:\\d\\d \\| hi, how can I help\\?.*";
        // Waits up to 50 × 100 ms for the row to show the reply with no unread count in front.
        for (int i = 0; i < 50 && !listTexts(main).matches(reply); i++) {
            idle(100);
        }
        assertTrue(listTexts(main), listTexts(main).matches(reply));
    }

    @Test
    public void theServersHistoryShowsOldestFirstWhenTheChatOpens() throws Exception {
        // cust2 and waiter2 talk before waiter2 signs in on the app: the app has only the last message
        ChatClient cust2 = new ChatClient(sServers.tcpPort());
        cust2.auth("cust2", "cust2345", "im.customer", "chat");
        FragmentChatting chat = chatAfterTalk(cust2, "cust2", 4);
        cust2.close();
        // n is 4, under a page of 20, so no pause was made. Waits up to 5 s for the history to
        // fill the thread to four, shown oldest first.
        for (int i = 0; i < 50 && messages(chat).size() < 4; i++) {
            idle(100);
        }
        assertEquals("m1 m2 m3 m4 ", shown(chat));
    }

    @Test
    public void pullingDownShowsTheServersOlderHistoryUntilThereIsNone() throws Exception {
        FragmentChatting chat = chatAfterTalk(mCustomer, "cust1", 25); // the other test talks with cust2
        String all = "";
        for (int i = 1; i <= 25; i++) {
            all += "m" + i + " ";
        }
        // With n = 25, m6..m25 are there first and m1..m5 come from pulling, with at most 12 pulls
        // before the whole run must show.
        for (int i = 0; i < 12 && !shown(chat).equals(all); i++) {
            pullDown(chat);
        }
        assertEquals(all, shown(chat));
        pullDown(chat); // nothing older: the pull ends
        assertEquals(all, shown(chat));
        // After the empty page the list is no longer refreshing, and the last history request
        // answered 200. The runner sits in a private field, so it is read by reflection.
        assertFalse(((PullToTopLoadListView) chat.getView().findViewById(R.id.activity_chatting_lv)).getIsRefreshing());
        Field history = FragmentChatting.class.getDeclaredField("mHistoryMsg");
        history.setAccessible(true);
        assertEquals(200, ((HttpTaskRunner) history.get(chat)).mResponsCode);
    }

    /** The customer and waiter2 exchange m1..mN, then waiter2 signs in on the app and opens the chat. */
    private FragmentChatting chatAfterTalk(ChatClient customer, String pin, int n) throws Exception {
        // waiter2 talks on a separate client and closes it before signing in on the app, so the
        // app learns of the talk from the server.
        ChatClient bob = new ChatClient(sServers.tcpPort());
        bob.auth("waiter2", "pass2345", "im.waiter", "chat");
        for (int i = 1; i <= n; i++) {
            // For n = 25 the pauses fall before m6 and before m25: m6..m25 is the server's page of
            // 20, and m25 is the last message.
            if (n > 20 && (i == n - 19 || i == n)) {
                // the app orders the messages it keeps by their second: the server's page of 20 and
                // the last message (which the app had already) each start a new one
                Thread.sleep(1000);
            }
            // Odd numbers go from the customer to waiter2 and even ones from waiter2 to the
            // customer's pin with the customer app. Each message is awaited on the other side
            // within 3 s, so the server holds them in order m1..mN.
            ChatClient from = i % 2 == 1 ? customer : bob;
            from.sendText(from == bob ? pin : "waiter2", from == bob ? "im.customer" : null, "m" + i);
            assertNotNull((from == bob ? customer : bob).next("chat_message", 3000));
        }
        bob.close();
        FragmentActivityMain main = mHost.signIn("waiter2", "pass2345");
        ListView list = (ListView) main.findViewById(R.id.activity_messages_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(1000);
        return (FragmentChatting) main.getSupportFragmentManager().findFragmentByTag("chatting");
    }

    /**
     * Each content followed by one space, oldest first: m1 and m2 give "m1 m2 ", and an empty
     * thread gives "".
     */
    private static String shown(FragmentChatting chat) {
        String shown = "";
        for (TbChatMessages m : messages(chat)) {
            shown += m.content + " ";
        }
        return shown;
    }

    /** A finger drags the thread down by its height from its top and lets go. */
    private void pullDown(FragmentChatting chat) {
        // Sends five events 50 ms apart with x at the panel's middle. DOWN is one pixel below its
        // top, three MOVEs go to a third, two thirds and the full height, and UP stays at the full
        // height because min(i, 3) holds it there.
        View panel = chat.getView().findViewById(R.id.activity_chatting_lv);
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, action, at[0] + panel.getWidth() / 2f,
                    at[1] + 1 + panel.getHeight() * Math.min(i, 3) / 3f, 0);
            chat.getActivity().dispatchTouchEvent(e);
            e.recycle();
        }
        // Allows 1.5 s for the history request and the list to update.
        idle(1500);
    }

    @Test
    public void customerBlacklistedFromTheChatMenuIsListedInTheBlacklist() throws Exception {
        FragmentActivityMain main = signIn();
        ChatClient spammer = new ChatClient(sServers.tcpPort());
        spammer.auth("cust2", "cust2345", "im.customer", "chat");
        // the row of cust2 (the server's recent sessions may list cust1 too)
        openChat(main, spammer, "cust2");
        spammer.close();
        // The chat menu's blacklist item blocks the open customer and toasts their pin.
        chatMenu(main, R.id.addBlackList);
        assertEquals("blocked cust2", mHost.lastToast());

        Activity blacklist = mHost.open(ActivityBlacklist.createIntent(main));
        // Waits 1.5 s for the blacklist screen to load its rows.
        idle(1500);
        ListView rows = (ListView) blacklist.findViewById(R.id.org_black_list);
        assertEquals("C | Customer Two", StartHost.texts(rows));
    }

    @Test
    public void thePopSupportCentreOpensFromTheContactsHeader() throws Exception {
        FragmentActivityMain main = signIn();
        // The contacts entry is found among the shown views of the main window.
        mHost.shown(main.getWindow().getDecorView(), R.id.contactList).performClick();
        Activity contacts = mHost.until(ActivityOrganizationList.class, 5000);
        idle(1000);
        ListView list = (ListView) contacts.findViewById(R.id.list);
        assertEquals("商家服务中心 | Pre-sales", StartHost.texts(list));
        // Tapping the support-centre row opens the web screen. Its title is the row's text, and
        // its URL carries the entry and the signed-in pin.
        list.getChildAt(0).performClick();
        ActivityWeb web = mHost.until(ActivityWeb.class, 5000);
        assertNotNull(web);
        assertEquals("商家服务中心", web.getIntent().getStringExtra(ActivityWeb.EXTRA_TITLE));
        assertTrue(web.getIntent().getStringExtra(ActivityWeb.EXTRA_URL).contains("entry=jd_m_popsupport&pin=waiter1&"));
    }

    @Test
    public void aBigSmileyAloneShowsAsAPictureAndInATextAsText() throws Exception {
        FragmentActivityMain main = signIn();
        FragmentChatting chat = openChat(main, mCustomer, "cust1");
        mCustomer.sendText("waiter1", null, "#E-j01");
        // the chat takes in each message on a pool of threads: the second is sent once the first shows
        for (int i = 0; i < 50 && !"#E-j01".equals(messages(chat).get(messages(chat).size() - 1).content); i++) {
            idle(100);
        }
        mCustomer.sendText("waiter1", null, "thanks #E-j02");
        idle(1500);
        List<TbChatMessages> thread = messages(chat);
        // The two messages are the last two in the thread. The code sent alone becomes a left
        // image, while the code inside text stays left text.
        TbChatMessages smiley = thread.get(thread.size() - 2);
        assertEquals("#E-j01", smiley.content);
        assertEquals(CoreCommonUtils.MSG_TYPE_LEFT_IMAGE, smiley.msg_type);
        assertEquals("thanks #E-j02", thread.get(thread.size() - 1).content);
        assertEquals(CoreCommonUtils.MSG_TYPE_LEFT_TEXT, thread.get(thread.size() - 1).msg_type);
    }

    @Test
    public void theChatsTitleShowsASuspendedCustomerAsSuspended() throws Exception {
        // a customer no earlier test has met: a presence the app holds from an earlier test is not replaced
        JsonObject cust3 = new JsonObject();
        cust3.addProperty("pin", "cust3");
        cust3.addProperty("password", "cust3456");
        cust3.addProperty("app", "im.customer");
        // The store object is locked while the customer is added, so the addition does not
        // interleave with others synchronised on it.
        synchronized (sServers.store()) {
            sServers.store().array("customers").add(cust3);
        }
        final ChatClient busy = new ChatClient(sServers.tcpPort());
        // cust3 signs in with the away status. The message it sends makes cust3 one of waiter1's
        // recent chats, and waiting up to 3 s for its reply ensures the server holds it before
        // sign-in.
        busy.auth("cust3", "cust3456", "im.customer", "away");
        // one of the recent chats the sign-in subscribes to: once that is answered (away), cust3 goes suspended
        assertNotNull(busy.nextOf(busy.sendText("waiter1", null, "are you there?"), 3000));
        final ChatServer.Handler sub = sServers.chat().handler("status_sub");
        // Wraps the server's status_sub handler: the original still answers, and a subscription
        // mentioning cust3 also makes cust3 send a status switch with s 3.
        sServers.chat().handle("status_sub", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                sub.handle(s, p);
                if (p.toString().contains("cust3")) {
                    busy.send(busy.packet("waiter_status_switch", null, JsonParser.parseString("{\"s\": 3}")));
                }
            }
        });
        FragmentChatting chat = openChat(signIn(), busy, "cust3");
        ImageView state = (ImageView) chat.getView().findViewById(R.id.layout_chatting_title_state);
        // the core holds presence for 10 s after sign-in, then applies it in the order it came
        for (int i = 0; i < 150 && shadowOf(state.getDrawable()).getCreatedFromResId() != R.drawable.ic_status_suspend; i++) {
            idle(100);
        }
        // Puts the original handler back before the assert, so a failure does not leave the
        // wrapper in place for later tests.
        sServers.chat().handle("status_sub", sub);
        assertEquals(R.drawable.ic_status_suspend, shadowOf(state.getDrawable()).getCreatedFromResId());
        busy.close();
    }

    @Test
    public void aFileWhoseSignedLinkNamesItsExpiryAfterItsKeyIsDownloadedUnderItsName() throws Exception {
        // The file goes in the server's store under chat/, the path the link names.
        File stored = new File(sServers.store().filesDir(), "chat/notes.txt");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), "notes".getBytes("UTF-8"));
        final List<String> got = new ArrayList<String>();
        JSSDownloadFileUtils download = new JSSDownloadFileUtils();
        download.setDownloadListener(new JSSDownloadFileUtils.OnDownloadFileListener() {
            public void onSuccess(String path, TbChatMessages msg) { got.add(path); }
            public void onFail(Exception ex, TbChatMessages msg) { got.add("fail"); }
            public void onProgress(int percent, TbChatMessages msg) { }
            public void onStart(TbChatMessages msg) { }
            public void onCancel(TbChatMessages msg) { got.add("cancel"); }
        });
        // Expires comes after AccessKey in the query. The file must still land in the cache as
        // notes.txt, the path's last segment, with success as the only callback.
        download.download(new TbChatMessages(), "http://" + sServers.http().jssHost() + "/chat/notes.txt?AccessKey=k&Expires=1&Signature=s");
        for (int i = 0; i < 50 && got.isEmpty(); i++) {
            idle(100);
        }
        File cached = new File(FileUtils.getFileCacheDir(), "notes.txt");
        assertEquals("[" + cached.getAbsolutePath() + "]", got.toString());
        assertEquals("notes", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));
    }

    @Test
    public void aDownloadCancelledByTheNextOneReportsItsOwnMessage() throws Exception {
        File first = new File(sServers.store().filesDir(), "chat/first.txt");
        first.getParentFile().mkdirs();
        Files.write(first.toPath(), "first".getBytes("UTF-8"));
        Files.write(new File(first.getParentFile(), "second.txt").toPath(), "second".getBytes("UTF-8"));
        final List<String> got = new ArrayList<String>();
        JSSDownloadFileUtils download = new JSSDownloadFileUtils();
        download.setDownloadListener(new JSSDownloadFileUtils.OnDownloadFileListener() {
            public void onSuccess(String path, TbChatMessages msg) { got.add("done " + msg.msgid); }
            public void onFail(Exception ex, TbChatMessages msg) { got.add("fail " + msg.msgid); }
            public void onProgress(int percent, TbChatMessages msg) { }
            public void onStart(TbChatMessages msg) { }
            public void onCancel(TbChatMessages msg) { got.add("cancel " + msg.msgid); }
        });
        TbChatMessages one = new TbChatMessages();
        one.msgid = "m1";
        TbChatMessages two = new TbChatMessages();
        two.msgid = "m2";
        // Both downloads go through one utility. The second cancels the first, and each callback
        // reports its own message id.
        download.download(one, "http://" + sServers.http().jssHost() + "/chat/first.txt");
        download.download(two, "http://" + sServers.http().jssHost() + "/chat/second.txt");
        for (int i = 0; i < 50 && got.size() < 2; i++) {
            idle(100);
        }
        // A further 300 ms lets any late callback arrive. The TreeSet sorts and merges entries, so
        // their order does not matter but an extra kind of entry fails.
        idle(300);
        assertEquals("[cancel m1, done m2]", new TreeSet<String>(got).toString());
    }

    @Test
    public void aFileDownloadsProgressReachesTheListenerOnTheMainThread() throws Exception {
        File stored = new File(sServers.store().filesDir(), "chat/report.pdf");
        stored.getParentFile().mkdirs();
        // Writes 20000 zero bytes, so the download reports progress before done.
        Files.write(stored.toPath(), new byte[20000]);
        final List<String> got = new ArrayList<String>();
        JSSDownloadFileUtils download = new JSSDownloadFileUtils();
        download.setDownloadListener(new JSSDownloadFileUtils.OnDownloadFileListener() {
            public void onSuccess(String path, TbChatMessages msg) { got.add("done"); }
            public void onFail(Exception ex, TbChatMessages msg) { got.add("fail"); }
            public void onProgress(int percent, TbChatMessages msg) {
                // Records which thread each progress call ran on. Every one must be main, and at
                // least one must come along with done.
                got.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "background");
            }
            public void onStart(TbChatMessages msg) { }
            public void onCancel(TbChatMessages msg) { got.add("cancel"); }
        });
        download.download(new TbChatMessages(), "http://" + sServers.http().jssHost() + "/chat/report.pdf");
        for (int i = 0; i < 50 && !got.contains("done"); i++) {
            idle(100);
        }
        assertTrue(got.toString(), got.contains("main") && got.contains("done"));
        assertFalse(got.toString(), got.contains("background"));
    }
}
