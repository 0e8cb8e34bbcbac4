/*
 * Gson-mapped reply whose body holds a single token string; body stays null if the JSON omits it.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_get_shop_token extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("token")
        public String token;
    }
}
