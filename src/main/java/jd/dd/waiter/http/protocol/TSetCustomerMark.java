/*
 * Saves a memo text for a customer through the client service and reduces the reply to a success
 * code. It overrides parseExceptVariablesData instead of parseData and reads a boolean code field
 * from the raw response.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.http.IepBase;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IeqSimpleBoolean;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TSetCustomerMark extends TUidProtocol {

    public String customer;

    public String content;
    
    /**
     * customerApp is not sent by this class; only the subclass TSetCustomerMarkOLD sends it.
     */
    public String customerApp;
    
    @Override
    protected void buildUrl(int scene) {
        mUrl = SellerConstant.DOMAIN_CLIENT_DS + "/customer/memo.action";
    }
    
    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("account", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("customer", customer);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("content", content);
    }
    
    @Override
    public void parseExceptVariablesData(String responseContent) {
        if (!TextUtils.isEmpty(responseContent)) {
            IeqSimpleBoolean condition = BaseGson.instance().gson().fromJson(responseContent, IeqSimpleBoolean.class);
            // If Gson returns null, code and msg are left as they were.
            if(condition != null) {
                // A true code stores a new IepBase with code 1 and sets code to 1. A false code
                // sets code to 0 and leaves mBaseData untouched.
                if(condition.code) {
                    mBaseData = new IepBase();
                    mBaseData.code = 1;
                    code = 1;
                }else {
                    code = 0;
                }
            }
        } else {
            // An empty or null body is reported as code -1, with msg cleared.
            code = -1;
            msg = null;
        }
    }
}
