/*
 * Checks DbHelper's storage of chat messages and session rows, read back the way the chat and
 * session screens read them. It uses a real SQLite database made for the test application, with
 * waiter1 as the signed-in user. setUp ends a process left running on another application and
 * turns App.RunUIApp off. It then sets MyInfo.mMy before DbHelper.create. tearDown clears DbHelper
 * and puts both globals back. message and lastMessage build rows addressed to ME with fixed
 * contents, so each test sets only what it checks.
 */
package jd.cdyjy.jimcore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.core.utils.TbChatMessagesUtils;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbLastMessage;
import jd.dd.waiter.TestApp;
import jd.dd.waiter.start.StartHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DbHelperTest {
    private static final String ME = "waiter1";

    /**
     * RunUIApp's value from before the test, restored in tearDown.
     */
    private boolean runUiApp;

    @Before
    public void setUp() {
        // Core process only: the core's own cache manager stands behind DbHelper.
        if (StartHost.madeOnAnotherApp()) {
            // work left running by an earlier test made the database on its app
            StartHost.endProcess();
        }
        runUiApp = App.RunUIApp;
        App.RunUIApp = false;
        // The signed-in user is set before the database is made, and nulled again in tearDown.
        MyInfo.mMy = new UserInfo();
        MyInfo.mMy.pin = ME;
        DbHelper.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DbHelper.clear();
        MyInfo.mMy = null;
        App.RunUIApp = runUiApp;
    }

    private static TbChatMessages message(String customer, String msgid, long mid, String content) {
        TbChatMessages msg = new TbChatMessages();
        msg.app = "im.customer";
        msg.app_pin = customer;
        msg.from2 = customer;
        msg.to2 = ME;
        msg.msgid = msgid;
        msg.mid = mid;
        msg.type = "text";
        msg.content = content;
        msg.state = TbChatMessages.MS_UNREAD;
        // The seconds digit is mid mod 10, so mid 1 and 2 get times a second apart, while mid 1
        // and 11 would get the same time.
        msg.datetime = "2024-05-01 10:00:0" + mid % 10;
        TbChatMessagesUtils.generateTsForChatMessage(msg);
        return msg;
    }

    private static TbLastMessage lastMessage(String customer, String content) {
        TbLastMessage last = new TbLastMessage();
        last.mypin = ME;
        last.app_pin = customer;
        last.lastMsgContent = content;
        last.lastMsgTime = "2024-05-01 10:00:01";
        // The unread count 2 is what countForLastMsgUnread reads back later.
        last.unreadMsgCount = 2;
        return last;
    }

    @Test
    public void savedChatAndLastMessageReadBackAsTheScreensDo() {
        TbChatMessages first = message("cust1", "m1", 1, "hello");
        assertTrue(DbHelper.saveChatMessage(ME, first));
        // Saving writes the new row id into the object.
        assertTrue(first.id > 0);
        assertTrue(DbHelper.saveChatMessage(ME, message("cust1", "m2", 2, "it's me")));
        assertTrue(DbHelper.putLastMessage(lastMessage("cust1", "it's me")));

        // The chat screen pages newest first.
        List<TbChatMessages> page = DbHelper.getChatMessages2(ME, "cust1", 0, null);
        assertEquals(2, page.size());
        assertEquals("it's me", page.get(0).content);
        assertEquals("hello", page.get(1).content);
        // The older message comes back with its row id, its unread state and mypin set to the
        // owner.
        assertEquals(first.id, page.get(1).id);
        assertEquals(TbChatMessages.MS_UNREAD, page.get(1).state);
        assertEquals(ME, page.get(1).mypin);
        // Both messages were made unread, so the count is 2.
        assertEquals(2, DbHelper.countForUnreadMsgsAllChatBypin(ME, "cust1"));

        // The session list shows one row with its unread count.
        List<TbLastMessage> sessions = DbHelper.getLastMsgList(-1);
        assertEquals(1, sessions.size());
        assertEquals("it's me", sessions.get(0).lastMsgContent);
        assertEquals(2, DbHelper.countForLastMsgUnread(ME));
    }

    @Test
    public void uniqueMessagesUpdatedSessionsAndDeleteBySession() {
        // A message id is stored once; an id-less message is matched by mid.
        assertTrue(DbHelper.saveChatMessage(ME, message("o'brien", "m1", 1, "a")));
        // A second m1 with another mid is refused; the apostrophe in the pin also puts a quote
        // into the values written.
        assertFalse(DbHelper.saveChatMessage(ME, message("o'brien", "m1", 5, "again")));
        // With an empty msgid the mid decides, so a second mid 7 is refused.
        assertTrue(DbHelper.saveChatMessage(ME, message("o'brien", "", 7, "b")));
        assertFalse(DbHelper.saveChatMessage(ME, message("o'brien", "", 7, "b again")));
        // The same msgid under another customer is stored.
        assertTrue(DbHelper.saveChatMessage(ME, message("cust2", "m1", 1, "other session")));
        assertEquals(2, DbHelper.getChatMessages2(ME, "o'brien", 0, null).size());

        // A second put of a session updates its row; a named column update writes only that one.
        DbHelper.putLastMessage(lastMessage("o'brien", "a"));
        DbHelper.putLastMessage(lastMessage("o'brien", "b"));
        TbLastMessage filtered = lastMessage("o'brien", "not written");
        // filter 4 is sent with new content, but only the named filter column is written, so the
        // content stays "b".
        filtered.filter = 4;
        assertTrue(DbHelper.updateLastMessage(filtered, "filter"));
        List<TbLastMessage> sessions = DbHelper.getLastMsgList(-1);
        assertEquals(1, sessions.size());
        assertEquals("b", sessions.get(0).lastMsgContent);
        assertEquals(4, sessions.get(0).filter);

        // Deleting a session's messages leaves the other sessions.
        assertTrue(DbHelper.deleteChatMessagesByCustomerId(ME, "o'brien"));
        assertTrue(DbHelper.getChatMessages2(ME, "o'brien", 0, null).isEmpty());
        assertEquals(1, DbHelper.getChatMessages2(ME, "cust2", 0, null).size());
        // An id that was never stored gives null.
        assertNull(DbHelper.getChatMessageByMsgId(ME, "m-none"));
    }

    @Test
    @Config(application = App.class)
    public void batchSaveSkipsAMessageAlreadyStored() {
        assertTrue(DbHelper.saveChatMessage(ME, message("cust1", "m1", 1, "hello")));
        // The same message comes again from the server, with the next one.
        LinkedBlockingQueue<TbChatMessages> queue = new LinkedBlockingQueue<TbChatMessages>();
        for (TbChatMessages msg : new TbChatMessages[]{message("cust1", "m1", 1, "hello"), message("cust1", "m2", 2, "more")}) {
            msg.uuid = msg.msgid;
            msg.mypin = ME;
            queue.add(msg);
        }
        // m1 is already stored, so only m2 is added and the session holds two rows, not three.
        DbHelper.saveChatMessageBatch(queue, new Vector<TbChatMessages>());
        assertEquals(2, DbHelper.getChatMessages2(ME, "cust1", 0, null).size());
    }
}
