/*
 * Builds the "get_new_notice_type" request, whose body carries only the caller's data version
 * string. toJson is not overridden, so serialization comes from BaseMessage.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：拉取系统消息的类型列表的最新版本
 */
public class get_new_notice_type extends BaseMessage {
    @Expose
    @SerializedName("body")
    public Body body;

    public get_new_notice_type(String msgid, String aid, String from, String version) {
        super(msgid, aid, 0L, null, from, null, null, "get_new_notice_type", null);
        this.body = new Body(version);
    }

    public static class Body implements Serializable {
        @Expose
        @SerializedName("dataVersion")
        public String dataVersion;

        /**
         * dataVersion is stored as given. A null version still produces a body, with a null field.
         */
        public Body(String dataVersion) {
            this.dataVersion = dataVersion;
        }
    }
}
