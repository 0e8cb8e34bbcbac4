/*
 * Fetches one page of shop products for hot, recommended or search listings from the plugin
 * customer API and parses the reply into mProducts. action sets both the request flags and the
 * expected response shape: hot replies are a JSON object, and the other actions return a bare
 * list. page is state carried between requests. setRefresh(true) resets it to 1, and each
 * successful parse that returns products moves it forward by one, so sending the request again
 * walks through the pages.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepRecommendProducts;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;

public class TRecommendProducts extends TUidProtocol {

	/* 请求类型：9推荐，11为搜索结果，3为热销 */
	public static final int ACTION_ALL = 9;
	public static final int ACTION_HOT = 3;
	public static final int ACTION_SEARCH = 11;

	public IepRecommendProducts mProducts; // 商品大对象
	public int action = ACTION_HOT; // 请求类型, 3 热销
	public String keyword; // 搜索关键字
	/**
	 * 是否执行下拉刷新,默认为刷新
	 */
	private boolean isRefresh = true;
	public int page = 1; // 请求的页码

	public TRecommendProducts() {
		ptype = "shop_pr_get";
	}
	
	public TRecommendProducts(int action) {
		ptype = "shop_pr_get";
		this.action = action;
	}
	
	@Override
	protected void buildUrl(int scene) {
		mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/customer/api";
	}

	/**
	 * 设置是否为下拉刷新，刷新时页码重置为1
	 */
	public void setRefresh(boolean isRefresh) {
		// Passing false leaves page unchanged, so the next request continues from where the last
		// successful parse left it.
		this.isRefresh = isRefresh;
		if (this.isRefresh) {
			page = 1;
		}
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("waiter", uid);
		putUrlSubjoin("aid", aid);
		putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
		putUrlSubjoin("clientType", "android");
		putUrlSubjoin("action", action);
		putUrlSubjoin("page", page);
		// Each request asks for 10 items.
		putUrlSubjoin("pageSize", 10);
		if(!TextUtils.isEmpty(keyword)) {
			putUrlSubjoin("keyword", keyword);
		}
		// Hot (3) sends no rec flag. Recommend (9) and search (11) both add rec=1.
		if(action == ACTION_ALL || action == ACTION_SEARCH) {
            // 推荐或搜索操作
			putUrlSubjoin("rec", 1);
		}
	}

	@Override
	public void parseData(String data) {
		// Hot responses parse as a full IepRecommendProducts object, and every item is flagged
		// hot=1. The loop is skipped when the parsed object or its products list is null.
		if(action == ACTION_HOT ) {
			mProducts = BaseGson.instance().gson().fromJson(data, IepRecommendProducts.class);
			if(mProducts != null && mProducts.products != null) {
				ArrayList<IepRecommendProducts.RecommendProduct> products = mProducts.products;
				for(int i = 0; i< products.size(); ++i) {
					products.get(i).hot=1;
				}
			}
		}else {
			// For recommend and search the body is a JSON array of products. It is wrapped in a
			// new IepRecommendProducts so callers read mProducts.products the same way on both
			// paths.
			IepRecommendProducts products = new IepRecommendProducts();
			Type listType = new TypeToken<ArrayList<IepRecommendProducts.RecommendProduct>>() {
			}.getType();
			products.products = BaseGson.instance().gson().fromJson(data, listType);
			mProducts = products;
		}

		// 返回的数据不为空时，需要将页码++
		if (responseSuccess() && null != mProducts && CollectionUtils.isListNotEmpty(mProducts.products)) {
			page += 1;
		}
	}
}
