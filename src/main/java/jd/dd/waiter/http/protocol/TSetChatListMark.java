/*
 * Sets a mark on a customer's chat-list entry through the management domain. The caller fills in
 * waiter, customer and mark, and the response body is not parsed.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.SellerConstant;

public class TSetChatListMark extends TUidProtocol {
	/**
	 * mark is 0 when it was never set, and it is sent either way.
	 */
	public int mark; // 标注的内容
	public String waiter; // 自己的账号
	public String customer; // 顾客ID
	@Override
	protected void buildUrl(int scene) {
		mUrl = SellerConstant.DOMAIN_GUANJIA;
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", "shop_cm_set");
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin", uid);
		putUrlSubjoin("waiter", waiter);// 自己的账号
		putUrlSubjoin("customer", customer);// 顾客ID
		putUrlSubjoin("mark", mark);// 标注的内容
		putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
		putUrlSubjoin("clientType", "android");
	}

	@Override
	public void parseData(String data) {

	}

}
