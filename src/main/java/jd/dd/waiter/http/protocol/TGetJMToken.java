/*
 * Requests a redirect URL for the shop home page. The request identifies the user from MyInfo.mMy
 * and the device. parseData builds an IeqJMToken from the response data plus the base protocol's
 * code and msg. getRedirectURL returns that data only when the code is 1.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.http.entities.IeqJMToken;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.util.BaseGson;

public class TGetJMToken extends TUidProtocol {
    IeqJMToken mResult;

    @Override
    protected void buildUrl(int idx) {
        mUrl = HttpType.HTTP_TYPE + "app.service.example/shopHomePage/get.do";
    }


    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("pin", MyInfo.mMy.pinOrigailly);
        putUrlSubjoin("aid", MyInfo.mMy.aid);
        putUrlSubjoin("apiVersion", "1");
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("productId", TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientVersion", "4.1");
        putUrlSubjoin("deviceNumber", TelephoneUtils.getUUid(App.getAppContext()));

    }

    @Override
    public void parseData(String responseContent) {
        // The code and description come from the base protocol's already-parsed code and msg
        // fields, not from the data string.
        mResult = new IeqJMToken();
        // The data payload is read as a single JSON string value.
        mResult.data = BaseGson.instance().gson().fromJson(responseContent, String.class);
        mResult.returnCode = code;
        mResult.returnDescription = msg;
    }

    public String getMessage() {
        String ret = "";
        if (mResult != null) {
            ret = mResult.returnDescription;
        }
        if (TextUtils.isEmpty(ret)) {
            ret = App.string(R.string.net_failed);
        }

        return ret;
    }

    public String getRedirectURL() {
        String ret = "";
        if (mResult != null) {
            // Any other code, or a missing result, gives an empty string.
            if(mResult.returnCode == 1){
                ret = mResult.data;
            }
        }
        return ret;
    }
}
