/*
 * Outgoing search request carrying a keyword and a mall id; the constructor fills a Body that is
 * created along with the message, and toJson serializes the message through JsonUtils.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

public class search extends BaseMessage {

    /**
     * Declared non-static, so each Body is tied to an enclosing search instance; the field
     * initializer below is what creates it.
     */
    public class Body implements Serializable{
        @SuppressWarnings("com.google.gson.FieldTypeAdapters")
        @Expose
        @SerializedName("app")
        public String app;

        @SuppressWarnings("com.google.gson.FieldTypeAdapters")
        @Expose
        @SerializedName("keyword")
        public String keyword;

        @SuppressWarnings("com.google.gson.FieldTypeAdapters")
        @Expose
        @SerializedName("mallId")
        public long mallId;
    }

    @Expose
    @SerializedName("body")
    public Body body = new Body();

    public search(String id, String sender, String app, String keyword,long mallId) {
        super(id, sender, 0, null, app, null, null, "search",null);
        body.keyword = keyword;
        body.mallId=mallId;
        // The body's app comes from TcpConstant for the current core mode, not from the app
        // parameter, which only goes to BaseMessage.
        body.app= TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

}
