/*
 * Sends a request marking one product, given by its sku id, as recommended. The JSON reply is
 * parsed into an IepSetRecommendProduct whose code is copied into this request's code. Success
 * here means only that a reply object was built, whatever its code.
 */
package jd.dd.seller.http.protocol;

import java.net.URLEncoder;

import jd.dd.seller.http.entities.IepSetRecommendProduct;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品推荐
 */
public class TAddRecommendProduct extends TBaseProtocol {
	public IepSetRecommendProduct mSetRecommendProduct;

	public long id;

	public TAddRecommendProduct() {
		ptype = "shop_pr_set";
	}

	@Override
	protected void buildUrl() {
		mUrl = "http://shop1.chat.example/mobile/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		// Replaces the base parameters: the session id goes as clientsid and the URL-encoded uid
		// as clientPin, and no uid or aid key is sent.
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin", URLEncoder.encode(uid));
		putUrlSubjoin("sku", id);
	}

	@Override
	public boolean responseSuccess() {
		return mSetRecommendProduct != null;
	}

	@Override
	public void parse(String responseContent) throws JSONException {
		mSetRecommendProduct = JavaBeanFactory.parseJSON2Object(
				new JSONObject(responseContent), IepSetRecommendProduct.class);
		this.code = mSetRecommendProduct.code;
	}
}
