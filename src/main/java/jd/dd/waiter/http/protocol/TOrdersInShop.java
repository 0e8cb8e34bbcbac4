/*
 * Lists a customer's orders in the shop from the plugin customer API, ten per page. The caller
 * sets customer and page, and page starts at 1. parseData stores the JSON reply as an
 * IepOrdersInShop.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.net.URLEncoder;

import jd.cdyjy.jimcore.http.entities.IepOrdersInShop;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

/**
 * 客户订单列表
 */
public class TOrdersInShop extends TUidProtocol {
    public String customer;

    public int page;

    public TOrdersInShop() {
        ptype = "shop_com_get";
        page = 1;
    }

    @Override
    protected void buildUrl(int retryCounter) {
        mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
    }

    @Override
    public void putUrlSubjoins() {
        putUrlSubjoin("customer", customer);
        // uid is URL-encoded here before being added, and an empty or null uid is sent as an empty
        // waiter value.
        if (!TextUtils.isEmpty(uid)) {
            putUrlSubjoin("waiter", URLEncoder.encode(uid));
        } else {
            putUrlSubjoin("waiter", "");
        }
        putUrlSubjoin("aid", aid);
        putUrlSubjoin("appid", "im.waiter");
        putUrlSubjoin("action", 4);
        putUrlSubjoin("page", page);
        putUrlSubjoin("pageSize", 10);
        putUrlSubjoin("clientType", "android");
    }

    public IepOrdersInShop mOrdersInShop;

    @Override
    public void parseData(String body) {
        Gson gson = BaseGson.instance().gson();
        this.mOrdersInShop = gson.fromJson(body, IepOrdersInShop.class);
    }
}
