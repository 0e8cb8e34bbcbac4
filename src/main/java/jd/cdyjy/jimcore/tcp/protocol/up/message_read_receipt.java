/*
 * Builds a read receipt: the caller picks the recipient and target app, and the body gives a group
 * id and the highest read message id. The type sent is "msg_receive_ack", the same type as the
 * msg_receive_ack message, but here the body is a single object rather than a list.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：已读回执
 */

public class message_read_receipt extends BaseMessage {

    private static final long serialVersionUID = 1L;
    private static final String TAG = message_read_receipt.class.getSimpleName();

    @Expose
    @SerializedName("body")
    public Body body;

    public message_read_receipt() {
        super();
    }

    public message_read_receipt(String msgid, String aid, String from, String to,
                                String toApp, Body body) {
        // The envelope's mid stays 0; the read position travels only in body.mid.
        super(msgid, aid, 0L, null, from, to, toApp, "msg_receive_ack", null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    /**
     * 已读回执消息体
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("gid")
        public String gid;

        /**
         * 最大的已读id
         */
        @Expose
        @SerializedName("mid")
        public long mid;

    }


}
