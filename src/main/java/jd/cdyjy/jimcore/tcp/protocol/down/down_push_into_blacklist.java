/*
 * Gson model of a push saying a user was moved into a blacklist. Its body gives the user's pin,
 * app, nickname and a message text.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 将用户拖入黑名单
 */
public class down_push_into_blacklist extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * Body is declared as an inner class rather than a static one, so each instance belongs to an
     * enclosing down_push_into_blacklist.
     */
    public class Body extends down_base_body {
        @Expose
        @SerializedName("pin")
        public String pin;
        @Expose
        @SerializedName("msg")
        public String msg;

        @Expose
        @SerializedName("nickname")
        public String nickname;
        @Expose
        @SerializedName("app")
        public String app;

    }
}
