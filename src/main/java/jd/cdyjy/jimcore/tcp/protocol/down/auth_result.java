/*
 * Gson-mapped reply whose JSON body object fills a Body of seven string fields: a code, a
 * datetime, jssHost with its jssAccessKey and jssSecretKey, and the waiter level and type.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class auth_result extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body implements Serializable
    {
        /**
         * Kept as the raw string from the JSON; nothing in this class parses or checks it.
         */
        @Expose
        @SerializedName("code")
        public String code;

        @Expose
        @SerializedName("datetime")
        public String datetime;

        @Expose
        @SerializedName("jssAccessKey")
        public String jssAccessKey;

        @Expose
        @SerializedName("jssHost")
        public String jssHost;

        @Expose
        @SerializedName("jssSecretKey")
        public String jssSecretKey;
        
        @Expose
        @SerializedName("waiterLevel")
        public String waiterLevel;
        
        @Expose
        @SerializedName("waiterType")
        public String waiterType;
    }
}
