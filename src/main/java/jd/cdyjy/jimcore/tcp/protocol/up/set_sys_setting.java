/*
 * Outgoing set_sys_setting message that sends a list of name/val pairs, each a Value, to a fixed
 * server string, stamped with the current server time from ServerTime; toJson serializes it
 * through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.ipc_global.ServerTime;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class set_sys_setting extends BaseMessage {
    private static final long serialVersionUID = 1L;
    private static final String TAG = set_sys_setting.class.getSimpleName();

    public static class Value implements Serializable {
        private static final long serialVersionUID = 1L;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("val")
        public String val;

    }

    /**
     * Leaves body null; only the four-argument constructor fills the header and the list.
     */
    public set_sys_setting() {
    }

    public set_sys_setting(String msgid, String sender, String sendTime, ArrayList<Value> body) {
        // Unlike most messages here, the last argument is ServerTime.getServerTime() rather than
        // null.
        super(msgid, sender, 0, null, sendTime, "chat-server.example", null, "set_sys_setting"
                , ServerTime.getServerTime());
        this.body = body;
    }

    @Expose
    @SerializedName("body")
    public ArrayList<Value> body;

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }


}
