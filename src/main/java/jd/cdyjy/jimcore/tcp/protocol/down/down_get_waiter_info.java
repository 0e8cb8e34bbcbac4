/*
 * Gson-mapped reply describing a waiter: pin, venderId, an int level and the mall's id, type and
 * name.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_get_waiter_info extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public Body body;

    public static class Body extends down_base_body
    {
        @Expose
        @SerializedName("pin")
        public String pin;

        @Expose
        @SerializedName("venderId")
        public String venderId;

        @Expose
        @SerializedName("level")
        public int level;

        /**
         * mallId is a long while venderId is a string, so the two ids are read in different forms.
         */
        @Expose
        @SerializedName("mallId")
        public long mallId;

        @Expose
        @SerializedName("mallType")
        public int mallType;

        @Expose
        @SerializedName("mallName")
        public String mallName;
    }
}
