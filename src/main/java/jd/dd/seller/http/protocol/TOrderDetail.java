/*
 * Fetches the details of one order, identified by orderId, from the shop chat endpoint. The
 * returned data object is mapped onto mOrderDetail.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.http.entities.IepOrderDetail;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

/*
* 订单明细查询
*/ 
public class TOrderDetail  extends TBaseProtocol {
	public String orderId;
	/**
	 * Stays null until parseData runs, since it is assigned nowhere else.
	 */
	public IepOrderDetail mOrderDetail; 
	
	@Override
	protected void buildUrl() {
		mUrl = "http://shopchat.example/mobile/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "shop_omd_get");
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin",uid);
		putUrlSubjoin("orderId",orderId); 
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mOrderDetail = JavaBeanFactory.parseJSON2Object(data, IepOrderDetail.class);
	}
}
