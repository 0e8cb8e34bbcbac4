/*
 * Incoming transfer packet; fillMsgToChatMsg turns it into a down_chat_message of type
 * chat_message whose body is a TbChatMessages built from this packet.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 转接给应用
 */
public class down_chat_transfer_in extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * Returns null when body is absent; otherwise copies datetime, ver, mid, to and id from this
     * packet and sets the sender from body.
     */
    public BaseMessage fillMsgToChatMsg()
    {
        BaseMessage msg = null;

        if (body != null)
        {
            TbChatMessages chatMsg = new TbChatMessages();

            // 填充消息
            chatMsg.fillMsgByTransferIn(App.getAppContext(), this);

            down_chat_message m = new down_chat_message();
            m.type = "chat_message";

            m.datetime = datetime;
            m.ver = ver;
            m.mid = mid;

            // Sender is rebuilt from body, with appId as app and customer as pin; the recipient
            // stays this packet's own to.
            Uid uid = new Uid();
            uid.app = body.appId;
            uid.pin = body.customer;
            m.from = uid;
            m.to = to;

            m.body = chatMsg;
            m.id = id;

            // Falls back to the row's msgid when mid is 0 or id is empty, e.g. mid 0 with id x
            // still takes msgid.
            if (m.mid == 0 || TextUtils.isEmpty(m.id))
            {
                m.id = chatMsg.msgid;
            }

            msg = m;
        }

        return msg;
    }

    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("appId")
        public String appId;

        @Expose
        @SerializedName("customer")
        public String customer;

        @Expose
        @SerializedName("reason")
        public String reason;

        @Expose
        @SerializedName("waiter")
        public String waiter;
    }
}
