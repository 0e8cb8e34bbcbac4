/*
 * Gson-mapped reply listing notice types; its body is a List of Body entries.
 */
package jd.cdyjy.jimcore.tcp.protocol.down;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class down_get_notice_type extends BaseMessage
{
    @Expose
    @SerializedName("body")
    public List<Body> body;

    public static class Body extends down_base_body
    {
        /**
         * Keys are renamed: msgName fills name, subMsgName fills description and source fills
         * type.
         */
        @Expose
        @SerializedName("msgName")
        public String name;

        @Expose
        @SerializedName("subMsgName")
        public String description;

        @Expose
        @SerializedName("source")
        public int type;
    }
}
