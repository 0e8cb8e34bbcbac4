/*
 * Builds a POST registration request to the account domain and parses its reply into mData.
 * setParam must run before the parameters are written, because putUrlSubjoins only copies the
 * fields. The base class parameters are added first, then the registration values.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.http.entities.IepRegister;
import jd.dd.waiter.App;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TRegister extends TUidProtocol {

    public String token;
    
    public String mobile;
    
    public String pin;
    
    public String pwd;
    
    public String dvc;
    
    public String app;
    
    public String lang;

    public IepRegister mData;
    
    public TRegister() {
        ptype = "register";
        mMethod = "POST";
    }

    @Override
    protected void buildUrl(int scene) {
        mUrl = SellerConstant.DOMAIN_ACCOUNT;
    }
    
    public void setParam(String token, String mobile, String pin, String pwd) {
        this.token = token;
        this.mobile = mobile;
        this.pin = pin;
        this.pwd = pwd; 
        // setParam also fills in the device id and the app key, so dvc and app stay null unless it
        // is called.
        this.dvc = TelephoneUtils.getUUid(App.getAppContext());
        this.app = TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE];
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();
        // The language parameter is fixed to zh_CN and is not taken from the lang field.
        putUrlSubjoin("lang", "zh_CN");
        putUrlSubjoin("mobile", mobile);
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("token", token);
        putUrlSubjoin("pwd", pwd);
        putUrlSubjoin("dvc", dvc);
        putUrlSubjoin("app", app);
    }

    @Override
    public void parseData(String data) {
        mData = BaseGson.instance().gson().fromJson(data, IepRegister.class);
    }

}
