/*
 * Builds the POST request that uploads one crash log text to the feedback server. The constructor
 * sets the endpoint, method and type and keeps the log text. putUrlSubjoins adds device, account,
 * version and root parameters, with the log sent as "reason". parse only logs the reply.
 */
package jd.cdyjy.jimcore.http.protocol;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.tools.RootUtil;

import org.json.JSONException;

public class TCrashLog extends TBaseProtocol {
	private String TAG = TCrashLog.class.getSimpleName();

	public String mResult;

	private String ptype = "android_dd_seller_bug_log";
	private String clienttype = "zkf_android";
	private String reason;

	/**
	 * The log string is stored unchanged in reason and is sent only when putUrlSubjoins runs.
	 */
	public TCrashLog(String log) {
		LogUtils.d(TAG, "TCrashLog()---->");
		mUrl = HttpType.DOMAIN_LOG_FEEDBACK + "/client/clientlog/bug.action?";
		mMethod = "POST";
		ctype = "seller_crash_log";
		mFixUrl = true;

		reason = log;
	}

	@Override
	public void putUrlSubjoins() {
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,ptype: " + ptype);

		putUrlSubjoin("code", "1");

		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,os: android "
				+ TelephoneUtils.getBrand() + ":" + TelephoneUtils.getModel());
		putUrlSubjoin("os", "android " + TelephoneUtils.getBrand() + ":" + TelephoneUtils.getModel());

		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,mac: "
				+ TelephoneUtils.getDeviceId(App.getAppContext()));
		putUrlSubjoin("mac", TelephoneUtils.getDeviceId(App.getAppContext()));

		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,pin: " + (MyInfo.mMy == null ? "" : MyInfo.mMy.pin));
		// pin and sid fall back to an empty string when MyInfo.mMy is null, so a crash before
		// login still builds these parameters without dereferencing a missing user.
		putUrlSubjoin("pin", MyInfo.mMy == null ? "" : MyInfo.mMy.pin);

		// the session id is a credential and is not written to the log
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,sid: " + (MyInfo.mMy != null && MyInfo.mMy.aid != null ? "***" : null));
		putUrlSubjoin("sid", MyInfo.mMy == null ? "" : MyInfo.mMy.aid);

		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,clienttype: " + clienttype);
		putUrlSubjoin("clienttype", clienttype);

		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,version: "
				+ TelephoneUtils.getVersionName(App.getAppContext()));
		putUrlSubjoin("version", TelephoneUtils.getVersionName(App.getAppContext()));

		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,reason: " + reason);
		putUrlSubjoin("reason", reason);

		// Root status is sent as the number 1 for a rooted device and 0 otherwise.
		putUrlSubjoin("root", RootUtil.isDeviceRooted() ? 1 : 0);
	}

	@Override
	public void parse(String responseContent) throws JSONException {
		LogUtils.d(TAG, "TCrashLog()--parse-->: " + responseContent);
		// Nothing is read from the reply, and mResult is reset to null, so callers get no result
		// value from this request.
		mResult = null;
	}
}
