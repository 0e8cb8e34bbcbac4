/*
 * Requests the shop_cvom_get list from the shop chat endpoint using only the inherited session
 * values aid and uid. The returned data object is mapped onto noticeTypes.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.http.entities.IepNoticeTypes;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

public class TGetNoticeType  extends TBaseProtocol
{
	public IepNoticeTypes noticeTypes;
	
	@Override
	protected void buildUrl() {
		mUrl = "http://shopchat.example/mobile/api.action";
	}

	@Override
	public void putUrlSubjoins()
	{
		 putUrlSubjoin("ptype", "shop_cvom_get" );
		 putUrlSubjoin("clientsid", aid);
		 putUrlSubjoin("clientPin",uid);
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		noticeTypes = JavaBeanFactory.parseJSON2Object(data, IepNoticeTypes.class);
	}
}
