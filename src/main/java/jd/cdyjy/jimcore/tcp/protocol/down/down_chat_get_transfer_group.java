/*
 * Gson-mapped reply whose JSON body array becomes a list of Body groups, each with id, name,
 * status, appId, opening and closing times and two tip texts.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_chat_get_transfer_group extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public ArrayList<Body> body;

    /**
     * Also the element type of down_get_over_shop_transfer_group.Mall.groupInfo, so changing these
     * fields changes that reply too.
     */
    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("id")
        public int id;

        @Expose
        @SerializedName("name")
        public String name;

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("appId")
        public String appId;

        /**
         * Opening and closing times stay strings as sent; nothing here parses them.
         */
        @Expose
        @SerializedName("openTime")
        public String openTime;

        @Expose
        @SerializedName("closeTime")
        public String closeTime;

        @Expose
        @SerializedName("serviceTip")
        public String serviceTip;

        @Expose
        @SerializedName("offlineTip")
        public String offlineTip;
    }
}
