/*
 * Queries the tracking history of one order from the SOA domain. The logged-in session goes out as
 * _token_ and _pin_, and the customer's own pin and the order ID as pin and orderId. parseData
 * deserialises the JSON array reply into orderTracks.
 */
package jd.dd.waiter.http.protocol;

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
public class TOrderTrack extends TUidProtocol {
    /**
     * 固定参数: 客户自己的pin
     */
    public String customerPin;

    /**
     * 要查询的订单ID.
     */
    public String orderId;

    public TOrderTrack() {
    }

    @Override
    protected void buildUrl(int retryCounter) {
        mUrl = SellerConstant.DOMAIN_SOA;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("action", "getOrderTrack");
        putUrlSubjoin("dataType", "order");
        // aid and uid come from the parent, while customerPin and orderId must be assigned by the
        // caller before the parameters are built.
        putUrlSubjoin("_token_", aid);
        putUrlSubjoin("_pin_", uid);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("pin", customerPin);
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
