/*
 * Requests a single sign-on login token exchange. buildUrl points at the fixed login domain, and
 * putUrlSubjoins sends the device number and the caller-set pin. parseData turns the JSON reply
 * into an IepLoginToken held in mIepLogin.
 */
package jd.dd.waiter.http.protocol;

import android.content.Context;

import com.google.gson.Gson;

import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.http.entities.IepLoginToken;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 单点登陆，交换登陆Token
 */
public class TLoginToken extends TUidProtocol {
    public String pin;

    /**
     * Used only to derive the deviceNumber parameter, so it must be non-null when the parameters
     * are built.
     */
    Context mContext;

    public TLoginToken(Context context) {
        mContext = context;
    }

    @Override
    protected void buildUrl(int retryCounter) {
        mUrl = SellerConstant.DOMAIN_LOGIN;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("apiVersion", 1);
        putUrlSubjoin("callback", "");
        putUrlSubjoin("deviceNumber", TelephoneUtils.getUUid(mContext));
        // pin is sent exactly as the caller left it, so it has to be assigned before the request
        // is built.
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("clientType", "android");
    }

    public IepLoginToken mIepLogin;

    @Override
    public void parseData(String body) {
        Gson gson = BaseGson.instance().gson();
        mIepLogin = gson.fromJson(body, IepLoginToken.class);
    }

}
