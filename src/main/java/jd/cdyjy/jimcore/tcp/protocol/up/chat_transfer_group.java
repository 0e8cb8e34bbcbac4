/*
 * Builds the "chat_transfer_group" request that moves a customer to another group. The caller
 * supplies a filled Body, and toJson serializes the whole message through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：咚咚客户转移小组
 */
public class chat_transfer_group extends BaseMessage {

    private static final String TAG = transfer_user.class.getSimpleName();

    @Expose
    @SerializedName("body")
    public Body body;

    public chat_transfer_group() {
        super();
    }

    public chat_transfer_group(String msgid, String aid, String from, String to, Body body) {
        // Sends to and toApp as empty strings rather than null, mid as 0, and gid and datetime as
        // null.
        super(msgid, aid, 0L, null, from, "", "", "chat_transfer_group", null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    public static class Body implements Serializable {

        @Expose
        @SerializedName("groupId")
        public String groupId;
        @Expose
        @SerializedName("customer")
        public String customer;
        /**
         * cappId defaults to "im.customer" and wappId to an empty string, while groupId, customer,
         * reason and venderId start null.
         */
        @Expose
        @SerializedName("cappId")
        public String cappId = "im.customer";
        @Expose
        @SerializedName("wappId")
        public String wappId = "";
        @Expose
        @SerializedName("reason")
        public String reason;// 转移理由
        @Expose
        @SerializedName("venderId")
        public String venderId;//分配商ID
    }
}
