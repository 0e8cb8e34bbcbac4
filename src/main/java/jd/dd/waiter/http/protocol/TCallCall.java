/*
 * Request that asks the call service to connect a caller and a called number for an order, sending
 * the login pin and aid as identity.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;

/** 联系买家拨打电话
 *
 * URL: {@link jd.dd.waiter.SellerConstant#DOMAIN_CALL}
 *
 * */
public class TCallCall extends TUidProtocol {
    public String orderId;
    public String accountId;
    public String called;
    public String caller;

    public IepCustomerOrder mOrder;

    @Override
    protected void buildUrl(int i) {
        mUrl = SellerConstant.DOMAIN_CALL;
    }

    @Override
    public boolean responseSuccess() {
        // Success needs both a zero operation code and the business code 226001 in the base data.
        // A null base data counts as failure.
        return mOpCode == 0
                && (mBaseData != null &&  226001 == mBaseData.code);
    }

    @Override
    public void putUrlSubjoins() {
        // Base parameters are not added here. The login aid is sent under the name token, and the
        // app key under app.
        putUrlSubjoin("pin", AppConfig.getInst().getUid());
        putUrlSubjoin("token", AppConfig.getInst().getAid());
        putUrlSubjoin("app", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("action", "call");
        // orderId, caller, called and accountId are public fields that must be set before the
        // build; unset ones are passed as null.
        putUrlSubjoin("orderId", orderId);
        putUrlSubjoin("caller", caller);
        putUrlSubjoin("called", called);
        putUrlSubjoin("accountId", accountId);
    }

    @Override
    public void parseExceptVariablesData(String responseContent) {
        super.parseExceptVariablesData(responseContent);
    }
}
