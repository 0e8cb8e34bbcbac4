/*
 * Fetches a vendor's shipping addresses by POST to the order domain and picks one as the default.
 * The constructor fixes the URL and method, so there is no buildUrl override. putUrlSubjoins adds
 * the base parameters, then vendor and session identifiers read from AppConfig at request time.
 * parseData fills mResult with the whole list and mDefault with the chosen entry, which getDefault
 * returns.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IeqVenderSingleLogistics;
import jd.cdyjy.jimcore.http.entities.IeqVenderTotalLogistics;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;

/**
 * 获取默认物流信息
 */
public class TLogisticsSetting extends TUidProtocol {
    public IeqVenderSingleLogistics mDefault;

    public List<IeqVenderSingleLogistics> mResult;

    public int service;

    public TLogisticsSetting() {
        mUrl = SellerConstant.DOMIN_ORDER;
        mMethod = "POST";
        mFixUrl = true;
        service = -1;
    }

    @Override
    public void putUrlSubjoins() {
        super.putUrlSubjoins();

        // Read from AppConfig on every build, not cached, so a later login change is picked up by
        // the next request.
        String token = AppConfig.getInst().getAid();
        String pin = AppConfig.getInst().getUid();

        putUrlSubjoin("venderId", AppConfig.getInst().getVenderId());
        putUrlSubjoin("_pin_", pin);
        putUrlSubjoin("_token_", token);
        putUrlSubjoin("pin", pin);
        putUrlSubjoin("aid", token);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("action", "getShipAddress");
        putUrlSubjoin("dataType", "vender");
    }

    public IeqVenderSingleLogistics getDefault() {
        return mDefault;
    }

    @Override
    public void parseData(String body) {
        Gson gson = BaseGson.instance().gson();
        IeqVenderTotalLogistics all = gson.fromJson(body, IeqVenderTotalLogistics.class);

        List<IeqVenderSingleLogistics> result = Collections.emptyList();

        if (all != null) {
            result = all.result;
        }

        IeqVenderSingleLogistics val = null;
        this.mDefault = null;
        this.mResult = null;

        int size = CollectionUtils.size(result);
        // Walking backwards means the lowest flagged index wins: with flags [0,1,1] mDefault is
        // first set from index 2, then overwritten by index 1.
        for (int i = size - 1; i >= 0; --i) {
            val = result.get(i);
            if (val.defaultFlag == 1) {
                mDefault = val;
            }
        }

        // If no entry has defaultFlag 1, the first address becomes the default; an empty list
        // leaves mDefault null.
        if (size > 0 && mDefault == null) {
            mDefault = result.get(0);
        }

        mResult = result;
    }
}
