/*
 * Reports the outcome of an automatic upgrade: the version before and after and a state code, sent
 * as URL parameters alongside ptype but without the base uid and aid. The reply is read only for
 * code and msg, which fall back to -1 and null when missing or unreadable, and success triggers no
 * further step.
 */
package jd.dd.seller.http.protocol;

import android.text.TextUtils;

import jd.dd.seller.AppConfig;
import jd.dd.seller.json.JSONObjectProxy;

import org.json.JSONException;

/**
 *
 * 自动升级日志
 * 
 */
public class TAppLogUpgrade extends TBaseProtocol {
	/*请求参数*/
	// 升级前版本号
	public String beforeVersion;
	// 升级后版本号，
	public String afterVersion;
	// 1 ，表示成功 0，表示错误 2，表示跳过 3，表示不升级
	public int state;

	public TAppLogUpgrade() {
		this.ptype = "iep_log_upgrade";
	}
	
	@Override
	protected void buildUrl() 
	{
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80/seller/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("beforeVersion", beforeVersion);
		putUrlSubjoin("afterVersion", afterVersion);
		putUrlSubjoin("state", state);
	}

	@Override
	public void parse(String responseContent) throws JSONException {
		// An empty reply leaves code and msg untouched.
		if (!TextUtils.isEmpty(responseContent)) {
			JSONObjectProxy obj = new JSONObjectProxy(responseContent);
			try {
				this.code = obj.getInt("code");
			} catch (Exception ex) {
				this.code = -1;
			}
			try {
				this.msg = obj.getString("msg");
			} catch (Exception ex) {
				this.msg = null;
			}
			if (responseSuccess()) {
			}
		}
	}

}
