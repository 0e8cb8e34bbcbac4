/*
 * Requests a string value and wraps the reply in an IeqJMToken. parseData decodes the data as a
 * JSON string and copies the inherited code and msg into the wrapper, so those fields must already
 * be set when it runs. getMessage and getRedirectURL then read that wrapper.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.http.entities.IeqJMToken;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.util.BaseGson;

/**
 * 获取优惠券token
 */
public class TGetCouponToken extends TUidProtocol {

    /**
     * Package-private and null until parseData runs; both getters treat null as failure.
     */
    IeqJMToken mResult;

    @Override
    protected void buildUrl(int retry) {
        mUrl = HttpType.HTTP_TYPE + "service.example/bargainingPage/get.do";
    }

    @Override
    public void putUrlSubjoins() {
        // The pin comes from getUidOriginally rather than getUid.
        putUrlSubjoin("pin", AppConfig.getInst().getUidOriginally());
        putUrlSubjoin("aid", AppConfig.getInst().getAid());

        putUrlSubjoin("apiVersion", "1");
        putUrlSubjoin("appId",  TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("productId", TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientVersion", "4.1");
        putUrlSubjoin("deviceNumber", TelephoneUtils.getUUid(App.getAppContext()));
    }

    @Override
    public void parseData(String data) {
        mResult = new IeqJMToken();
        // Gson decodes the data as a JSON string, so a quoted value such as "\"abc\"" becomes abc.
        mResult.data = BaseGson.instance().gson().fromJson(data, String.class);
        // code and msg are copied as they stand at the moment parseData is called.
        mResult.returnCode = code;
        mResult.returnDescription = msg;
    }

    @Override
    public void parseExceptVariablesData(String responseContent){
        super.parseExceptVariablesData(responseContent);
    }

    public String getMessage() {
        // When there is no result or its description is empty, this falls back to the
        // network-failure text.
        String result = "";
        if (mResult != null) {
            result = mResult.returnDescription;
        }
        if (TextUtils.isEmpty(result)) {
            result = App.string(R.string.net_failed);
        }
        return result;
    }

    public String getRedirectURL() {
        String url = "";
        // Returns the data only when returnCode is 1, and an empty string otherwise. With code 1,
        // it returns null if the body decoded to null.
        if (mResult != null && mResult.returnCode == 1) {
            url = mResult.data;
        }
        return url;
    }
}
