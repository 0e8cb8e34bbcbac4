/*
 * Queries shop data for a time range from the management domain, optionally narrowed to one waiter
 * or one group, and parses the reply into mShopData.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepShopData;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TShopData extends TUidProtocol {

	public String waiter; // 查询指定员工，可空；为空时查询所有
	public String groupId; // 查询指定组，可空；为空时查询所有
	public String beginTime; // 开始时间
	public String endTime; // 结束时间

	public IepShopData mShopData; // 返回结构体
	
	public TShopData() {
		ptype = "shop_wlp_get";
	}

	@Override
	protected void buildUrl(int scene) {
		mUrl = SellerConstant.DOMAIN_GUANJIA;
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", ptype);
		// A null waiter or groupId leaves the parameter out, so the query is not narrowed. An
		// empty string is still sent.
		if (waiter != null) {
			putUrlSubjoin("waiter", waiter);
		}
		if (groupId != null) {
			putUrlSubjoin("gid", groupId);
		}
		// beginTime and endTime are sent as given; their format is not checked here.
		putUrlSubjoin("beginTime", beginTime);
		putUrlSubjoin("endTime", endTime);
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin", uid);
		putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
		putUrlSubjoin("clientType", "android");
	}

	@Override
	public void parseData(String data) {
		mShopData = BaseGson.instance().gson().fromJson(data, IepShopData.class);
	}

}
