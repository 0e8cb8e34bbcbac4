/*
 * Gson-mapped reply whose body holds an int code and a list of Mall entries, each giving a
 * venderId and venderName plus its transfer groups.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_get_over_shop_transfer_group extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * Null-safe shortcut: null when body is missing, else body.mall, which may itself be null.
     */
    public List<Mall> getMalls()
    {
        return body != null ? body.mall : null;
    }

    public static class Mall implements Serializable
    {
        @Expose
        @SerializedName("venderId")
        public String venderId;

        @Expose
        @SerializedName("venderName")
        public String venderName;

        /**
         * Reuses down_chat_get_transfer_group.Body for each group.
         */
        @Expose
        @SerializedName("groupInfo")
        public List<down_chat_get_transfer_group.Body> groupInfo;
    }

    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("code")
        public int code;

        @Expose
        @SerializedName("mall")
        public List<Mall> mall;
    }
}
