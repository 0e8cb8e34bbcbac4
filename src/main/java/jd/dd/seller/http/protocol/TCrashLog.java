/*
 * Reports a crash log to a fixed crash-collection endpoint as a POST request. The constructor
 * stores the log text and sets the URL, method, ctype and mFixUrl. putUrlSubjoins then adds the
 * device, account, client and version fields and the log text, writing each value to the debug log
 * before adding it. parse only writes the server's reply to the debug log and never fills mResult.
 */
package jd.dd.seller.http.protocol;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.ManifestUtils;
import jd.dd.seller.util.TelephoneUtils;

import org.json.JSONException;

public class TCrashLog extends TBaseProtocol
{
	private String TAG = TCrashLog.class.getSimpleName();
	/**
	 * This private field is only written to the debug log in putUrlSubjoins; no "ptype" subjoin is
	 * added for this request.
	 */
	private String ptype = "android_dd_seller_bug_log";
	private String clienttype = "android-dd-seller";
	private String reason;

	
	public String mResult;
	
	public TCrashLog(String log) {
		super();
		
		LogUtils.d(TAG, "TCrashLog()---->");
		mUrl    = "http://crashlog.example/client/clientlog/bug.action?"; 
		mMethod = "POST";
		ctype   = "seller_crash_log";
		
		mFixUrl = true;
		// The log text is kept as given and sent later as the "reason" parameter.
		reason = log;
	}
	
	@Override
	public void putUrlSubjoins()
	{
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,ptype: " + ptype);
		putUrlSubjoin("code", "1");
		
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,os: " + "android " + TelephoneUtils.getBrand()+":"+ TelephoneUtils.getModel());
		putUrlSubjoin("os", "android " + TelephoneUtils.getBrand()+":"+ TelephoneUtils.getModel());
		
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,mac: " + TelephoneUtils.getDeviceId(App.getInst()));
		putUrlSubjoin("mac", TelephoneUtils.getDeviceId(App.getInst()));
		
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,pin: " + (AppConfig.getInst().mMy == null ? "" : AppConfig.getInst().mMy.pin));
		// Both pin and sid fall back to an empty string when AppConfig has no mMy, so the
		// parameters can still be built in that state.
		putUrlSubjoin("pin", AppConfig.getInst().mMy == null ? "" : AppConfig.getInst().mMy.pin);
		
		// the session id is sent but not written to the log
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,sid: ***");
		putUrlSubjoin("sid", AppConfig.getInst().mMy == null ? "" : AppConfig.getInst().mMy.aid);
		
		
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,clienttype: " + clienttype);
		putUrlSubjoin("clienttype", clienttype);
		
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,version: " + ManifestUtils.getVersionName(App.getInst()));
		putUrlSubjoin("version", ManifestUtils.getVersionName(App.getInst()));
		
		LogUtils.d(TAG, "TCrashLog()--putUrlSubjoins--,reason: " + reason);
		putUrlSubjoin("reason", reason);
	}
	
	@Override
	public void parse(String responseContent) throws JSONException
	{		
		LogUtils.d(TAG, "TCrashLog()--parse-->: "+ responseContent);
		// The response body is not parsed; mResult is set to null on every call, so it stays null
		// after any reply.
		mResult = null; 
	}
}
