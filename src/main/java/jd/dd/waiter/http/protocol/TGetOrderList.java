/*
 * Loads one page of customer orders, ten per page, within a time range and optionally filtered by
 * status. parseData turns the raw list into DDVHOOrder view objects and records whether any of
 * them is a depot order. On success it advances page, so reusing the object fetches the next page.
 * Callers set page, beginTime and endTime before the request is built.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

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

public class TGetOrderList extends TUidProtocol {
    public String statusCode;
    public int page;
    public String beginTime;
    public String endTime;

    public List<DDVHOOrder> mOrders;
    public boolean isContainDepotOrder;

    public ArrayList<IepCustomerOrder> raw;
    public boolean disableCache = false;

    @Override
    protected void buildUrl(int idx) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }


    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("waiter", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", 8);
        // An empty or null statusCode sends no status filter at all.
        if (!TextUtils.isEmpty(statusCode)) {
            putUrlSubjoin("statusCode", statusCode);
        }
        putUrlSubjoin("page", page);
        putUrlSubjoin("startTime", beginTime);
        putUrlSubjoin("endTime", endTime);
        putUrlSubjoin("pageSize", 10);
        putUrlSubjoin("clientType", "android");
        // The parameter is sent only when true; otherwise the server sees no disableCache key.
        if(disableCache){
            putUrlSubjoin("disableCache", "true");
        }
    }

    @Override
    public void parseData(String data) {
        // Results are reset first, so a failed or empty response never leaves the previous page's
        // orders in place.
        mOrders = null;
        isContainDepotOrder = false;
        raw = BaseGson.instance().gson().fromJson(data, new TypeToken<ArrayList<IepCustomerOrder>>() {
        }.getType());
        // Both checks are needed, because raw can be null or empty even when the response
        // succeeds.
        if (responseSuccess() && CollectionUtils.isListNotEmpty(raw)) {
            mOrders = DDVHOFactory.getVHOFromIepCustomerOrder(raw,
                    new CommonCallBack<IepCustomerOrder>() {
                        @Override
                        public void apply(IepCustomerOrder target, int position) {
                            // Once one depot order is found, the flag stays true and later orders
                            // are not checked.
                            if (!isContainDepotOrder) {
                                isContainDepotOrder = StatusUtils.isDepotOrder(target);
                            }
                        }
                    });
            // The page advances only after a successful, non-empty page. For example, page 1
            // returning 10 orders sets page to 2, while an empty result leaves it at 1.
            page++;
        }
    }
}
