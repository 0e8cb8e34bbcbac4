/*
 * Each test signs waiter1 in through the inherited helpers and acts on the chat list or the
 * contacts screens while customer or waiter clients use the stub server. Results are then read
 * from packets the clients receive, from row texts, or from the server store. The rows helper
 * waits for a contacts screen to show or drop a text and returns what it finally shows.
 */
package jd.dd.waiter.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jd.dd.waiter.R;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityOrganizationList;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.ChatClient;

/** The chat list's jobs: read all (its receipts reach each customer) and the contacts it opens (their online segment). */
public class ChatListJobsTest extends ChatScreens {

    @Test
    public void readAllFromTheRightMenuSendsEachCustomerAReadReceipt() throws Exception {
        FragmentActivityMain main = signIn();
        ChatClient cust2 = new ChatClient(sServers.tcpPort());
        cust2.auth("cust2", "cust2345", "im.customer", "chat");
        mCustomer.sendText("waiter1", null, "hello from cust1");
        cust2.sendText("waiter1", null, "hello from cust2");
        idle(1500);
        // Both customers must have a row that starts with an unread count of 1. The pattern leaves
        // open which row comes first.
        assertTrue(listTexts(main), listTexts(main).matches("1 \\| cust\\d \\| .*1 \\| cust\\d \\| .*"));

        main.findViewById(R.id.add).performClick();
        // The read-all entry sits in the popup opened by the add button. One click sends the
        // receipts to every customer.
        popupView(R.id.layout_messages_right_overflow_item_readed_layout).performClick();
        // the receipts name no app and their senders in the app_pin form; each customer gets the waiter's receipt
        JsonObject read = customerGets("msg_read_ack");
        assertEquals("waiter1", read.getAsJsonArray("body").get(0).getAsJsonObject().get("sender").getAsString());
        // cust2's receipt is awaited for up to 2 s on its own client before that client is closed.
        read = cust2.next("msg_read_ack", 2000);
        cust2.close();
        assertEquals("waiter1", read.getAsJsonArray("body").get(0).getAsJsonObject().get("sender").getAsString());
        // After read all, both rows start with the customer's pin, and neither shows a count.
        assertTrue(listTexts(main), listTexts(main).matches("cust\\d \\| [^|]+ \\| hello from cust\\d \\| cust\\d \\| [^|]+ \\| hello from cust\\d"));
    }

    @Test
    public void onlineSegmentOfAGroupFollowsAColleagueSigningInAndOut() throws Exception {
        FragmentActivityMain main = signIn();
        main.findViewById(R.id.contactList).performClick();
        Activity contacts = mHost.until(ActivityOrganizationList.class, 3000);
        idle(1000);
        ListView groups = listIn(contacts.findViewById(R.id.container));
        // The last group row must be Pre-sales, and it is clicked with the item id the adapter
        // reports.
        int row = groups.getChildCount() - 1;
        assertEquals("Pre-sales", StartHost.texts(groups.getChildAt(row)));
        groups.performItemClick(groups.getChildAt(row), row, groups.getItemIdAtPosition(row));
        // mHost.step lets the group screen open, and top returns it.
        mHost.step();
        Activity group = mHost.top();
        group.findViewById(R.id.segmentOnlineContacts).performClick();
        // the presence subscribed to comes (the core holds it for 10 s after sign-in): only waiter1 is online
        String alone = rows(group, "A | Alice", true, 15000);
        ChatClient bob = new ChatClient(sServers.tcpPort());
        bob.auth("waiter2", "pass2345", "im.waiter", "chat");
        // waiter2 signing in on its own client must add its row within 3 s.
        rows(group, "B | Bob", true, 3000);
        bob.close();
        // his sign-out is broadcast too and takes him out of the segment
        assertEquals(alone, rows(group, "B | Bob", false, 3000));
    }

    @Test
    public void aStarChosenAfterTheListReSortsGoesToTheCustomerPressed() throws Exception {
        FragmentActivityMain main = signIn();
        ChatClient cust2 = new ChatClient(sServers.tcpPort());
        cust2.auth("cust2", "cust2345", "im.customer", "chat");
        mCustomer.sendText("waiter1", null, "hello from cust1");
        idle(1500);
        cust2.sendText("waiter1", null, "hello from cust2");
        idle(1500);
        cust2.close();
        ListView list = (ListView) main.findViewById(R.id.activity_messages_list);
        assertTrue(listTexts(main), StartHost.texts(list.getChildAt(0)).contains("cust2 | "));
        // The long press on row 0, which holds cust2 after cust2's later message, opens the
        // options dialog, taken as the latest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        // while the dialog is open cust1 writes again and its row goes to the top
        mCustomer.sendText("waiter1", null, "again from cust1");
        idle(1500);
        assertTrue(listTexts(main), StartHost.texts(list.getChildAt(0)).contains("cust1 | "));
        ListView items = listIn(options.getWindow().getDecorView());
        // Dialog item 1 is chosen after cust1 has moved to row 0. The server's starred map for
        // waiter1 must still hold only cust2, so the pressed customer was kept rather than
        // whatever row 0 holds now.
        items.performItemClick(items.getChildAt(1), 1, 1);
        idle(1000);
        assertEquals("{\"cust2\":1}", sServers.store().object("starred").get("waiter1").toString());
    }

    /** The rows of the contacts screen once they do (or do not) hold the text, asserted at the end of the time. */
    private String rows(Activity screen, String text, boolean holds, long millis) {
        // end is set once, so millis limits the whole wait, not each round.
        long end = System.currentTimeMillis() + millis;
        String rows;
        do {
            idle(200);
            String all = StartHost.texts(screen.getWindow().getDecorView());
            // Only the text after the search label is kept, so the screen's header and search
            // field do not count.
            rows = all.substring(all.indexOf("搜索联系人") + "搜索联系人".length());
        } while (rows.contains(text) != holds && System.currentTimeMillis() < end);
        assertTrue(rows, rows.contains(text) == holds);
        return rows;
    }
}
