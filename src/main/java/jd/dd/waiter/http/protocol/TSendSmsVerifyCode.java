/*
 * Asks the account service, by POST, to send an SMS verification code to a mobile number, and
 * parses the reply into mData. setMobile supplies the number and the action before the parameters
 * are written. These follow the base class parameters, with the language fixed to zh_CN.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IepSendSmsVerifyCode;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TSendSmsVerifyCode extends TUidProtocol {

    public String mobile;
    
    public String action;
    
    public String lang;

    public IepSendSmsVerifyCode mData;
    
    public TSendSmsVerifyCode() {
        ptype = "send_sms_verify_code";
        mMethod = "POST";
    }

    @Override
    protected void buildUrl(int scene) {
        mUrl = SellerConstant.DOMAIN_ACCOUNT;
    }
    
    /**
     * Both values are passed through as given; neither is checked here.
     */
    public void setMobile(String mobile, String action) {
        this.mobile = mobile;
        this.action = action;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        putUrlSubjoin("lang", "zh_CN");
        putUrlSubjoin("mobile", mobile);
        putUrlSubjoin("action", action);
    }

    @Override
    public void parseData(String data) {
        mData = BaseGson.instance().gson().fromJson(data, IepSendSmsVerifyCode.class);
    }

}
