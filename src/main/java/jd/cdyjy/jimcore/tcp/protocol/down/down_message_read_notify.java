/*
 * Gson model of a read notification. Its body carries the message kind, an id, the client type on
 * which messages were read, the list of read message numbers and a group marker.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_message_read_notify extends BaseMessage {
    /** 消息体 */
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body {
        // 消息类型
        @Expose
        @SerializedName("kind")
        public String kind;
        /**
         * id comes from the body's own "id" key and is separate from the id on the BaseMessage
         * header.
         */
        @Expose
        @SerializedName("id")
        public String id;
        // 标明消息在哪个终端被已读
        @Expose
        @SerializedName("clientType")
        public String clientType;
        // mids为已读消息标号
        @Expose
        @SerializedName("mids")
        public ArrayList<Integer> mids;
        /** 群标示 */
        @Expose
        @SerializedName("groupKind")
        public String groupKind;
    }
}
