package jd.dd.waiter.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.dd.waiter.R;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityAddQuickReplay;
import jd.dd.waiter.ui.ActivityEditQuickReplay;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import jd.dd.waiter.util.album.Image;
import stubserver.ChatClient;

public class ChatPanelsTest extends ChatScreens {

    @Test
    public void quickRepliesSyncIntoThePanelFillTheInputAndAnAddedOneIsListed() throws Exception {
        FragmentActivityMain main = signIn();
        View chat = openChat(main, mCustomer, "cust1").getView();
        mHost.shown(chat, R.id.chatting_bar_left_quick_reply_ib).performClick();
        View panel = chat.findViewById(R.id.quick_reply_view);
        assertEquals("正在同步快捷短语… | 同步", StartHost.texts(panel));
        mHost.shown(panel, R.id.quick_reply_sync_btn).performClick();
        idle(1500);
        assertEquals("Greetings | 更新 | 设置", StartHost.texts(panel));
        ExpandableListView groups = (ExpandableListView) panel.findViewById(R.id.quick_reply_exlv);
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        idle(300);
        groups.performItemClick(groups.getChildAt(2), 2, groups.getItemIdAtPosition(2));
        assertEquals("Thank you for waiting.", ((EditText) chat.findViewById(R.id.chatting_custom_et)).getText().toString());

        mHost.shown(panel, R.id.tv_right).performClick();
        Activity edit = mHost.until(ActivityEditQuickReplay.class, 3000);
        mHost.shown(edit.getWindow().getDecorView(), R.id.tv_right).performClick();
        mHost.until(ActivityAddQuickReplay.class, 3000);
        idle(1000);
        mHost.type(R.id.content, "See you soon");
        mHost.shown(mHost.top().getWindow().getDecorView(), R.id.save).performClick();
        assertEquals(edit, mHost.until(ActivityEditQuickReplay.class, 3000));
        // the screen under the one that added holds the added phrase (its views are laid out when shown again)
        ExpandableListAdapter phrases = ((ExpandableListView) edit.findViewById(R.id.quick_reply_exlv)).getExpandableListAdapter();
        assertEquals(3, phrases.getChildrenCount(0));
        assertEquals("See you soon", ((IeqAllPhases.Sp) phrases.getChild(0, 2)).content);
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndSentToTheCustomer() throws Exception {
        FragmentChatting chat = openChat(signIn(), mCustomer, "cust1");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Image picked = new Image();
        picked.path = picture.getAbsolutePath();
        picked.thumbnailPath = picture.getAbsolutePath();
        ArrayList<Image> pathes = new ArrayList<Image>();
        pathes.add(picked);
        chat.onActivityResult(1004, Activity.RESULT_OK, new Intent().putExtra("ImagePathes", pathes));
        JsonObject got = customerGets("chat_message").getAsJsonObject("body");
        assertEquals("image", got.get("type").getAsString());
        assertEquals("8x6", got.get("width").getAsString() + "x" + got.get("height").getAsString());
        // the file store serves the uploaded picture at the url sent
        InputStream in = new URL(got.get("url").getAsString()).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            served.write(b);
        }
        in.close();
        assertTrue(served.size() > 0);
        idle(500);
        List<TbChatMessages> thread = messages(chat);
        TbChatMessages sent = thread.get(thread.size() - 1);
        assertEquals(got.get("url").getAsString(), sent.url);
        assertEquals(3, sent.state);
    }

    @Test
    public void customerMemoSavedFromThePluginBarIsReadBackWhenTheChatOpens() throws Exception {
        FragmentActivityMain main = signIn();
        FragmentChatting chat = openChat(main, mCustomer, "cust1");
        EditText memo = memoDialog(chat);
        memo.setText("likes blue");
        ((View) memo.getParent().getParent()).findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
        idle(1000);
        assertEquals("备注设置成功！", mHost.lastToast());

        ChatClient other = new ChatClient(sServers.tcpPort());
        other.auth("cust2", "cust2345", "im.customer", "chat");
        assertEquals("", memoDialog(openChat(main, other, "cust2")).getText().toString());
        other.close();
        assertEquals("likes blue", memoDialog(openChat(main, mCustomer, "cust1")).getText().toString());
    }

    /** The memo dialog opened from the chat's plugin bar, its field. */
    private EditText memoDialog(FragmentChatting chat) {
        View bar = chat.getView().findViewById(R.id.plugins);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
        ListView plugins = (ListView) popupView(R.id.layout_plugins_window_list);
        assertEquals("顾客订单 | 顾客备注 | 邀请评价", StartHost.texts(plugins));
        plugins.performItemClick(plugins.getChildAt(1), 1, 1);
        idle(300);
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.layout_identifying_code_dialog_edit);
    }
}
