/*
 * Builds the "get_sys_setting" request, which asks for one system setting named in the body's only
 * field. Serialization comes from BaseMessage.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：拉取系统设定
 */
public class get_sys_setting extends BaseMessage {

    @Expose
    @SerializedName("body")
    public Body body;

    public get_sys_setting(String msgid, String aid, String from, String name) {
        super(msgid, aid, 0L, null, from, null, null, "get_sys_setting", null);
        this.body = new Body(name);
    }

    public static class Body implements Serializable {
        @Expose
        @SerializedName("name")
        public String name;

        /**
         * Stores the name as given. The constructor always creates a body, even when the name is
         * null.
         */
        public Body(String name) {
            this.name = name;
        }
    }

}
