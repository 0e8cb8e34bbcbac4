/*
 * Posts a password reset with a mobile number, a token and a new password under ptype "find_pwd",
 * and keeps the parsed reply in mData. setParam fills the three values before putUrlSubjoins adds
 * them after the inherited parameters.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IepFindBackPwd;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 找回密码
 */
public class TFindBackPwd extends TUidProtocol {
    public String mobile;
    public String token;
    public String pwd;
    public String lang;
    public IepFindBackPwd mData;

    public TFindBackPwd() {
        ptype = "find_pwd";
        mMethod = "POST";
    }

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_ACCOUNT;
    }

    public void setParam(String mobile, String token, String pwd) {
        this.mobile = mobile;
        this.token = token;
        this.pwd = pwd;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        // The language is sent as "zh_CN" here, whatever the lang field holds.
        putUrlSubjoin("lang", "zh_CN");
        putUrlSubjoin("mobile", mobile);
        putUrlSubjoin("token", token);
        putUrlSubjoin("pwd", pwd);
    }

    @Override
    public void parseData(String dataStr) {
        mData = BaseGson.instance().gson().fromJson(dataStr, IepFindBackPwd.class);
    }

}
