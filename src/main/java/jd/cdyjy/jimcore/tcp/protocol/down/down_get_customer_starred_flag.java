/*
 * Gson-mapped reply listing one Flag per entry, each pairing a pin and appId with an int status.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_get_customer_starred_flag extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public ArrayList<Flag> body;
    
    public static class Flag extends down_base_body
    {
        /**
         * Stays 0 when the JSON omits status.
         */
        @Expose
        @SerializedName("status")
        public int status;
        
        @Expose
        @SerializedName("pin")
        public String pin;
        
        @Expose
        @SerializedName("appId")
        public String appId;
    }
}
