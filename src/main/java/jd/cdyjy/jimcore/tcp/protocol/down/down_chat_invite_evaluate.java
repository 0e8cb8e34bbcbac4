/*
 * Gson-mapped result of an evaluation invite; its body echoes appId and customer and reports a
 * code and msg.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 邀请评价 返回结果
 */
public class down_chat_invite_evaluate extends BaseMessage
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
         * Kept as a string, so compare it as text, not as a number.
         */
        @Expose
        @SerializedName("code")
        public String code;
        
        @Expose
        @SerializedName("msg")
        public String msg;
    }
}
