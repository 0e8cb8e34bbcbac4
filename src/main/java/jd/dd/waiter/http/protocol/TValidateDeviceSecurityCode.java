/*
 * Checks the verification code a user typed for this device. The public fields pin, phone, vid,
 * code and sn must be filled before the request; putUrlSubjoins sends them with fixed app, product
 * and version values and does not call the base method. The whole reply is parsed into mResult,
 * responseSuccess requires one exact returnCode, and getMessage turns the reply into text for the
 * user.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.http.entities.IeqJMToken;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.util.BaseGson;

/**
 * 接口说明
 * 根据用户填写的验证码进行验证
 */
public class TValidateDeviceSecurityCode extends TUidProtocol {

    /**
     * Null until a reply parses; not replaced when the JSON is malformed, so a fresh instance then
     * fails responseSuccess.
     */
    IeqJMToken mResult;

    /**
     * 用户账号
     */
    public String pin = "";

    /**
     * 手机号
     */
    public String phone = "";

    /**
     * 验证码id
     */
    public String vid = "";

    /**
     * 用户输入的验证码
     */
    public String code = "";

    /**
     * 请求流水号
     */
    public String sn = "";

    @Override
    protected void buildUrl(int type) {
        mUrl = HttpType.HTTP_TYPE + "app.vendor.example/appDeviceCheck/checkSmsVerificationCode.do";
    }

    @Override
    public void putUrlSubjoins() {
        // A new request id is generated on every call.
        putUrlSubjoin("requestId", MessageFactory.createMsgId());
        putUrlSubjoin("apiVersion", "1");
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("productId", TcpConstant.KEY_CLIENT_TYPE_TRACKER[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientVersion", "4.1");
        putUrlSubjoin("deviceNumber", TelephoneUtils.getUUid(App.getAppContext()));
        putUrlSubjoin("phoneNumber", phone);
        putUrlSubjoin("vid", vid);
        putUrlSubjoin("phoneVerificationCode", code);
        putUrlSubjoin("sn", sn);
    }

    @Override
    public boolean responseSuccess() {
        // Success needs both a parsed reply and a returnCode of exactly 221000; any other code
        // fails.
        return mResult != null && mResult.returnCode == 221000;
    }

    @Override
    public void parseExceptVariablesData(final String data) {
        try {
            mResult = BaseGson.instance().gson().fromJson(data, IeqJMToken.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server's returnDescription, or the net_failed string when there is no parsed
     * reply or the description is empty.
     */
    public String getMessage() {
        String message = "";
        if (mResult != null) {
            message = mResult.returnDescription;
        }
        if (TextUtils.isEmpty(message)) {
            message = App.string(R.string.net_failed);
        }
        return message;
    }
}
