/*
 * Fetches an order from the connect host on port 80, sending o and u with the caller's pin and
 * aid. The returned data object is mapped onto mOrderData.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepOrder;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TOrder extends TBaseProtocol
{	
	/**
	 * clientPin and a are captured from AppConfig's current user when the object is created.
	 */
	public String clientPin = AppConfig.getInst().mMy.pin;
	public String a = AppConfig.getInst().mMy.aid;
	
	/**
	 * Being a primitive long, o is sent as 0 when the caller leaves it unset.
	 */
	public long o;
	public String u;
	
	public IepOrder mOrderData;
	
	public TOrder() {
		ptype = "order";
	}

	@Override
	protected void buildUrl() {
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80" + "/seller/api.action";
	}

	@Override
	public void putUrlSubjoins()
	{
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("clientPin", clientPin);
		putUrlSubjoin("a", a);
		putUrlSubjoin("o", o);
		putUrlSubjoin("u", u);
		putUrlSubjoin("_charset_", "utf-8");
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mOrderData = JavaBeanFactory.parseJSON2Object(data, IepOrder.class);
	}
}
