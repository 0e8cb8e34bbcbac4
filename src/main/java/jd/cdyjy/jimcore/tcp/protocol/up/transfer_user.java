/*
 * Outgoing message of type chat_transfer_partern carrying a customer, a waiter and a reason; the
 * caller builds the Body and toJson serializes the whole message through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class transfer_user extends BaseMessage {
    private static final String TAG = transfer_user.class.getSimpleName();

    public transfer_user() {
    }

    public transfer_user(String msgid, String sendTime, String sender, String receiver,
                         Body body) {
        // The type string sent is chat_transfer_partern, not the class name; sendTime fills the
        // second BaseMessage slot and sender the fifth.
        super(msgid, sendTime, 0, null, sender, "", "", "chat_transfer_partern",null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    public static class Body implements Serializable {
        @Expose
        @SerializedName("cappId")
        public String cappId = "im.customer";

        @SuppressWarnings("com.google.gson.FieldTypeAdapters")
        @Expose
        @SerializedName("waiter")
        public String waiter;

        @SuppressWarnings("com.google.gson.FieldTypeAdapters")
        @Expose
        @SerializedName("customer")
        public String customer;

        @SuppressWarnings("com.google.gson.FieldTypeAdapters")
        @Expose
        @SerializedName("reason")
        public String reason;

    }

    @Expose
    @SerializedName("body")
    public Body body;

}
