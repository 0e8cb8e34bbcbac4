/*
 * Gson model of a message from the unified message center. It carries a title, content, click url,
 * receiver, time, business id, an extension string, type and source. createTime reads the "time"
 * key and id reads "buzId".
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 统一消息中心信息
 */
public class unified_notice_message extends BaseMessage {

    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body {
        /**
         * 标题
         */
        @Expose
        @SerializedName("title")
        public String title;

        /**
         * 内容
         */
        @Expose
        @SerializedName("content")
        public String content;

        /**
         * 消息点击跳转Url
         */
        @Expose
        @SerializedName("url")
        public String url;

        /**
         * 消息接受者
         */
        @Expose
        @SerializedName("receiver")
        public String receiver;

        /**
         * 消息时间
         */
        @Expose
        @SerializedName("time")
        public String createTime;


        /**
         * 消息ID
         */
        @Expose
        @SerializedName("buzId")
        public String id;

        /**
         * 消息扩展字段
         */
        @Expose
        @SerializedName("extend")
        public String extend;

        /**
         * type and source are ints that default to 0 when the JSON omits them. extend arrives as a
         * raw string and is not parsed here.
         */
        @Expose
        @SerializedName("type")
        public int type;

        /**
         * 消息来源
         */
        @Expose
        @SerializedName("source")
        public int source;


    }
}
