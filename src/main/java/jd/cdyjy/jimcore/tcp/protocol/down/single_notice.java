/*
 * Gson model of a single notice pushed to a user. It holds a creation time, two notice ids, the
 * receiver, title, summary text, type, link url and nType. Several Java names differ from their
 * JSON keys: createTime reads "createdTime", id reads "noticeId" and content reads "summary".
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class single_notice extends BaseMessage {

    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body {
        /**
         * 创建时间
         */
        @Expose
        @SerializedName("createdTime")
        public String createTime;

        /**
         * Id
         */
        @Expose
        @SerializedName("noticeId")
        public String id;

        /**
         * 系统消息id
         */
        @Expose
        @SerializedName("outNoticeId")
        public long outNoticeId;

        /**
         * 接收者
         */
        @Expose
        @SerializedName("receiver")
        public String receiver;

        /**
         * 内容
         */
        @Expose
        @SerializedName("summary")
        public String content;

        /**
         * 标题
         */
        @Expose
        @SerializedName("title")
        public String title;

        /**
         * 类型
         */
        @Expose
        @SerializedName("type")
        public int type;

        /**
         * 网页跳转url
         */
        @Expose
        @SerializedName("url")
        public String url;

        /**
         * nType is a separate int from type; both default to 0 when absent.
         */
        @Expose
        @SerializedName("nType")
        public int nType;

        /**
         * Builds a readable dump of the fields for logging. nType is not included in the output.
         */
        @Override
        public String toString() {
            return "Body [createTime=" + createTime + ", id=" + id + ", outNoticeId=" + outNoticeId + ", receiver="
                    + receiver + ", content=" + content + ", title=" + title + ", type=" + type + ", url=" + url + "]";
        }

    }
}
