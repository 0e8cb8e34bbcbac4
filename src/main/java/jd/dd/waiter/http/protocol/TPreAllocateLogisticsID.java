/*
 * Asks the order domain by POST to allocate count delivery numbers for the current order, with
 * caching disabled. The caller sets mCrtOrder and count before the parameters are built. parseData
 * stores the reply as an IeqStringList, and isSuccess checks it.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.Gson;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.cdyjy.jimcore.http.entities.IeqStringList;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * @brief POP申请物流单号
 */
public class TPreAllocateLogisticsID extends TUidProtocol {
    public IepCustomerOrder mCrtOrder;
    
    public IeqStringList mResult;

    /**
     * 申请物流单号数量
     */
    public int count;
    
    public TPreAllocateLogisticsID() {
        mUrl = SellerConstant.DOMIN_ORDER;
        mMethod = "POST";
        mFixUrl = true;
        count = 1;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("venderId", AppConfig.getInst().getVenderId());
        putUrlSubjoin("_pin_", uid);
        putUrlSubjoin("_token_", aid);
        putUrlSubjoin("pin", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", "getDeliveryId");
        putUrlSubjoin("dataType", "order");
        // When no current order is set, the orderId parameter is omitted.
        if(mCrtOrder != null) {
            String oid = mCrtOrder.id;
            putUrlSubjoin("orderId", oid);
        }
        putUrlSubjoin("disableCache", "true");
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("count", String.valueOf(count));
    }
    
    /**
     * Success needs a parsed reply with code 1 and exactly count entries, so asking for 2 and
     * receiving 1 counts as failure.
     */
    public boolean isSuccess() {
        return  mResult != null &&
                mResult.code == 1 &&
                mResult.size() == count;
    }

    @Override
    public void parseData(String body) {
        Gson gson = BaseGson.instance().gson();
        mResult = gson.fromJson(body, IeqStringList.class);
    }
}
