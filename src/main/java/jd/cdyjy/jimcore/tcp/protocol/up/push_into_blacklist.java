/*
 * Builds the "push_into_blacklist" request, which adds one user, identified by the pin and
 * nickname in the body, to the blacklist.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class push_into_blacklist extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * The caller's Body is stored by reference; nothing checks it for null.
     */
    public push_into_blacklist(String id, String aid, String from, Body body) {
        super(id, aid, 0L, null, from, null, null, "push_into_blacklist", null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    public static class Body implements Serializable {
        @Expose
        @SerializedName("pin")
        public String pin;// 用户pin
        /**
         * app defaults to the client app chosen by TcpConstant.CORE_MODE. A caller naming a user
         * of a different app has to overwrite it.
         */
        @Expose
        @SerializedName("app")
        public String app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
        @Expose
        @SerializedName("nickname")
        public String nickname;
    }
}
