/*
 * Searches products by keyword, either inside the shop or across the main site, one page per
 * request, and parses the reply into mSearchProduct. setSearchAtShopOnly keeps isSearchShop and
 * the type parameter in step. setRefresh(true) rewinds page to 1, and each successful parse that
 * returns products moves page forward, so repeated requests walk through the result pages.
 */
package jd.dd.waiter.http.protocol;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepSearchProduct;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;
import jd.dd.waiter.util.CollectionUtils;

public class TSearchProducts extends TUidProtocol {

	public String keyword; // 搜索关键字
	public int page = 1; // 请求的页码
	/**
	 * true代表在店内查询<p/>
	 * false代表全站商品均可查询
	 */
	private boolean isSearchShop;
	/**
	 * The type defaults to shop search while isSearchShop defaults to false, so isSearchInShop
	 * reports false until setSearchAtShopOnly is called.
	 */
	private String mSearchType = "SEARCH_FROM_SHOP";
	/**
	 * 是否执行下拉刷新
	 */
	private boolean isRefresh = true;
	public IepSearchProduct mSearchProduct; // 商品大对象

	@Override
	protected void buildUrl(int scene) {
		mUrl = SellerConstant.DOMAIN_PLUGIN + "/httpApi/searchProduct";
	}

	public boolean isSearchInShop(){
		return isSearchShop;
	}

	/**
	 * 设置是否只在店内综合搜索
	 */
	public void setSearchAtShopOnly(boolean isSearchAtShopOnly){
		this.isSearchShop = isSearchAtShopOnly;
		if(isSearchAtShopOnly){
			setSearchType("SEARCH_FROM_SHOP");
		}else{
			setSearchType("SEARCH_FROM_MAIN_SITE");
		}
	}

	/**
	 * 设置是否为下拉刷新，刷新时页码重置为1
	 */
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
		if (this.isRefresh) {
			page = 1;
		}
	}

	public void setSearchType(String type) {
		mSearchType = type;
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("pin", uid);
		putUrlSubjoin("aid", aid);
		putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
		// A null or empty keyword is left out of the query.
		if(!TextUtils.isEmpty(keyword)) {
			putUrlSubjoin("keyword", keyword);
		}
		putUrlSubjoin("page", page);
		// A null or empty type set through setSearchType falls back to main-site search. The
		// fallback is stored back into mSearchType.
		if(TextUtils.isEmpty(mSearchType)){
			mSearchType = "SEARCH_FROM_MAIN_SITE";
		}
		putUrlSubjoin("type", mSearchType);
	}

	@Override
	public void parseData(String data) {
		mSearchProduct = BaseGson.instance().gson().fromJson(data, IepSearchProduct.class);
		// 返回的数据不为空时，需要将页码++
		if (responseSuccess() && null != mSearchProduct && CollectionUtils.isListNotEmpty(mSearchProduct.products)) {
			page += 1;
		}
	}

}
