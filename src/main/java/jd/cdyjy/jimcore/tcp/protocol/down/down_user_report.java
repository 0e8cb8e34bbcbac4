/*
 * Gson model of the reply to a user report, holding a result code and a message text.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_user_report extends BaseMessage {
    
    @Expose
    @SerializedName("body")
    public Body body;
    
    public static class Body extends down_base_body {
        
        @Expose
        @SerializedName("code")
        public int code;
        
        @Expose
        @SerializedName("msg")
        public String msg;
    }
    
    /**
     * Returns the message text, or an empty string when body is null. body.msg itself can still be
     * null if the key was absent.
     */
    public String getMsg() {
        return body != null ? body.msg : "";
    }
    
}
