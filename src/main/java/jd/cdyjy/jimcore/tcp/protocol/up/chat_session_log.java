/*
 * Builds the "chat_session_log" request for session history. The constructor always creates the
 * body and sets its single lastMsg flag from the caller's argument.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：获取会话历史记录
 */
public class chat_session_log extends BaseMessage {

    @Expose
    @SerializedName("body")
    public Body body;

    public chat_session_log() {
        super();
    }

    public chat_session_log(String msgid, String aid, String from, boolean hasLastMsg) {
        super(msgid, aid, 0L, null, from, null, null, "chat_session_log", null);
        body = new Body();
        body.lastMsg = hasLastMsg;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    /**
     * Body is an inner (non-static) class, so it can only be created from a chat_session_log
     * instance, which is how the constructor creates it.
     */
    public class Body implements Serializable {
        @Expose
        @SerializedName("lastMsg")
        public boolean lastMsg;
    }
}
