/*
 * Outgoing status_sub message carrying a list of uid/app pairs, each a Body; the four-argument
 * constructor sets the header and the list, and toJson serializes through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class status_sub extends BaseMessage {
    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private static final String TAG = status_sub.class.getSimpleName();

    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("uid")
        public String uid;

        @Expose
        @SerializedName("app")
        public String app;

    }

    /**
     * Leaves every field at its default, so body stays null until assigned.
     */
    public status_sub() {
    }

    public status_sub(String msgid, String sender, String sendTime, ArrayList<Body> body) {
        // sendTime fills the fifth BaseMessage slot; no fixed server string or server time is
        // passed here, unlike set_sys_setting.
        super(msgid, sender, 0, null, sendTime, null, null, "status_sub",null);
        this.body = body;
    }

    @Expose
    @SerializedName("body")
    public ArrayList<Body> body;

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }
}
