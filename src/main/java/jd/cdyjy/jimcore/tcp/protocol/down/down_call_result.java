/*
 * Gson-mapped call reply; isSuccess and getMsg read its body and treat a missing body as failure.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_call_result extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;
    
    /**
     * True only when body exists and statusCode is 0; a JSON reply without statusCode also leaves
     * it at 0 and counts as success.
     */
    public boolean isSuccess()
    {
        if (body != null && body.statusCode == 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Joins called and statusName with a newline, e.g. called A and statusName busy give A, a line
     * break, then busy; a null field prints as the text null.
     */
    public String getMsg()
    {
        String msg = "";
        
        if (body != null)
        {
            msg += body.called;
            msg += "\n";
            msg += body.statusName;
        }
        
        // A present body always adds the newline, so this fallback text is used only when body is
        // null.
        if (TextUtils.isEmpty(msg)) msg = "呼叫失败";
        return msg;
    }
    

    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("messageId")
        public String messageId;
        
        @Expose
        @SerializedName("statusCode")
        public int statusCode;
        
        @Expose
        @SerializedName("statusName")
        public String statusName;
        
        @Expose
        @SerializedName("caller")
        public String caller;
        
        @Expose
        @SerializedName("called")
        public String called;

        @Expose
        @SerializedName("callStatus")
        public String callStatus;
    }
}
