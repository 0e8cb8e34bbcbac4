/*
 * Builds the "get_card" request for user cards. The body is a list of pin/app pairs, one per user,
 * taken from the caller as given.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：客户端发起请求获取用户名片
 */
public class get_card extends BaseMessage {
    @Expose
    @SerializedName("body")
    public ArrayList<Body> body;

    /**
     * The list is stored by reference, so any change made to it before toJson runs appears in the
     * serialized message.
     */
    public get_card(String msgid, String aid, String from, ArrayList<Body> users) {
        super(msgid, aid, 0L, null, from, null, null, "get_card", null);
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
        @Expose
        @SerializedName("app")
        public String app;
    }
}
