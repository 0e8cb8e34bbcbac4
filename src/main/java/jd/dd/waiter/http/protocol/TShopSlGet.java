/*
 * Fetches the shop's last-message list from the management domain and parses the reply into
 * mIepLastMsg.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepLastMsgtList;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.BaseGson;

public class TShopSlGet extends TUidProtocol {
	public IepLastMsgtList mIepLastMsg;

	@Override
	protected void buildUrl(int scene) {
		mUrl = SellerConstant.DOMAIN_GUANJIA;
	}

	@Override
	public void putUrlSubjoins() {
		// The base class parameters come first. After them come the shop_sl_get type and the
		// account values, read fresh from AppConfig rather than from the inherited uid and aid.
		super.putUrlSubjoins();
		putUrlSubjoin("ptype", "shop_sl_get");
		putUrlSubjoin("clientPin", AppConfig.getInst().getUid());
		putUrlSubjoin("clientsid", AppConfig.getInst().getAid());
		putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
		putUrlSubjoin("clientType", "android");
	}

	@Override
	public void parseData(String data) {
		mIepLastMsg = BaseGson.instance().gson().fromJson(data, IepLastMsgtList.class);
	}

}
