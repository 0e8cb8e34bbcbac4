/*
 * Requests the shop's waiter list with ptype shop_wl_get, sending session id and pin from the
 * inherited aid and uid, and parses the reply data as a plain JSON array of strings into waiters.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TWaiterList extends TUidProtocol {
    @Override
    protected void buildUrl(int type) {
        mUrl = SellerConstant.DOMAIN_GUANJIA;
    }

    @Override
    public void putUrlSubjoins() {
        // ptype is passed as a literal here rather than through the ptype field.
        putUrlSubjoin("ptype", "shop_wl_get");
        putUrlSubjoin("clientsid", aid);
        putUrlSubjoin("clientPin", uid);
        putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
    }

    public List<String> waiters;

    @Override
    public void parseData(String data) {
        waiters = BaseGson.instance().gson().fromJson(data, new TypeToken<List<String>>() {
        }.getType());
    }

}
