/*
 * Asks the connect host on port 80 for the w_status of the waiter named by username. The reply's
 * data object is mapped onto mIepStatus.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepStatus;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TGetStatus extends TBaseProtocol
{
	public String username;
	public IepStatus mIepStatus;
	
	@Override
	protected void buildUrl() {
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80" + "/seller/api.action";
	}
	
	@Override
	public void putUrlSubjoins()
	{
		// The base class's subjoins are added first, before this request's own keys.
		super.putUrlSubjoins();
		putUrlSubjoin("ptype", "w_status");
		putUrlSubjoin("clientPin", AppConfig.getInst().mMy.pin);
		putUrlSubjoin("a", AppConfig.getInst().mMy.aid);
		putUrlSubjoin("ws", username);
		// The current time in milliseconds is sent as t, so calls made in different milliseconds
		// produce different URLs.
		putUrlSubjoin("t", System.currentTimeMillis());
		putUrlSubjoin("_charset_", "utf-8");
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mIepStatus  = JavaBeanFactory.parseJSON2Object(data, IepStatus.class);
	}
}
