/*
 * Fills the chat database with messages of known mids for one customer. It then checks that
 * getRoamMid lists, highest first, the mids below the given one that are missing. setUp puts a
 * signed-in user and then a fresh database in place, and tearDown clears both and restores
 * App.RunUIApp.
 */
package jd.dd.waiter.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.dd.waiter.TestApp;
import jd.dd.waiter.start.StartHost;

/** The history request asks the server for the mids (up to ten back) that the chat lacks locally. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatMessageSendUtilsTest {

    private boolean runUiApp;

    @Before
    public void setUp() {
        if (StartHost.madeOnAnotherApp()) {
            // work left running by an earlier test made the database on its app
            StartHost.endProcess();
        }
        runUiApp = App.RunUIApp;
        // The previous value is kept in runUiApp so tearDown can put it back for later tests.
        App.RunUIApp = false;
        MyInfo.mMy = new UserInfo();
        // The pin matches the to2 and the owner account that save uses.
        MyInfo.mMy.pin = "waiter1";
        DbHelper.create(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DbHelper.clear();
        MyInfo.mMy = null;
        App.RunUIApp = runUiApp;
    }

    private static void save(long mid) {
        TbChatMessages msg = new TbChatMessages();
        msg.app = "im.customer";
        msg.app_pin = "cust1_im.customer";
        msg.from2 = "cust1";
        msg.to2 = "waiter1";
        msg.msgid = "m" + mid;
        msg.mid = mid;
        msg.type = "text";
        msg.content = "text " + mid;
        // The mid doubles as the seconds field, so mids above 59 would not give a valid seconds
        // value; the tests stay at 20 or below.
        msg.datetime = String.format("2024-05-01 10:00:%02d", mid);
        DbHelper.saveChatMessage("waiter1", msg);
    }

    @Test
    public void roamMidsAreTheMissingOnes() {
        save(5);
        save(3);
        // From 5 down to 1 only 5 and 3 exist, so 4, 2 and 1 are missing.
        assertEquals("[4,2,1]", ChatMessageSendUtils.getRoamMid("cust1", "im.customer", 5));
        for (long mid = 12; mid <= 20; mid++) {
            save(mid);
        }
        // Ten mids back from 20 is 20 down to 11; all but 11 are saved.
        assertEquals("[11]", ChatMessageSendUtils.getRoamMid("cust1", "im.customer", 20));
    }
}
