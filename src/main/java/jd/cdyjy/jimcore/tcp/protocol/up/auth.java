/*
 * Builds the TCP login request, a message of type "auth" addressed to the fixed string
 * "im.jd.com", whose body holds device, client and token details. Callers fill a Body and pass it
 * to the four-argument constructor; several Body fields already hold default values. toJson then
 * passes the whole message to the shared JsonUtils serializer.
 */
package jd.cdyjy.jimcore.tcp.protocol.up;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;

/**
 * 描述：TCP登陆请求消息
 */
public class auth extends BaseMessage {

    private static final long serialVersionUID = 1L;
    private static final String TAG = auth.class.getSimpleName();

    @Expose
    @SerializedName("body")
    public Body body;

    /**
     * Leaves body null until someone assigns it.
     */
    public auth() {
        super();
    }

    /**
     * Sets mid to 0 and leaves gid, toApp and datetime null, so only msgid, aid, from and body
     * come from the caller.
     */
    public auth(String msgid, String aid, String from, Body body) {
        super(msgid, aid, 0L, null, from, "im.jd.com", null, "auth", null);
        this.body = body;
    }

    @Override
    public String toJson() {
        return JsonUtils.getInstance().toJson(this);
    }

    /**
     * 登录消息体
     */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        @Expose
        @SerializedName("versionCheck")
        public boolean versionCheck;
        @Expose
        @SerializedName("deviceNumber")
        public String deviceNumber;
        /**
         * Default values like this one stay in place unless the caller overwrites them after new
         * Body().
         */
        @Expose
        @SerializedName("clientVersion")
        public String clientVersion = "4.1";
        /**
         * clientType and clientKind are picked from per-mode arrays indexed by
         * TcpConstant.CORE_MODE, so changing that mode switches both values together.
         */
        @Expose
        @SerializedName("clientType")
        public String clientType = TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE];
        @Expose
        @SerializedName("apnsToken")
        public String apnsToken;
        @Expose
        @SerializedName("clientKind")
        public String clientKind = TcpConstant.KEY_CLIENT_KIND[TcpConstant.CORE_MODE];
        @Expose
        @SerializedName("os")
        public String os = TcpConstant.OS;
        /**
         * netType is sent as "internet" unless changed; clientLocalIp, the tokens and the
         * short-keyed fields start null.
         */
        @Expose
        @SerializedName("netType")
        public String netType = "internet";
        @Expose
        @SerializedName("clientLocalIp")
        public String clientLocalIp;
        @Expose
        @SerializedName("loginToken")
        public String loginToken;// 登录Token
        @Expose
        @SerializedName("ext")
        public String ext;
        @Expose
        @SerializedName("dvc")
        public String dvc;
        @Expose
        @SerializedName("svt")
        public String svt;
        @Expose
        @SerializedName("cr")
        public String cr;
        @Expose
        @SerializedName("presence")
        public String presence;
        @Expose
        @SerializedName("token")
        public String token;
    }

}
