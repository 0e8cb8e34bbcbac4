/*
 * Maps an offline-message packet into a TbChatMessages row for local storage. Gson fills body from
 * the "body" JSON key. fillTbChatMessage then merges body's fields with the header fields
 * inherited from BaseMessage (id, datetime, mid, from, to). The conversation partner is chosen by
 * comparing the recipient pin with the current user's pin in MyInfo.mMy.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

/**
 * 离线消息
 * 
 */
@SuppressWarnings("serial")
public class down_leave_msg_old extends BaseMessage {

    /**
     * 服务端数据
     */
    @Expose
    @SerializedName("body")
    public Body    body;


    /**
     * 用服务端数据填充一条收到的聊天记录
     */
    public TbChatMessages fillTbChatMessage() {
        TbChatMessages message = new TbChatMessages();

        // A null body leaves pid, content and keyWordPrompt at their defaults, but the header
        // fields below are still copied.
        if (body != null) {
            message.pid = body.pid;
            message.content =CoreCommonUtils.getContentFromJSONString(body.msgtext);
            message.keyWordPrompt = body.keyWordPrompt;
        }

        // A null or empty server id is replaced by a locally generated id, so msgid is not left
        // empty.
        if (TextUtils.isEmpty(id)) {
            message.msgid = MessageFactory.createMsgId();
        } else {
            message.msgid = id;
        }

        message.datetime = datetime;
        message.mid = mid;
        message.from2 = from.pin;
        message.to2 = to.pin;
        message.direction = 2;
        // If the message is addressed to the current user, the partner is the sender; otherwise it
        // is the recipient. app and app_pin describe that partner. For example, a message from A
        // to me builds app_pin from A's pin and app.
        if (message.to2.equalsIgnoreCase(MyInfo.mMy.pin)) {
            message.app = from.app;
            message.app_pin = CoreCommonUtils.formatAppPin(from.pin, from.app);
        } else {
            message.app = to.app;
            message.app_pin = CoreCommonUtils.formatAppPin(to.pin, to.app);
        }
        message.state = 1;
        // msg_type is derived last because getMsgType reads the message already filled above.
        message.msg_type = CoreCommonUtils.getMsgType(message);
        return message;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 121423423421341234L;

        @Expose
        @SerializedName("tip")
        public boolean tip = false;

        @Expose
        @SerializedName("kind")
        public int kind;

        @Expose
        @SerializedName("pid")
        public long pid;

        @Expose
        @SerializedName("msgtext")
        public String msgtext;

        @Expose
        @SerializedName("keyWordPrompt")
        public String keyWordPrompt;

    }

}
