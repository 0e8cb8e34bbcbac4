/*
 * Fetches the plugin list for the current account. parseData and parseExceptVariablesData do the
 * same deserialization into an IepPlugin list, so mPlugins is filled whichever path the base
 * protocol uses for the response.
 */
package jd.dd.waiter.http.protocol;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.http.entities.IepPlugin;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.util.JDLogUtils;
import jd.dd.waiter.util.JSONUtils;

public class TGetPluginList extends TUidProtocol {
	public ArrayList<IepPlugin> mPlugins;

	@Override
	protected void buildUrl(int idx) {
		mUrl = SellerConstant.DOMAIN_PLUGIN + "/pluginapi/getList";
	}

	@Override
	public void putUrlSubjoins() {
		putUrlSubjoin("appid", TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE]);
		putUrlSubjoin("pin", uid);
		putUrlSubjoin("aid", aid);
		putUrlSubjoin("clientType", "android");
		// The client version comes from JDLogUtils.VERSION rather than a fixed string.
		putUrlSubjoin("clientVersion", JDLogUtils.VERSION);
	}

	@Override
	public void parseData(String data) {
		// The cast is unchecked; the TypeToken fixes the element type to IepPlugin.
		mPlugins = (ArrayList<IepPlugin>) JSONUtils.getObjectFromString(data, new TypeToken<ArrayList<IepPlugin>>() {
		}.getType());
	}

	@Override
	public void parseExceptVariablesData(String responseContent) {
		mPlugins = (ArrayList<IepPlugin>) JSONUtils.getObjectFromString(responseContent, new TypeToken<ArrayList<IepPlugin>>() {
		}.getType());
	}

}
