/*
 * The HTTP request for a login token. The caller sets pin and attaches a callback, and the request
 * goes to the fixed login-token URL carrying pin, app id and client type as URL parameters.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import okhttp3.Callback;

/**
 * Asks for a one-time login token for this pin; the caller's callback reads a LoginTokenResult.
 */
public class TGetLoginToken extends TBaseProtocol {
    public String pin;

    public static class LoginTokenResult {
        /** 1: ok */
        @Expose
        @SerializedName("returnCode")
        public int returnCode;
        @Expose
        @SerializedName("loginToken")
        public String loginToken;
        @Expose
        @SerializedName("errorDescription")
        public String errorDescription;
    }

    public TGetLoginToken() {
        super(true);
        mFixUrl = true;
        mUrl = HttpType.HTTP_TYPE + HttpType.HTTP_LOGIN_TOKEN;
    }

    /**
     * This is an okhttp Callback, so its methods run on the client's worker thread, not on the
     * main thread.
     */
    public void setOnEventInThreadListener(Callback callback) {
        mCallBack = callback;
    }

    public void cancle() {
        cancel();
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("pin", pin);
        // The app id comes from a table indexed by the current core mode, so each mode sends its
        // own id.
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
    }
}
