/*
 * Sends a check_aid request carrying ptype, a and clientPin only. Its result is read only through
 * the base code and msg, since parseData reads nothing from the body.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.json.JSONObjectProxy;

import org.json.JSONException;

/** 校验用户aid或者aid所属权限是否有效
 */
public class TChackAid extends TBaseProtocol {
	public String clientPin;
	public String a;

	public TChackAid() {
		this.ptype = "check_aid";
	}
	@Override
	protected void buildUrl() {
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80/seller/api.action";
	}
	

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("a", a);
		putUrlSubjoin("clientPin", clientPin);
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {

	}

}
