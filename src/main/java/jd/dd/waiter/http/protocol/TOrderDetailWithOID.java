/*
 * Pages through a seller's customer orders on the plugin customer API, ten per page, filtered by
 * keyowrd. parseData deserialises the reply into raw, converts it to view objects in mOrders
 * through DDVHOFactory and records whether any order is a depot order. page advances only after a
 * successful, non-empty page, so sending the same object again fetches the next page.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.ordermanage.DDVHOOrder;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.CommonCallBack;
import jd.dd.waiter.util.DDVHOFactory;
import jd.dd.waiter.util.StatusUtils;

/**
 * @brief 客户订单信息接口
 */
public class TOrderDetailWithOID extends TUidProtocol {
    /**
     * 页码
     */
    public int page;

    public String keyowrd;

    @Override
    protected void buildUrl(int retryCounter) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("waiter", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", 10);
        putUrlSubjoin("page", page);
        putUrlSubjoin("keyword", keyowrd);
        putUrlSubjoin("pageSize", 10);
        putUrlSubjoin("clientType", "android");
    }

    public List<DDVHOOrder> mOrders;

    public boolean isContainDepotOrder;

    public ArrayList<IepCustomerOrder> raw;

    @Override
    public void parseData(String body) {
        // Results are cleared first so that a failed or empty reply does not leave the previous
        // page's orders or depot flag in place.
        mOrders = null;

        isContainDepotOrder = false;

        Gson gson = BaseGson.instance().gson();
        raw = gson.fromJson(body,
                new TypeToken<ArrayList<IepCustomerOrder>>() {
                }.getType());
        if (responseSuccess()) {
            if (CollectionUtils.isListNotEmpty(raw)) {
                mOrders = DDVHOFactory.getVHOFromIepCustomerOrder(raw,
                        new CommonCallBack<IepCustomerOrder>() {
                            @Override
                            public void apply(IepCustomerOrder orders, int tag) {
                                // Once one depot order has been seen the flag stays true, and
                                // later orders are not checked again.
                                if (!isContainDepotOrder) {
                                    isContainDepotOrder = StatusUtils
                                            .isDepotOrder(orders);
                                }
                            }
                        });
                // An empty or unsuccessful page leaves page unchanged, so the next request asks
                // for the same page again.
                ++page;
            }
        }
    }
}
