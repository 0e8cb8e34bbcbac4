/*
 * Outgoing remove_from_blacklist message: the caller fills a Body with the pin and nickname of the
 * contact, the constructor attaches it, and toJson serializes the whole object through the shared
 * JsonUtils instance.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class remove_from_blacklist extends BaseMessage {

    public static class Body implements Serializable {
        @SuppressWarnings("com.google.gson.FieldTypeAdapters")
        @Expose
        @SerializedName("pin")
        public String pin;

        @Expose
        @SerializedName("nickname")
        public String nickname;
    }

    @Expose
    @SerializedName("body")
    public Body body;

    public remove_from_blacklist(String msgid, String sender, String app, Body body) {
        super(msgid, sender, 0, null, app, null, null, "remove_from_blacklist",null);

        // The caller's Body is stored by reference, so changing it before toJson changes what is
        // sent.
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

}
