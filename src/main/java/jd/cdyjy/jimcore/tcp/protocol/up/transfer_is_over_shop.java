/*
 * Outgoing transfer_is_over_shop message whose body names a single waiter; serialization uses the
 * inherited toJson.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class transfer_is_over_shop extends BaseMessage {
    public transfer_is_over_shop() {
    }

    public transfer_is_over_shop(String msgid, String sender, String waiter) {
        // waiter is passed to BaseMessage as well as copied into the body, and empty strings, not
        // null, fill the next two slots.
        super(msgid, sender, 0, null, waiter, "", "", "transfer_is_over_shop",null);
        Body tmp = new Body();
        tmp.waiter = waiter;
        body = tmp;
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("waiter")
        public String waiter;

    }

    @Expose
    @SerializedName("body")
    public Body body;
}
