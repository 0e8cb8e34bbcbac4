package jd.dd.waiter.ui.adapter;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jd.dd.waiter.R;
import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChatRowLayoutsTest {

    private static View inflate(int layout) {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
    }

    @Test
    public void rowsHoldTheViewsTheAdaptersLookUp() {
        View row = inflate(R.layout.item_message);
        assertTrue(row.findViewById(R.id.contact_avatar) instanceof ImageView);
        assertTrue(row.findViewById(R.id.new_msg_count) instanceof TextView);
        assertTrue(row.findViewById(R.id.last_msg) instanceof TextView);
        assertTrue(row.findViewById(R.id.holder_layer) != null);

        View sent = inflate(R.layout.chatting_msg_item_right_text_msg);
        assertTrue(sent.findViewById(R.id.chat_message_content_right_tv) instanceof TextView);
        assertTrue(sent.findViewById(R.id.chat_message_right_send_pb) instanceof ProgressBar);
        assertTrue(sent.findViewById(R.id.chat_message_right_send_fail_iv) instanceof ImageView);

        View goods = inflate(R.layout.chatting_msg_item_left_goods);
        assertTrue(goods.findViewById(R.id.chatting_item_goods_send) instanceof Button);
        assertTrue(goods.findViewById(R.id.div_right) != null);
    }
}
