/*
 * Fetches a customer's remark for the current account and decodes the whole response body itself.
 * parseExceptVariablesData sets code, and a fresh base record, to 1 when decoding gives an object,
 * and sets code to 0 when it gives null. getCustomerRemark then reads the remark.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.http.IepBase;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomerRemarkInfo;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 获取客户备注信息
 */
public class TGetCustomerRemarkInfo extends TUidProtocol {
    public String customerPin;
    /**
     * Not sent by this class; only the OLD subclass adds it as a parameter.
     */
    public String customerApp;
    public IepCustomerRemarkInfo customerRemarkInfo;

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_CLIENT_DS + "/customer/userinfo.action";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("account", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("customer", customerPin);

        putUrlSubjoin("appId",  TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
    }

    public String getCustomerRemark() {
        // Returns "" when nothing was parsed, but returns null if the parsed record has a null
        // remark.
        String ret = "";
        if (customerRemarkInfo != null) {
            ret = customerRemarkInfo.remark;
        }
        return ret;
    }

    @Override
    public void parseExceptVariablesData(String responseContent) {
        // An empty body makes Gson return null, and that case sets code to 0.
        customerRemarkInfo = BaseGson.instance().gson().fromJson(responseContent, IepCustomerRemarkInfo.class);
        if(customerRemarkInfo != null){
            mBaseData = new IepBase();
            mBaseData.code = 1;
            code = 1;
        }else{
            code = 0;
        }
    }
}
