/*
 * Gson-mapped session log reply; each entry of the JSON body array names sid, appId, venderId,
 * pin, time and one message.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_chat_session_log extends BaseMessage
{
    /**
     * Field is named bodys but reads JSON key body.
     */
    @Expose
    @SerializedName("body")
    public ArrayList<Body> bodys;
    
    public class Body extends down_base_body
    {
        @Expose
        @SerializedName("sid")
        public String sid;
        
        @Expose
        @SerializedName("appId")
        public String appId;
        
        @Expose
        @SerializedName("venderId")
        public String venderId;
        
        @Expose
        @SerializedName("pin")
        public String pin;
        
        @Expose
        @SerializedName("time")
        public String time;
        
        /**
         * JSON key message is read straight into a TbChatMessages row, whose own mapping decides
         * which keys fill it.
         */
        @Expose
        @SerializedName("message")
        public TbChatMessages msg;
    }
}
