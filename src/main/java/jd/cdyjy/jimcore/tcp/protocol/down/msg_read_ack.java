/*
 * Read acknowledgement that Gson can fill from JSON and that the five-argument constructor can
 * build for sending; toJson then serializes it through JsonUtils. body lists one BodyRead per read
 * message, identified by mid, sender and app.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import android.annotation.SuppressLint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 消息已读回执
 */
@SuppressWarnings(value = { "serial", })
public class msg_read_ack extends BaseMessage {

    @Expose
    @SerializedName("body")
    public ArrayList<BodyRead> body;

    public msg_read_ack() {
    }

    public msg_read_ack(String msgid, String aid, String from, ArrayList<BodyRead> body, String datetime) {
        // Passes 0L and three nulls to BaseMessage for the header slots this packet leaves unset,
        // and passes the literal "msg_read_ack" as another argument.
        super(msgid, aid, 0L, null, from, null, null, "msg_read_ack", datetime);
        this.body = body;
    }

    @Override
    @SuppressLint("NewApi")
    public String toJson() {
        // Serializes the whole object, body included, with the shared JsonUtils instance rather
        // than the inherited implementation.
        return JsonUtils.getInstance().toJson(this);
    }

    public static class BodyRead extends down_base_body {
        /**
         * 消息id标号
         */
        @Expose
        @SerializedName("mid")
        public long mid;
        /**
         * 消息发送者
         */
        @Expose
        @SerializedName("sender")
        public String sender;

        @Expose
        @SerializedName("app")
        public String app;
    }
}
