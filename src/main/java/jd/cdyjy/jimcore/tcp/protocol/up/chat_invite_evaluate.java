/*
 * Builds the "chat_invite_evaluate" request, which carries a message text, a customer and an
 * application id in its body and is serialized whole through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class chat_invite_evaluate extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    public chat_invite_evaluate() {
        super();
    }

    public chat_invite_evaluate(String msgid, String aid, String from, Body body) {
        super(msgid, aid, 0L, null, from, null, null, "chat_invite_evaluate", null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    /**
     * All three fields start null. The key here is "appId", while chat_get_transfer_group uses
     * "cappId" for its application id.
     */
    public static class Body implements Serializable {
        @Expose
        @SerializedName("msg")
        public String msg;

        @Expose
        @SerializedName("customer")
        public String customer;

        @Expose
        @SerializedName("appId")
        public String appId;
    }
}
