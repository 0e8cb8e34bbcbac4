/*
 * POST request that checks registration for a mobile number, a pin or both, and parses the reply
 * into mData.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.http.entities.IepCheckRegisterResult;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TCheckRegistPhone extends TUidProtocol{

    public IepCheckRegisterResult mData;
    public String mobile;
    public String pin;

    public String lang;

    public TCheckRegistPhone(){
        ptype = "check_register";
        mMethod = "POST";
    }

    @Override
    protected void buildUrl(int i) {
        mUrl = SellerConstant.DOMAIN_ACCOUNT;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    @Override
    public void putUrlSubjoins() {
        // After the base parameters, lang is always "zh_CN". mobile and pin are added only when
        // non-empty, so either one or both can be checked.
        super.putUrlSubjoins();
        putUrlSubjoin("lang", "zh_CN");
        if (!TextUtils.isEmpty(mobile)) {
            putUrlSubjoin("mobile", mobile);
        }
        if (!TextUtils.isEmpty(pin)) {
            putUrlSubjoin("pin", pin);
        }
    }

    @Override
    public void parseData(String str) {
        // mData holds whatever Gson returns for the reply, including null.
        mData = BaseGson.instance().gson().fromJson(str, IepCheckRegisterResult.class);
    }
}
