/*
 * Outgoing waiter_status_switch message whose body holds one int status, serialized with the rest
 * of the message through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class waiter_status_switch  extends BaseMessage {

    public static class Body implements Serializable {
        /**
         * Sent under the one-letter key s, so a reader of the JSON will not see the name status.
         */
        @Expose
        @SerializedName("s")
        public int status;
    }

    @Expose
    @SerializedName("body")
    public Body body;

    public waiter_status_switch(String id, String sender, String app, Body body) {
        super(id, sender, 0, null, app, null, null, "waiter_status_switch",null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

}
