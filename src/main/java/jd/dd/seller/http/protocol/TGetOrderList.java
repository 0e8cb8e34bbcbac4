/*
 * Queries the shop's orders between beginTime and endTime one page at a time. The returned data
 * object is mapped onto mOrders.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.http.entities.IepOrderList;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

/*
* 订单列表查询
*/ 
public class TGetOrderList extends TBaseProtocol
{
	public String beginTime;
	public String endTime;
	/**
	 * page has no initializer, so it is sent as 0 unless the caller sets it.
	 */
	public int page;
	
	public IepOrderList mOrders;
	
	public TGetOrderList() {
	}
	
	@Override
	protected void buildUrl() {
		mUrl = "http://shopchat.example/mobile/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "shop_om_get");
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin",uid);
		putUrlSubjoin("beginTime",beginTime);
		putUrlSubjoin("endTime", endTime);
		putUrlSubjoin("page", page);
	}
	
	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mOrders = JavaBeanFactory.parseJSON2Object(data, IepOrderList.class);
	}
}
