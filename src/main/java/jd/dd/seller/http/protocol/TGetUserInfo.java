/*
 * Fetches u_info for the user given by userId from the connect host on port 80. It identifies the
 * caller by the pin and aid captured when the object was created, and maps the reply onto
 * userInfo.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepUserInfo;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TGetUserInfo extends TBaseProtocol
{
	public String userId;
	
	/**
	 * Both values are copied from AppConfig's current user when the object is created; being
	 * public, they can be overwritten before the request is sent.
	 */
	public String clientPin = AppConfig.getInst().mMy.pin;
	public String a = AppConfig.getInst().mMy.aid;

	public IepUserInfo userInfo;
	
	public TGetUserInfo() {
		ptype = "u_info";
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
		putUrlSubjoin("u", userId);
		putUrlSubjoin("_charset_", "utf-8");
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		userInfo = JavaBeanFactory.parseJSON2Object(data, IepUserInfo.class);
	}
}
