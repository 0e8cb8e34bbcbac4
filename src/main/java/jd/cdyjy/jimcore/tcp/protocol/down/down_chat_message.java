/*
 * Incoming chat packet whose JSON body is read straight into a TbChatMessages row;
 * fillTbChatMessage then completes that row from the packet header and the local user's pin.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;

public class down_chat_message extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public TbChatMessages body;

    /**
     * Works on the packet argument, not on this; casts it and fills its body in place, returning
     * that same object. Needs non-null body, from, to, to pin and MyInfo.mMy.
     */
    public TbChatMessages fillTbChatMessage(BaseMessage packet)
    {
        down_chat_message p = (down_chat_message) packet;

        TbChatMessages msg = p.body;

        // 设置消息ID
        if (TextUtils.isEmpty(packet.id))
        {
            msg.msgid = MessageFactory.createMsgId();
        }
        else
        {
            msg.msgid = packet.id;
        }

        // 设置时间
        msg.datetime = packet.datetime;
        msg.mid = packet.mid;

        // 设置from,to
        msg.from2 = packet.from.pin;
        msg.to2 = packet.to.pin;

        // 设置方向
        msg.direction = 2;

        // 设置app,app_pin
        if (msg.to2.equalsIgnoreCase(MyInfo.mMy.pin))
        {
            // Message addressed to the local user (case-insensitive pin match), so the peer is the
            // sender: from u1 to me takes u1's app and app_pin.
            msg.app = packet.from.app;
            msg.app_pin = CoreCommonUtils.formatAppPin(packet.from.pin, packet.from.app);
        }
        else
        {
            // Otherwise the local user is the sender, so the peer is the recipient.
            msg.app = packet.to.app;
            msg.app_pin = CoreCommonUtils.formatAppPin(packet.to.pin, packet.to.app);
        }

        // 设置状态
        msg.state = 1;

        // 设置消息类型
        msg.msg_type = CoreCommonUtils.getMsgType(msg);

        return msg;
    }

}
