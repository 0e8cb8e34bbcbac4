/*
 * Builds a paged query for shop conversations in a time window. It sends beginTime, endTime and
 * page together with the inherited session values aid and uid, and maps the returned data object
 * onto mCustomerList.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.http.entities.IepCustomerList;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.json.lowjson.JavaBeanFactory;

import org.json.JSONException;

/*
* 店铺对话查询
*/ 
public class TCustomerList extends TBaseProtocol
{
	public String beginTime;
	public String endTime;
	/**
	 * Starts at 1, so a caller that never sets page asks for the first page.
	 */
	public int page = 1;
	//null：不发送 mark 参数
	public Integer mark;

	public IepCustomerList mCustomerList;
	
	public TCustomerList() {
		ptype = "shop_cm_get";
	}

	@Override
	protected void buildUrl() {
		mUrl = "http://shopchat.example/mobile/api.action";
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("beginTime",beginTime);
		putUrlSubjoin("endTime", endTime);
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin", uid);
		putUrlSubjoin("page", page);

		if (mark != null) {
			putUrlSubjoin("mark", mark.intValue());
		}
	}

	@Override
	public void parseData(JSONObjectProxy data) throws JSONException {
		// JavaBeanFactory copies the fields of the data object into a new IepCustomerList.
		mCustomerList = JavaBeanFactory.parseJSON2Object(data, IepCustomerList.class);
	}
}
