/*
 * Gson-mapped push message whose body uses short JSON keys that the annotations map onto longer
 * field names.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class broadcast extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body implements Serializable
    {
        public int status;
        
        @Expose
        @SerializedName("app")
        public String app;

        @Expose
        @SerializedName("ct")
        public int ct;

        /**
         * JSON key cpre fills customerStatus, wpre fills waiterStatus, uid fills pin and ap fills
         * pcIn; renaming a field does not change its key.
         */
        @Expose
        @SerializedName("cpre")
        public String customerStatus;
        
        @Expose
        @SerializedName("ec")
        public int ec;
        
        @Expose
        @SerializedName("inf")
        public String inf;
        
        @Expose
        @SerializedName("uid")
        public String pin;
        
        @Expose
        @SerializedName("ap")
        public String pcIn;
        
        @Expose
        @SerializedName("type")
        public int type;
        
        @Expose
        @SerializedName("wpre")
        public int waiterStatus;
    }
}
