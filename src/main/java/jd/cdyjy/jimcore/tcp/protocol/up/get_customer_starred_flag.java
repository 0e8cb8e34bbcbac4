/*
 * Builds the "get_customer_starred_flag" request, which sends a list of users and asks the server
 * for their starred state.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 请求服务器收藏状态
 */
public class get_customer_starred_flag extends BaseMessage {
    /**
     * Unlike in get_card, body is private here, so only the constructor sets it.
     */
    @Expose
    @SerializedName("body")
    private ArrayList<Body> body;

    public get_customer_starred_flag(String msgid, String aid, String from, ArrayList<Body> users) {
        super(msgid, aid, 0L, null, from, null, null, "get_customer_starred_flag", null);
        this.body = users;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    public static class Body implements Serializable {
        @Expose
        @SerializedName("pin")
        public String pin;
        /**
         * The Java field is named app but is serialized under the key "appId".
         */
        @Expose
        @SerializedName("appId")
        public String app;
    }
}
