/*
 * Outgoing staff_message whose body is a TbChatMessages row; unlike most messages here, the
 * constructor passes the sync flag, group number, receiver, metadata and uid straight through to
 * BaseMessage, and toJson serializes via JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class staff_message extends BaseMessage {
    public staff_message() {
    }

    public staff_message(String msgid,
                         String sender, long isSync, String groupNumber, String sendTime, String receiver, String metadata, int status,
                         TbChatMessages body, String uid) {
        super(msgid, sender, isSync, groupNumber, sendTime, receiver, metadata, "staff_message",uid);
        this.body = body;
        this.status = status;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    @Expose
    @SerializedName("body")
    public TbChatMessages body;

    public int status;

}
