/*
 * Gson model of a read receipt. Its body names the object whose messages were read (gid) and the
 * number of the read message (mid).
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_message_read_receipt extends BaseMessage {
    private static final String TAG = down_message_read_receipt.class.getSimpleName();
    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * mid is a single long here, while the read notification carries a list of Integer numbers.
     */
    public static class Body extends down_base_body {
        /** 消息已读的对象 */
        @Expose
        @SerializedName("gid")
        public String gid;

        /** 已读消息的标号 */
        @Expose
        @SerializedName("mid")
        public long mid;
    }
}
