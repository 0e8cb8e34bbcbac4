/*
 * Builds the "chat_get_transfer_group" request, whose body names a customer and an application id.
 * The message sets mid to 0 and leaves gid, to, toApp and datetime null.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class chat_get_transfer_group extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    public chat_get_transfer_group() {
        super();
    }

    public chat_get_transfer_group(String msgid, String aid, String from, Body body) {
        super(msgid, aid, 0L, null, from, null, null, "chat_get_transfer_group", null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    /**
     * Both fields start null, so the caller sets them before toJson serializes the message.
     */
    public static class Body implements Serializable {
        @Expose
        @SerializedName("customer")
        public String customer;
        @Expose
        @SerializedName("cappId")
        public String cappId;
    }
}
