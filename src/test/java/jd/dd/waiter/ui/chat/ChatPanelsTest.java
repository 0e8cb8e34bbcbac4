/*
 * UI tests of the chat's input panels and plugins, run on the shared stub servers through the
 * inherited helpers. The areas covered are quick replies and adding one; the picture gallery, fed
 * by a media provider whose rows come from sPictures, and the upload; the customer memo; the
 * photo, invite, transfer and call plugins; smiley and paste editing; and the chat settings'
 * clearing. Views are reached with small recursive finders (textView, gridIn) and with mHost's
 * shown and until. Results are checked in packets the customer gets, in the server store, in
 * toasts or in the views themselves.
 */
package jd.dd.waiter.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.TextView;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.dd.waiter.R;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityAddQuickReplay;
import jd.dd.waiter.ui.ActivityChatSetting;
import jd.dd.waiter.ui.ActivityEditQuickReplay;
import jd.dd.waiter.ui.ActivityPictureGallery;
import jd.dd.waiter.ui.ActivityTransfer;
import jd.dd.waiter.ui.ddbase.DDSingleFragmentActivity;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.ui.fragment.FragmentChatting;
import jd.dd.waiter.ui.util.SmilyParser;
import jd.dd.waiter.util.FileUtils;
import stubserver.ChatClient;

public class ChatPanelsTest extends ChatScreens {

    @Test
    public void quickRepliesSyncIntoThePanelFillTheInputAndAnAddedOneIsListed() throws Exception {
        FragmentActivityMain main = signIn();
        View chat = openChat(main, mCustomer, "cust1").getView();
        mHost.shown(chat, R.id.chatting_bar_left_quick_reply_ib).performClick();
        View panel = chat.findViewById(R.id.quick_reply_view);
        // Before syncing, the panel shows only a status label and the sync button.
        assertEquals("正在同步快捷短语… | 同步", StartHost.texts(panel));
        mHost.shown(panel, R.id.quick_reply_sync_btn).performClick();
        idle(1500);
        // After the sync it shows one group, Greetings, with update and settings buttons.
        assertEquals("Greetings | 更新 | 设置", StartHost.texts(panel));
        ExpandableListView groups = (ExpandableListView) panel.findViewById(R.id.quick_reply_exlv);
        // The first click expands group 0, so its children take positions 1 and up. Position 2 is
        // then the group's second phrase, which fills the input.
        groups.performItemClick(groups.getChildAt(0), 0, groups.getItemIdAtPosition(0));
        idle(300);
        groups.performItemClick(groups.getChildAt(2), 2, groups.getItemIdAtPosition(2));
        assertEquals("Thank you for waiting.", ((EditText) chat.findViewById(R.id.chatting_custom_et)).getText().toString());

        // tv_right leads to the edit screen, whose own tv_right opens the add screen.
        mHost.shown(panel, R.id.tv_right).performClick();
        Activity edit = mHost.until(ActivityEditQuickReplay.class, 3000);
        mHost.shown(edit.getWindow().getDecorView(), R.id.tv_right).performClick();
        mHost.until(ActivityAddQuickReplay.class, 3000);
        idle(1000);
        mHost.type(R.id.content, "See you soon");
        mHost.shown(mHost.top().getWindow().getDecorView(), R.id.save).performClick();
        // Saving the phrase must return to the same edit screen instance.
        assertEquals(edit, mHost.until(ActivityEditQuickReplay.class, 3000));
        // the screen under the one that added holds the added phrase (its views are laid out when shown again)
        ExpandableListAdapter phrases = ((ExpandableListView) edit.findViewById(R.id.quick_reply_exlv)).getExpandableListAdapter();
        // The group now holds three phrases, with the added one last at child index 2.
        assertEquals(3, phrases.getChildrenCount(0));
        assertEquals("See you soon", ((IeqAllPhases.Sp) phrases.getChild(0, 2)).content);
    }

    /** The phone's pictures (the media store): one row for each file of sPictures. */
    public static class Pictures extends ContentProvider {
        /**
         * The list is static, so a test fills it before the gallery opens and every query sees the
         * current files.
         */
        static final List<File> sPictures = new ArrayList<File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // the gallery's columns: _id, bucket_id, _data, title, bucket_display_name, _size
            MatrixCursor c = new MatrixCursor(projection);
            for (int i = 0; i < sPictures.size(); i++) {
                File f = sPictures.get(i);
                c.addRow(new Object[] {i + 1, 7, f.getAbsolutePath(), f.getName(), "Camera", f.length()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The chat's ext button, then the local plugin with the name in the panel it shows. */
    private void localPlugin(View chat, String name) {
        mHost.shown(chat, R.id.chatting_bar_ext_ib).performClick();
        idle(300);
        // The ext panel must show the five local plugins in this order.
        View panel = mHost.shown(chat, R.id.chatting_bottom_ext_file_ext_ll);
        assertEquals("图片 | 拍照 | 邀请评价 | 转接 | 咚咚电话", StartHost.texts(panel));
        View plugin = textView(panel, name);
        // The label itself may not take clicks, so the walk climbs to its first clickable
        // ancestor.
        while (!plugin.isClickable()) {
            plugin = (View) plugin.getParent();
        }
        plugin.performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals text. It returns null when none
     * matches.
     */
    static View textView(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = textView(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndSentToTheCustomer() throws Exception {
        // The static list is cleared so pictures from an earlier test are not offered.
        Pictures.sPictures.clear();
        // The 8 x 6 picture is the only one offered, so it is grid cell 0.
        offerPicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), 8, 6);
        FragmentChatting chat = openChat(signIn(), mCustomer, "cust1");
        Activity gallery = gallery(chat);
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(300);
        assertTrue(((Checkable) grid.getChildAt(0)).isChecked());
        // navigationButton sends the checked pictures.
        gallery.findViewById(R.id.navigationButton).performClick();
        JsonObject got = customerGets("chat_message").getAsJsonObject("body");
        assertEquals("image", got.get("type").getAsString());
        // The packet must report the picked picture's size, 8x6.
        assertEquals("8x6", got.get("width").getAsString() + "x" + got.get("height").getAsString());
        // the file store serves the uploaded picture at the url sent
        InputStream in = new URL(got.get("url").getAsString()).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            served.write(b);
        }
        in.close();
        // Any non-empty body counts as served.
        assertTrue(served.size() > 0);
        idle(500);
        List<TbChatMessages> thread = messages(chat);
        TbChatMessages sent = thread.get(thread.size() - 1);
        // After the wait, the last message in the thread carries the same url and state 3.
        assertEquals(got.get("url").getAsString(), sent.url);
        assertEquals(3, sent.state);
    }

    @Test
    public void twoPicturesOfOneNameInTwoFoldersAreEachSent() throws Exception {
        Pictures.sPictures.clear();
        // i = 0 writes folder0/IMG_1.png at 8 x 6 and i = 1 writes folder1/IMG_1.png at 4 x 4. The
        // names match, and only the sizes tell the two apart.
        for (int i = 0; i < 2; i++) {
            File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "folder" + i);
            folder.mkdirs();
            offerPicture(new File(folder, "IMG_1.png"), 8 - 4 * i, 6 - 2 * i);
        }
        Activity gallery = gallery(openChat(signIn(), mCustomer, "cust1"));
        GridView grid = (GridView) gallery.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle(300);
        gallery.findViewById(R.id.navigationButton).performClick();
        List<String> sizes = new ArrayList<String>();
        // The two packets may come in either order, so only the presence of both sizes is checked.
        for (int i = 0; i < 2; i++) {
            JsonObject got = customerGets("chat_message").getAsJsonObject("body");
            sizes.add(got.get("width").getAsString() + "x" + got.get("height").getAsString());
        }
        assertTrue(sizes.toString(), sizes.contains("8x6") && sizes.contains("4x4"));
    }

    /** Writes a w x h PNG to the file and offers it among the phone's pictures. */
    private static void offerPicture(File file, int w, int h) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Pictures.sPictures.add(file);
    }

    /** Opens the chat's gallery of the phone's pictures, once it shows them. */
    private Activity gallery(FragmentChatting chat) {
        // The provider is registered under the media authority before the gallery plugin opens and
        // queries it.
        Robolectric.setupContentProvider(Pictures.class, "media");
        localPlugin(chat.getView(), "图片");
        Activity gallery = mHost.until(ActivityPictureGallery.class, 3000);
        idle(1000);
        return gallery;
    }

    @Test
    public void customerMemoSavedFromThePluginBarIsReadBackWhenTheChatOpens() throws Exception {
        FragmentActivityMain main = signIn();
        FragmentChatting chat = openChat(main, mCustomer, "cust1");
        EditText memo = memoDialog(chat);
        memo.setText("likes blue");
        ((View) memo.getParent().getParent()).findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
        idle(1000);
        // The toast confirms that the memo was saved.
        assertEquals("备注设置成功！", mHost.lastToast());

        ChatClient other = new ChatClient(sServers.tcpPort());
        other.auth("cust2", "cust2345", "im.customer", "chat");
        // cust2's chat opens with an empty memo, and reopening cust1's chat reads back its memo,
        // so the memo is kept per customer.
        assertEquals("", memoDialog(openChat(main, other, "cust2")).getText().toString());
        other.close();
        assertEquals("likes blue", memoDialog(openChat(main, mCustomer, "cust1")).getText().toString());
    }

    @Test
    public void theChatsLocalPluginsTakePhotosInviteATransferAndACall() throws Exception {
        FragmentActivityMain main = signIn();
        View chat = openChat(main, mCustomer, "cust1").getView();
        localPlugin(chat, "拍照");
        // The photo plugin starts an image capture intent, and the ext panel must be gone
        // afterwards, shown by shown returning null.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).peekNextStartedActivity().getAction());
        idle(300);
        assertNull(mHost.shown(chat, R.id.chatting_bottom_ext_file_ext_ll));

        localPlugin(chat, "邀请评价");
        idle(300);
        Dialog invite = ShadowDialog.getLatestDialog();
        EditText words = (EditText) invite.findViewById(R.id.layout_identifying_code_dialog_edit);
        // With empty words, the ok button only shows a prompt toast.
        words.setText("");
        invite.findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
        idle(300);
        assertEquals("请输入邀评语", mHost.lastToast());
        words.setText("Please rate us");
        invite.findViewById(R.id.layout_identifying_code_dialog_ok_btn).performClick();
        // The evaluate_request sent carries #E-yaoping followed by the typed words.
        assertEquals("#E-yaopingPlease rate us", customerGets("evaluate_request").getAsJsonObject("body").get("msg").getAsString());

        localPlugin(chat, "转接");
        assertNotNull(mHost.until(ActivityTransfer.class, 3000));
        // Finishing the transfer screen returns to the chat for the next plugin.
        mHost.top().finish();
        idle(300);
        localPlugin(chat, "咚咚电话");
        Activity call = mHost.until(DDSingleFragmentActivity.class, 3000);
        assertNotNull(call);
        // The call screen's text starts with its title and cust1.
        assertTrue(StartHost.texts(call.getWindow().getDecorView()).startsWith("联系顾客 | cust1"));
    }

    @Test
    public void aSmileyOrAPasteInTheInputReplacesOnlyTheSelection() throws Exception {
        View chat = openChat(signIn(), mCustomer, "cust1").getView();
        EditText input = (EditText) chat.findViewById(R.id.chatting_custom_et);
        input.setText("hello world");
        // The selection 0 to 9 of hello world covers hello wor and leaves ld.
        input.setSelection(0, 9);
        mHost.shown(chat, R.id.chatting_bar_left_smily_ib).performClick();
        idle(300);
        GridView smileys = gridIn(mHost.shownPage((ViewGroup) chat.findViewById(R.id.chatting_bottom_ext_smiley_vp)));
        String smiley = ((SmilyParser.SmilyEntry) smileys.getItemAtPosition(0)).mText;
        smileys.performItemClick(smileys.getChildAt(0), 0, 0);
        // The smiley replaces only the selection, and the cursor lands just after it.
        assertEquals(smiley + "ld", input.getText().toString());
        assertEquals(smiley.length(), input.getSelectionStart());

        input.setText("hello ");
        input.setSelection(6);
        ((ClipboardManager) input.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "world"));
        // The paste goes in at the cursor, after hello and the space.
        input.onTextContextMenuItem(android.R.id.paste);
        assertEquals("hello world", input.getText().toString());
    }

    static GridView gridIn(View v) {
        // The loop descends only while v is a ViewGroup that is not itself a GridView. A GridView
        // is returned at once, and otherwise the first one found among the children is returned,
        // or null.
        for (int i = 0; !(v instanceof GridView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = gridIn(((ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return v instanceof GridView ? (GridView) v : null;
    }

    /** The memo dialog opened from the chat's plugin bar, its field. */
    private EditText memoDialog(FragmentChatting chat) {
        View bar = chat.getView().findViewById(R.id.plugins);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) with the same time act as a tap on the plugin bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(300);
        ListView plugins = (ListView) popupView(R.id.layout_plugins_window_list);
        assertEquals("顾客订单 | 顾客备注 | 邀请评价", StartHost.texts(plugins));
        // Row 1 is the memo entry, and its dialog is taken as the latest dialog.
        plugins.performItemClick(plugins.getChildAt(1), 1, 1);
        idle(300);
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.layout_identifying_code_dialog_edit);
    }

    @Test
    public void chatSettingsClearTheCachedFilesAndReportTheClearedUnreadMessagesRead() throws Exception {
        FragmentActivityMain main = signIn();
        // An empty file in the cache directory gives clearCache something to remove.
        File cached = new File(FileUtils.getFileCacheDir(), "received.txt");
        new FileOutputStream(cached).close();
        // written while the waiter is on the list, not in the chat: unread at the server
        mCustomer.sendText("waiter1", null, "hello from cust1");
        idle(1500);
        JsonArray stored = sServers.store().array("messages");
        // The stored message is held as a live JsonObject, so its read flag can be checked again
        // after clearing.
        JsonObject unread = stored.get(stored.size() - 1).getAsJsonObject();
        assertFalse(unread.get("read").getAsBoolean());
        // mHost.step lets the settings tab show before its row is clicked.
        main.selectTab(FragmentActivityMain.TAB_SETTING);
        mHost.step();
        main.findViewById(R.id.activity_setting_chat_set_line).performClick();
        Activity settings = mHost.until(ActivityChatSetting.class, 3000);
        settings.findViewById(R.id.clearCache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertFalse(cached.exists());
        settings.findViewById(R.id.clearChatMessages).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the customer hears of the read once the server has marked it
        assertNotNull(customerGets("msg_read_ack"));
        // The same stored object now has read set to true.
        assertTrue(unread.get("read").getAsBoolean());
    }
}
