/*
 * Queries an order's tracking history through the plugin customer API with action 12, identifying
 * the seller by waiter and aid. parseData deserialises the JSON array reply into orderTracks.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepOrderTrack;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * @brief 订单跟踪信息接口
 */
public class TPlugingDDOrderTrack extends TUidProtocol {
    /**
     * 固定参数: 客户自己的pin
     */
    public String customerPin;

    /**
     * 要查询的订单ID.
     */
    public String orderId;

    @Override
    protected void buildUrl(int retryCounter) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", "12");
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("waiter", uid);
        putUrlSubjoin("clientType", "android");

        // The customer parameter is added only when customerPin is non-empty; otherwise it is left
        // out entirely, while orderId is always sent.
        if (!TextUtils.isEmpty(customerPin)) {
            putUrlSubjoin("customer", customerPin);
        }

        putUrlSubjoin("orderId", orderId);
    }

    public ArrayList<IepOrderTrack> orderTracks;

    @Override
    public void parseData(String body) {
        Gson gson = BaseGson.instance().gson();
        orderTracks = gson.fromJson(body,
                new TypeToken<ArrayList<IepOrderTrack>>() {
                }.getType());
    }
}
