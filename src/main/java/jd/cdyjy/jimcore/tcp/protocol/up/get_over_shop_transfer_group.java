/*
 * Builds the "get_over_shop_transfer_group" request, whose body type is fixed to "5" and whose
 * content stays null.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class get_over_shop_transfer_group extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    public get_over_shop_transfer_group() {
        super();
    }

    public get_over_shop_transfer_group(String msgid, String aid, String from) {
        // Sends to and toApp as empty strings and mid as 0. The no-arg constructor leaves body
        // null, so only this constructor fills in type.
        super(msgid, aid, 0L, null, from, "", "", "get_over_shop_transfer_group", null);
        this.body = new Body();
        body.type = "5";
    }

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("content")
        public String content;
    }
}
