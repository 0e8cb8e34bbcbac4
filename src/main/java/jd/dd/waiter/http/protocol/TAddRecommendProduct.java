/*
 * Request that sends a product id to the plugin customer API with action 5. The reply body is not
 * parsed.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.SellerConstant;

public class TAddRecommendProduct extends TUidProtocol {
    public long id;

    public TAddRecommendProduct() {
        ptype = "shop_pr_set";
    }

    @Override
    protected void buildUrl(int index) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }

    @Override
    public void putUrlSubjoins() {
        // The base parameters are not added here. waiter and aid take the inherited uid and aid
        // fields, and id must be set before the build.
        putUrlSubjoin("waiter", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", 5);
        putUrlSubjoin("pid", id);
        putUrlSubjoin("clientType", "android");
    }

    @Override
    public void parseData(String str) {

    }
}
