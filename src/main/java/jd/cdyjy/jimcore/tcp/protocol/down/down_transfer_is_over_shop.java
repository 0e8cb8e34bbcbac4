/*
 * Gson model telling whether cross-shop consultation is supported. isOverShopSupport turns
 * body.overShop into a boolean.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 是否支持跨店铺咨询服务
 * 
 */
public class down_transfer_is_over_shop extends BaseMessage {
    /**
     * 服务端数据
     */
    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * 是否支持跨店铺
     * @return true/false
     */
    public boolean isOverShopSupport() {
        // Only the value 1 counts as support. A null body, or any other value (including the
        // default 0 of an absent key), gives false.
        return body != null && body.overShop == 1;
    }

    public static class Body extends down_base_body {

        /**
         * 1=支持，其他=不支持
         */

        @Expose
        @SerializedName("overShop")
        public int overShop;
    }
}
