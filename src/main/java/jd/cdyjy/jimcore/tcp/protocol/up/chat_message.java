/*
 * Wraps a stored chat row (TbChatMessages) as the body of an outgoing "chat_message" request. The
 * caller supplies every addressing field, including mid, gid and datetime.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：TCP发送消息请求
 */

public class chat_message extends BaseMessage {

    @Expose
    @SerializedName("body")
    public TbChatMessages body;

    public int status;

    public chat_message() {
    }

    public chat_message(String msgid, String aid, long mid, String gid, String from, String to, String toApp,
                        int status, TbChatMessages body, String datetime) {
        super(msgid, aid, mid, gid, from, to, toApp, "chat_message", datetime);
        this.body = body;
        this.status = status;
    }

    @Override
    public String toJson() {
        String json = null;
        // If serialization throws, the exception is caught and json stays null, so callers receive
        // null instead of an exception.
        try {
            json = JsonUtils.getInstance().toJson(this);
        } catch (Exception e) {
        }
        return json;
    }
}
