/*
 * Gson-mapped transfer result whose body echoes appId and customer and gives a code and msg as
 * strings.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_chat_transfer_result extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;
    
    public class Body extends down_base_body
    {
        @Expose
        @SerializedName("appId")
        public String appId;
        
        @Expose
        @SerializedName("customer")
        public String customer;
        
        /**
         * Kept as a string, not a number.
         */
        @Expose
        @SerializedName("code")
        public String code;
        
        @Expose
        @SerializedName("msg")
        public String msg;
    }
}
