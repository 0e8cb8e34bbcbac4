/*
 * Gson model of a message receipt from the server. Its body carries a type string, the message
 * number mid and a datetime string.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 消息回执
 */
public class message_ack extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body {

        @Expose
        @SerializedName("type")
        public String type;

        /**
         * mid is an int here, while the read receipt stores its mid as a long.
         */
        @Expose
        @SerializedName("mid")
        public int mid;

        @Expose
        @SerializedName("datetime")
        public String datetime;
    }
}
