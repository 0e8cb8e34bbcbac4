/*
 * Paged request that lists the orders for the value in customer and turns them into view objects.
 * Each completed parse advances page, so repeated calls walk through the results one page of ten
 * at a time.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.ddbase.DDVHOMap;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.CommonCallBack;
import jd.dd.waiter.util.DDVHOFactory;

/** 复用获取订单列表 查询此手机号的订单列表
 *
 * URL: {@link jd.dd.waiter.SellerConstant#DOMAIN_CLIENT_DS}/order/so.action
 *
 * */
public class TCallCustomerPhoneList extends TUidProtocol {
    public String customer;
    public int page;

    public ArrayList<IepCustomerOrder> raw;
    public List<DDVHOMap> mOrders;

    private boolean isSucceed = false;

    @Override
    protected void buildUrl(int i) {
        mUrl = SellerConstant.DOMAIN_CLIENT_DS + "/order/so.action";
    }

    @Override
    public void putUrlSubjoins() {
        // Reset at each build, so responseSuccess reflects only the reply to this request.
        isSucceed = false;

        putUrlSubjoin("customer", customer);
        putUrlSubjoin("account", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);

        putUrlSubjoin("page", page);
        // Fixed values: month is always 3 and pageSize is always 10.
        putUrlSubjoin("month", 3);
        putUrlSubjoin("pageSize", 10);
        putUrlSubjoin("clientType", "android");
    }

    @Override
    public boolean responseSuccess() {
        // Stays false until parseExceptVariablesData has run to the end for this request.
        return isSucceed;
    }

    @Override
    public void parseExceptVariablesData(final String responseContent) {
        super.parseExceptVariablesData(responseContent);
        // Cleared first, so an empty reply leaves no orders from the previous page.
        mOrders = null;
        raw =  (ArrayList)BaseGson.instance().gson().fromJson(responseContent,
                new TypeToken<ArrayList<IepCustomerOrder>>() {}.getType());

        // Empty and non-empty lists both count as success and advance page, for example from 2 to
        // 3. Only a Gson exception, which skips both steps, leaves isSucceed false and page
        // unchanged.
        if(CollectionUtils.isListNotEmpty(raw)){
            isSucceed = true;
            // The callback passed to the factory does nothing with each order.
            mOrders = DDVHOFactory.getVHOFromIepCustomerOrderAsTel(raw, new CommonCallBack<IepCustomerOrder>() {
                @Override
                public void apply(IepCustomerOrder iepCustomerOrder, int index) {
                }
            });
            page++;
        }else{
            //成功， 但是空， 也是成功
            isSucceed = true;
            page++;
        }
    }
}
