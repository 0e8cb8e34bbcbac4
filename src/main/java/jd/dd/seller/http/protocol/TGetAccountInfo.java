/*
 * Fetches account details for the waiter named by waiterId from the connect host on port 80. The
 * returned data object is mapped onto accountInfo.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepAccountInfo;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TGetAccountInfo extends TBaseProtocol
{
	public String waiterId;
	public IepAccountInfo accountInfo;
	
	@Override
	protected void buildUrl() {
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80" + "/seller/api.action";
	}

	@Override
	public void putUrlSubjoins()
	{
		putUrlSubjoin("ptype", "w_info");
		// The caller's identity comes from the inherited uid and aid, which are sent under the
		// keys clientPin and a.
		putUrlSubjoin("clientPin", uid);
		putUrlSubjoin("a", aid);
		putUrlSubjoin("ws", waiterId);
		putUrlSubjoin("_charset_", "utf-8");
	}
	
	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		accountInfo = JavaBeanFactory.parseJSON2Object(data, IepAccountInfo.class);
	}
}
