/*
 * Queries a waiter's status from the connected host's seller API and deserializes the reply into
 * mIepStatus. username must be set before the parameters are built, because it is sent as ws.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IepStatus;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.util.BaseGson;

public class TGetStatus extends TUidProtocol {
	public IepStatus mIepStatus;
	public String username;

	@Override
	protected void buildUrl(int idx) {

		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80/seller/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		super.putUrlSubjoins();
		putUrlSubjoin("ptype", "w_status");
		putUrlSubjoin("clientPin", AppConfig.getInst().getUid());
		putUrlSubjoin("a", AppConfig.getInst().getAid());
		putUrlSubjoin("ws", username);
		// The current time in milliseconds makes every request URL different.
		putUrlSubjoin("t", System.currentTimeMillis());
		putUrlSubjoin("_charset_", "utf-8");
	}

	@Override
	public void parseData(String data) {
		mIepStatus = BaseGson.instance().gson().fromJson(data, IepStatus.class);
	}

}
