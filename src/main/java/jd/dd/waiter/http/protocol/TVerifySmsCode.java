/*
 * Posts an SMS code check to the account domain with ptype verify_sms_code. setParam fills sn,
 * mobile and the code, which is kept in codeS and sent as the code parameter; the reply is parsed
 * into mData.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IepVerifySmsCode;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 手机动态码验证
 */
public class TVerifySmsCode extends TUidProtocol {
    public TVerifySmsCode() {
        ptype = "verify_sms_code";
        mMethod = "POST";
    }

    @Override
    protected void buildUrl(int type) {
        mUrl = SellerConstant.DOMAIN_ACCOUNT;
    }

    public String sn;
    public String mobile;
    public String codeS;
    public String lang;

    public void setParam(String sn, String mobile, String code) {
        this.sn = sn;
        this.mobile = mobile;
        this.codeS = code;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        // The lang parameter is always sent as the literal zh_CN.
        putUrlSubjoin("lang", "zh_CN");
        putUrlSubjoin("sn", sn);
        putUrlSubjoin("mobile", mobile);
        putUrlSubjoin("code", codeS);
    }

    public IepVerifySmsCode mData;

    @Override
    public void parseData(String data) {
        mData = BaseGson.instance().gson().fromJson(data, IepVerifySmsCode.class);
    }

}
