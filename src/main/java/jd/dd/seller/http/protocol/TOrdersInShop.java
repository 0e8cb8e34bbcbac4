/*
 * Lists one customer's orders in the shop, ten per page, starting from page 1 by default. The
 * reply is mapped onto mOrdersInShop.
 */
package jd.dd.seller.http.protocol;

import java.net.URLEncoder;

import jd.dd.seller.http.entities.IepOrdersInShop;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TOrdersInShop extends TBaseProtocol
{
	public String customer;
	public int page = 1;
	
	public IepOrdersInShop mOrdersInShop;
	
	public TOrdersInShop() {
		ptype = "shop_com_get";
	}
	
	@Override
	protected void buildUrl() {
		mUrl = "http://shopchat.example/mobile/api.action";
	}
	
	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("customer", customer);
		putUrlSubjoin("clientsid", aid);
		// Only the pin is URL-encoded before it is added; customer is passed as it is.
		putUrlSubjoin("clientPin", URLEncoder.encode(uid));
		putUrlSubjoin("page", page);
		// The page size is fixed at 10; callers can change only which page is requested.
		putUrlSubjoin("pageSize", 10);
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mOrdersInShop = JavaBeanFactory.parseJSON2Object(data, IepOrdersInShop.class);			 
	}
}
