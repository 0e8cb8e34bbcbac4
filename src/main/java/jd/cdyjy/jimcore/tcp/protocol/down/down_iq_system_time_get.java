/*
 * Gson-mapped system time reply; the time arrives as a string in body.datetime, apart from the
 * base message's own datetime.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_iq_system_time_get extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("datetime")
        public String datetime;
    }
}
