/*
 * Gson model of a batch of history messages. body is a JSON array mapped to OldMsgBody items, each
 * with sender, content, creation time, a sender-side flag, kind, channel and duration. startTime
 * and endTime have no @Expose or @SerializedName and carry the @Transient annotation from the
 * project's dblib package; they hold the date range of the history request alongside the parsed
 * items.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.dblib.annotation.Transient;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 历史消息
 * 
 */
@SuppressWarnings("serial")
public class down_transfer_old_msg extends BaseMessage {

    private static final String TAG = down_transfer_old_msg.class.getSimpleName();

    /**
     * 服务端数据
     */
    @Expose
    @SerializedName("body")
    public ArrayList<OldMsgBody> body;

    /**
     * 历史消息开始日期
     *
     */
    @Transient
    public String startTime;

    /**
     * 历史消息结束日期
     */
    @Transient
    public String endTime;


    /**
     * servicesend starts as true, so an item whose JSON omits the key keeps true. kind, channel
     * and duration default to 0 when absent.
     */
    public static class OldMsgBody extends down_base_body {
        /**
         * 消息发送者
         */
        @Expose
        @SerializedName("sender")
        public String sender;

        /**
         * 消息内容
         */
        @Expose
        @SerializedName("content")
        public String content;

        /**
         * 消息发送时间
         */
        @Expose
        @SerializedName("created")
        public String created;

        /**
         * 消息的发送方标志
         */
        @Expose
        @SerializedName("servicesend")
        public boolean servicesend = true;

        /**
         * 消息种类
         */
        @Expose
        @SerializedName("kind")
        public int kind;

        /**
         * 渠道
         */
        @Expose
        @SerializedName("channel")
        public int channel;

        /**
         * 语音、短视频播放时长
         */
        @Expose
        @SerializedName("duration")
        public int duration;

    }
}
