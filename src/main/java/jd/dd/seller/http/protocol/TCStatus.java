/*
 * Asks the seller API for one user's status. The user is named in u, the signed-in user's pin and
 * aid come from AppConfig, and the reply body is parsed into an IepCStatus through parseData.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepCStatus;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

/** c_status 获取某个用户的状态 */
public class TCStatus extends TBaseProtocol {
	public String u;
	public IepCStatus mData;

	public TCStatus() {
		this.ptype = "c_status";
	}

	@Override
	protected void buildUrl() {
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80/seller/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		// Replaces the base parameters, so no uid or aid key is sent; the signed-in aid goes under
		// a and the pin under clientPin.
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("clientPin", AppConfig.getInst().mMy.pin);
		putUrlSubjoin("a", AppConfig.getInst().mMy.aid);
		putUrlSubjoin("u", u);
		putUrlSubjoin("appId ", "im.customer");
		putUrlSubjoin("_charset_", "utf-8");
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mData = JavaBeanFactory.parseJSON2Object(data, IepCStatus.class);
	}
}
