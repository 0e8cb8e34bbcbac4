/*
 * Sends remark text for one order id to the plugin API with ptype "shop_cod_set", and stores the
 * parsed reply in mEditOrderRemark.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IepEditOrderRemark;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 订单备注
 */
public class TEditOrderRemark extends TUidProtocol {

    public String orderNumber;
    public String remark;

    public IepEditOrderRemark mEditOrderRemark;

    public TEditOrderRemark() {
        // ptype is fixed here and is the first key that putUrlSubjoins adds.
        ptype = "shop_cod_set";
    }

    @Override
    protected void buildUrl(int retry) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/mobile/api.action";
    }

    @Override
    public void putUrlSubjoins() {
        // This override does not call super, so the five keys below are the ones added here. aid
        // goes under "clientsid" and uid under "clientPin".
        putUrlSubjoin("ptype", ptype);
        putUrlSubjoin("orderId", orderNumber);
        putUrlSubjoin("content", remark);
        putUrlSubjoin("clientsid", aid);
        putUrlSubjoin("clientPin", uid);
    }

    @Override
    public void parseData(String dataStr) {
        mEditOrderRemark = BaseGson.instance().gson().fromJson(dataStr, IepEditOrderRemark.class);
    }
}
