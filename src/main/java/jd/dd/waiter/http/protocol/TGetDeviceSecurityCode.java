/*
 * Requests an SMS verification code for a device check. putUrlSubjoins sends the caller-set pin,
 * phone and vid along with request, app, product and device identifiers. parseExceptVariablesData
 * deserializes the whole response into mResult. responseSuccess, getMessage, getEffectiveTime and
 * getSN then read from that result. The public fields must be set before the URL parameters are
 * built, and the getters return server values only after a response has been parsed.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.http.entities.IeqDeviceSecurity;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.util.BaseGson;

public class TGetDeviceSecurityCode extends TUidProtocol {
    /**
     * Null until a response parses. A JsonSyntaxException is only printed and leaves it at its
     * previous value, which is why every reader checks it for null first.
     */
    IeqDeviceSecurity mResult;
    public String pin = "";
    public String phone = "";
    public String vid = "";

    @Override
    protected void buildUrl(int idx) {
        mUrl = HttpType.HTTP_TYPE + "app.service.example/appDeviceCheck/sendSmsVerificationCode.do";
    }


    @Override
    public void putUrlSubjoins() {
        // A new message id is created on every build, so each request carries a distinct
        // requestId.
        putUrlSubjoin("requestId", MessageFactory.createMsgId());
        putUrlSubjoin("apiVersion", "1");
        putUrlSubjoin("pin", this.pin);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("productId", TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientVersion", "4.1");
        putUrlSubjoin("deviceNumber", TelephoneUtils.getUUid(App.getAppContext()));

        putUrlSubjoin("phoneNumber", this.phone);
        putUrlSubjoin("vid", this.vid);
    }

    @Override
    public boolean responseSuccess() {
        if (mResult != null) {
            // Success depends on this exact return code in the parsed result, not on the base
            // protocol's code field.
            if (mResult.returnCode == 221000) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parseExceptVariablesData(String responseContent) {
        try {
            mResult = BaseGson.instance().gson().fromJson(responseContent, IeqDeviceSecurity.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public String getMessage() {
        String ret = "";
        if (mResult != null) {
            ret = mResult.returnDescription;
        }
        // Falls back to the localized network-failure text when there is no result or when its
        // description is null or empty.
        if (TextUtils.isEmpty(ret)) {
            ret = App.string(R.string.net_failed);
        }

        return ret;
    }

    public int getEffectiveTime() {
        int ret = 0;
        if (mResult != null) {
            ret = mResult.getEffectiveTime();
        }

        // Clamps the value to at least 60. For example, a result of 30 and a missing result (0)
        // both give 60, while 120 stays 120.
        if (ret < 60) {
            ret = 60;
        }

        return ret;
    }

    public String getSN() {
        String ret = "";
        if (mResult != null) {
            ret = mResult.sn;
        }

        // Can still return null when a parsed result has no sn.
        return ret;
    }
}
