/*
 * Outgoing status message carrying a list of pin/app pairs; the list is kept as mBody, sent under
 * the key body, and serialized through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class status extends BaseMessage {

    public static class Body implements Serializable {

        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("pin")
        public String pin;

        @Expose
        @SerializedName("app")
        public String app;
    }

    public status(String id, String sender, String to, ArrayList<Body> body) {
        super(id, sender, 0, null, to, null, null, "status",null);
        // The list is stored by reference; a null list leaves mBody null.
        mBody = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    @Expose
    @SerializedName("body")
    public ArrayList<Body> mBody;

}
