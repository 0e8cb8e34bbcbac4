/*
 * Sends the same customer memo through the plugin customer API using the older parameter layout,
 * reusing the customer, content and customerApp fields of TSetCustomerMark. It replaces both the
 * URL and the parameter building, and parses the reply into mMark, whose integer code decides
 * success.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.http.IepBase;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomerMark;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TSetCustomerMarkOLD extends TSetCustomerMark {

    public IepCustomerMark mMark;
    
    @Override
    protected void buildUrl(int scene) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }
    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("customer", customer);
        putUrlSubjoin("waiter", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        // action is fixed at 1 here. The memo text goes in the data parameter, not content.
        putUrlSubjoin("action", 1);
        putUrlSubjoin("data", content);
        putUrlSubjoin("customerApp", customerApp);
    }

    @Override
    public void parseExceptVariablesData(String responseContent) {
        if (!TextUtils.isEmpty(responseContent)) {
            mMark = BaseGson.instance().gson().fromJson(responseContent, IepCustomerMark.class);
            if(mMark != null) {
                // Only code 1 counts as success: it sets code to 1 and stores a new IepBase with
                // code 1. Any other value gives code 0. A null parse leaves code unchanged, and an
                // empty body gives code -1 with msg null, as in the parent.
                if(mMark.code == 1) {
                    mBaseData = new IepBase();
                    mBaseData.code = 1;
                    code = 1;
                }else {
                    code = 0;
                }
            }
        } else {
            code = -1;
            msg = null;
        }
    }
}
