/*
 * Saves per-waiter serving settings to the management domain with a POST. putUrlSubjoins turns
 * each IepWaiter in data into a JSON object holding its id, group id and maximum serve count, then
 * sends the whole array as one data parameter. The response body is not parsed.
 */
package jd.dd.waiter.http.protocol;

import java.util.List;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.dd.waiter.SellerConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSaveWaiterSetting extends TUidProtocol {

	public List<IepWaiter> data; // 用Json编码,待保存的数据

	public TSaveWaiterSetting() {
		ptype = "shop_wm_set";
		mMethod = "POST";
	}

	@Override
	protected void buildUrl(int scene) {
		mUrl = SellerConstant.DOMAIN_GUANJIA;
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("ptype", ptype);
		putUrlSubjoin("clientsid", aid);
		putUrlSubjoin("clientPin", uid);
		putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
		putUrlSubjoin("clientType", "android");
		// A null list leaves out the data parameter entirely. An empty list still sends "[]".
		if (data != null) {
			JSONArray array = new JSONArray();
			for (IepWaiter iep : data) {
				JSONObject lastObject = new JSONObject();
				try {
					lastObject.put("wid", iep.id);
					lastObject.put("gid", iep.gid);
					lastObject.put("max", iep.maxServeCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(lastObject);
			}
			putUrlSubjoin("data", array.toString());
		}
	}

	@Override
	public void parseData(String data) {

	}

}
