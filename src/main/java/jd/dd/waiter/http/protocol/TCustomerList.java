/*
 * Paged request for customers between a begin and an end time, optionally filtered by mark.
 * parseData fills mCustomers and then fixes up each entry.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepCustomer;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.CommonCallBack;

public class TCustomerList extends TUidProtocol {
    public String beginTime;//	String	开始时间
    public String endTime;//	String	结束时间
    /**
     * Starts at 1 and is sent as is; the caller changes it to load other pages.
     */
    public int page = 1;//	Number	当前页数 从1开始
    public Integer mark;//	Number	类型（为空则不传）
    public ArrayList<IepCustomer> mCustomers;

    public TCustomerList() {
        ptype = "shop_cm_get";
    }

    @Override
    protected void buildUrl(int i) {
        mUrl = SellerConstant.DOMAIN_CLIENT_DS + "/shop/querylist.action";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("account", uid);
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appId", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
        putUrlSubjoin("clientType", "android");
        putUrlSubjoin("sd", beginTime);
        putUrlSubjoin("ed", endTime);
        putUrlSubjoin("page", page);
        // A null mark leaves the parameter out entirely. The begin and end times are always
        // passed, even when null.
        if (mark != null) {
            putUrlSubjoin("mark", mark.intValue());
        }
    }

    @Override
    public void parseData(String str) {
        mCustomers = (ArrayList) BaseGson.instance().gson().fromJson(str, new TypeToken<ArrayList<IepCustomer>>() {
        }.getType());
        // Each customer without an app gets "im.customer" as its default app.
        CollectionUtils.apply(true, mCustomers, new CommonCallBack<IepCustomer>() {
            @Override
            public void apply(IepCustomer iepCustomer, int tag) {
                if (TextUtils.isEmpty(iepCustomer.app)) {
                    iepCustomer.app = "im.customer";
                }
                if (TextUtils.isEmpty(iepCustomer.customer)) {
                    // Entries whose customer is empty are removed from mCustomers at the index the
                    // helper passes in as tag.
                    mCustomers.remove(tag);
                }
            }
        });
    }
}
