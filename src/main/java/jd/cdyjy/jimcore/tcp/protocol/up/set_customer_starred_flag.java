/*
 * Outgoing set_customer_starred_flag message for a customer's star flag; the caller supplies a
 * filled Body and toJson serializes it with JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class set_customer_starred_flag extends BaseMessage {

    public set_customer_starred_flag(String sender, String recipient, String to,
                                     Body user) {
        super(sender, recipient, 0, null, to, null, null, "set_customer_starred_flag",null);
        this.body = user;
    }

    public static class Body implements Serializable {
        // 客户的pin
        @Expose
        @SerializedName("pin")
        public String pin;
        /**
         * The Java field app is sent under the JSON key appId.
         */
        @Expose
        @SerializedName("appId")
        public String app;
        // 加星或取消加星
        @Expose
        @SerializedName("status")
        public int status;


    }

    /**
     * Private with no accessor, so it is set only through the constructor; Gson still reads it
     * reflectively when serializing.
     */
    @Expose
    @SerializedName("body")
    private Body body;

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }
}
