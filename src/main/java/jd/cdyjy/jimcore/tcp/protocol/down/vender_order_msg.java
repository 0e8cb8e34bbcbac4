/*
 * Gson model of a pushed order notice for a vendor. It holds vendor and order ids, content, send
 * and receive times, the receiving pin, an extension id and the order state. receiver reads the
 * "pin" key, sendTime reads "time", receiveTime reads "revTime" and id reads "message_id".
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 订单信息的推送
 */
public class vender_order_msg extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * venderid and orderId are longs, so ids beyond int range parse without loss; an absent key
     * leaves 0.
     */
    public static class Body extends down_base_body {

        /**
         * 商家id
         */
        @Expose
        @SerializedName("venderid")
        public long venderid;

        /**
         * 订单id
         */
        @Expose
        @SerializedName("orderId")
        public long orderId;

        /**
         * 订单信息内容
         */
        @Expose
        @SerializedName("content")
        public String content;

        /**
         * 消息发送时间
         */
        @Expose
        @SerializedName("time")
        public String sendTime;

        /**
         * 消息接收时间
         */
        @Expose
        @SerializedName("revTime")
        public String receiveTime;

        /**
         * 消息接受者
         */
        @Expose
        @SerializedName("pin")
        public String receiver;

        /**
         * 订单扩展id
         */
        @Expose
        @SerializedName("message_id")
        public String id;

        /**
         * 本消息推送的订单状态
         */
        @Expose
        @SerializedName("type")
        public int type;
    }
}
