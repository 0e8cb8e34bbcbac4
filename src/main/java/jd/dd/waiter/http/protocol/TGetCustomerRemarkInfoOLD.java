/*
 * Fetches the same customer remark through the plugin API instead, reusing the parent's parsing
 * and getCustomerRemark. It also sends action 2 and customerApp, with the account under "waiter"
 * rather than "account".
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.SellerConstant;

/**
 * 获取客户备注信息
 */
public class TGetCustomerRemarkInfoOLD extends TGetCustomerRemarkInfo {

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("customer", customerPin);
        putUrlSubjoin("waiter", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appid",  TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", 2);
        putUrlSubjoin("customerApp", customerApp);
        putUrlSubjoin("clientType", "android");
    }
}
