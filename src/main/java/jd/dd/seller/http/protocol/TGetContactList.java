/*
 * Requests the work_mate list for the current user from the connect host on port 80. The mapped
 * result is stored in mContactList.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.AppConfig;
import jd.dd.seller.http.entities.IepContactList;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TGetContactList extends TBaseProtocol
{
	private String mType = "work_mate";
	public IepContactList mContactList;
	
	@Override
	protected void buildUrl() {
		mUrl = "http://" + AppConfig.getInst().mConnectHost + ":80" + "/seller/api.action";
	}

	@Override
	public void putUrlSubjoins()
	{
		putUrlSubjoin("ptype", mType);
		// Pin and aid are read from AppConfig each time this method runs, not from the inherited
		// uid and aid, so the user who is current at that moment is used.
		putUrlSubjoin("clientPin", AppConfig.getInst().mMy.pin);
		putUrlSubjoin("a", AppConfig.getInst().mMy.aid);
		putUrlSubjoin("_charset_", "utf-8");
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		mContactList = JavaBeanFactory.parseJSON2Object(data, IepContactList.class);
	}
}
