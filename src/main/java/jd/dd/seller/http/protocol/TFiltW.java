/*
 * Requests filt_w data from AppConfig's connect host on port 80. The returned data object is
 * mapped onto mFiltw.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepFiltw;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TFiltW extends TBaseProtocol
{	
	/**
	 * clientPin and a are read from AppConfig's current user when the object is created, so an
	 * existing instance does not see a later change of user.
	 */
	public String clientPin = AppConfig.getInst().mMy.pin;
	public String a = AppConfig.getInst().mMy.aid;
	
	public long pid;
	
	public IepFiltw mFiltw;
	
	public TFiltW() {
		ptype = "filt_w";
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
		// The lib and _charset_ values are fixed for every request.
		putUrlSubjoin("lib", "Url_Shield_Lib");
		putUrlSubjoin("_charset_", "utf-8");
	}
	
	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mFiltw = JavaBeanFactory.parseJSON2Object(data, IepFiltw.class);
	}
}
