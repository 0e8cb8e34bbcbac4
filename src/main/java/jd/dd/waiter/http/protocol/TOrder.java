/*
 * Requests one order's details over plain HTTP on port 80 of the host held in AppConfig. It sends
 * clientPin, a, the order number o and u as query parameters. parseData deserialises the reply
 * into mOrderData and fills its display time from timeLong.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.Gson;

import jd.cdyjy.jimcore.http.entities.IepOrder;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.DateUtils;

/**
 * @brief 订单详情接口
 */
public class TOrder extends TUidProtocol {
    /**
     * 固定参数: 客户pin
     */
    public String clientPin = AppConfig.getInst().getUid();

    /**
     * 固定参数: 授权ID
     */
    public String a = AppConfig.getInst().getAid();

    /**
     * 客户选中的订单号
     */
    public long o;

    public String u;

    public TOrder() {
        ptype = "order";
    }

    @Override
    protected void buildUrl(int retryCounter) {
        // The URL is assembled from the current mConnectHost each time buildUrl runs, while
        // clientPin and a are fixed when the object is constructed.
        String url = "http://";
        url += AppConfig.getInst().mConnectHost;
        url += ":80";
        url += "/seller/api.action";
        mUrl = url;
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("ptype", ptype);
        putUrlSubjoin("clientPin", clientPin);
        putUrlSubjoin("a", a);
        putUrlSubjoin("o", o);
        putUrlSubjoin("u", u);
        putUrlSubjoin("_charset_", "utf-8");
    }

    public IepOrder mOrderData;

    @Override
    public void parseData(String body) {
        Gson gson = BaseGson.instance().gson();
        mOrderData = gson.fromJson(body, IepOrder.class);
        if (mOrderData != null) {
            long orderCreateTime = mOrderData.timeLong;
            // A zero or negative timeLong is treated as missing, so the time shows the literal
            // unknown text instead of a date.
            if (orderCreateTime > 0) {
                mOrderData.time = DateUtils
                        .convertLong2FullDate(orderCreateTime);// 下单时间
            } else {
                mOrderData.time = "未知";
            }
        }
    }
}
