/*
 * Asks the connect host on port 8010 for the passport of the account named by username, sending
 * asUid as the string false. The reply is handled by the inherited parsing.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;

public class TGetAccountDetail extends TBaseProtocol
{
	public String username;

	@Override
	protected void buildUrl() {
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":8010" + "/api";
	}

	@Override
	public void putUrlSubjoins()
	{
		putUrlSubjoin("ptype", "iep_get_passport");
		putUrlSubjoin("uid", uid);
		putUrlSubjoin("aid", aid);
		putUrlSubjoin("pname", username);
		putUrlSubjoin("asUid", "false");
	}
}
