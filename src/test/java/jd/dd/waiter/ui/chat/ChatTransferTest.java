/*
 * Transfers cust1's chat from waiter1 to waiter2, who is online as a second ChatClient. The test
 * picks the transfer item from the chat menu, goes through a group to the colleague, and confirms
 * a reason in the dialog. It then checks three things: the notice at the end of waiter1's thread,
 * the chat_transfer_in packet the colleague receives with customer and reason, and that the
 * customer's next message reaches the colleague.
 */
package jd.dd.waiter.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.dd.waiter.R;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityOrganizationList;
import jd.dd.waiter.ui.ActivityTransfer;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import stubserver.ChatClient;

/** A transfer moves the customer for good, so it runs against stand-ins of its own. */
public class ChatTransferTest extends ChatScreens {

    @Test
    public void customerTransferredToAnOnlineColleagueWithAReasonMovesToThem() throws Exception {
        // The colleague signs in before waiter1 so it is already online when the group lists its
        // members.
        ChatClient colleague = new ChatClient(sServers.tcpPort());
        colleague.auth("waiter2", "pass2345", "android", "chat");
        FragmentActivityMain main = signIn();
        FragmentChatting chat = openChat(main, mCustomer, "cust1");
        chatMenu(main, R.id.switch_messages);
        Activity transfer = mHost.until(ActivityTransfer.class, 3000);
        idle(1500);
        // the colleague tab lists the shop's groups; a group lists its online members but me
        ListView groups = (ListView) transfer.findViewById(R.id.list);
        assertEquals("Pre-sales", StartHost.texts(groups));
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        Activity group = mHost.until(ActivityOrganizationList.class, 3000);
        ListView members = (ListView) group.findViewById(R.id.list);
        // presence comes once the core's hold of 10 s after sign-in is over
        for (int i = 0; i < 150 && !StartHost.texts(members).contains("Bob"); i++) {
            idle(100);
        }
        assertEquals("B | Bob", StartHost.texts(members));
        // Row 0 shows "B", so Bob is child and position 1.
        members.performItemClick(members.getChildAt(1), 1, 1);
        idle(500);
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.layout_identifying_code_dialog_edit)).setText("asks for after-sales");
        reason.findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
        idle(1000);

        List<TbChatMessages> thread = messages(chat);
        // The last message's content doubles as the assertion message, so a failure shows what the
        // thread actually ended with.
        assertTrue(thread.get(thread.size() - 1).content, thread.get(thread.size() - 1).content.matches("已将顾客.+转接给Bob"));
        JsonObject in = colleague.next("chat_transfer_in", 3000).getAsJsonObject("body");
        assertEquals("cust1 asks for after-sales", in.get("customer").getAsString() + " " + in.get("reason").getAsString());
        // Addressed to waiter1 after the transfer, yet it must arrive at the colleague, which
        // shows the customer has moved.
        mCustomer.sendText("waiter1", null, "still there?");
        assertEquals("still there?", colleague.next("chat_message", 3000).getAsJsonObject("body").get("content").getAsString());
        colleague.close();
    }
}
