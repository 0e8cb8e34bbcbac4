/*
 * Static helpers of the push SDK: reading app meta-data and the version name, turning versions and
 * server statuses into numbers or text, building bind requests and looking up the stored device
 * token. The one instance method, getProperty, reads the system build file once and then answers
 * from the cached properties. Most helpers catch their failures and return null, "" or 0 instead
 * of throwing.
 */
package com.weltetia.jdpush.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.weltetia.jdpush.connect.ConnectionManager;
import com.weltetia.jdpush.datahandle.MessagePageBuilder;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Helpers of the push SDK. The app id and the push server's host and port are the application's
 * meta-data JDPUSH_APPID, JDPUSH_HOST and JDPUSH_PORT.
 */
public class CommonUtil2 {
	private static final String TAG = CommonUtil2.class.getSimpleName();

	public static final String META_APPID = "JDPUSH_APPID";
	public static final String META_HOST = "JDPUSH_HOST";
	public static final String META_PORT = "JDPUSH_PORT";

	private static CommonUtil2 instance;
	/**
	 * Filled once by getProperty and never reloaded, so later changes to the file are not seen.
	 */
	private final Properties buildProperties = new Properties();
	private boolean loaded;

	public static CommonUtil2 getInstance() {
		if (instance == null) {
			instance = new CommonUtil2();
		}
		return instance;
	}

	/**
	 * Reads a property of the system build file; null when the key is absent.
	 */
	public synchronized String getProperty(String key) throws IOException {
		// loaded is set only after a successful load, so a failed read throws IOException and is
		// tried again on the next call. The stream is closed either way.
		if (!loaded) {
			InputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			try {
				buildProperties.load(in);
				loaded = true;
			} finally {
				in.close();
			}
		}
		return buildProperties.getProperty(key);
	}

	private static String getMetaData(Context context, String key) {
		try {
			// GET_META_DATA is needed; without it ApplicationInfo.metaData is null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				// Bundle values can be numbers or booleans, so String.valueOf is used: a numeric
				// entry such as 8080 arrives as an Integer and is returned as "8080".
				return String.valueOf(metaData.get(key));
			}
		} catch (Exception e) {
			Log.e(TAG, "read meta-data " + key + " failed: " + e);
		}
		return null;
	}

	public static String getAppId(Context context) {
		return getMetaData(context, META_APPID);
	}

	public static String getHost(Context context) {
		return getMetaData(context, META_HOST);
	}

	public static String getPort(Context context) {
		return getMetaData(context, META_PORT);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure gives "", but a package without a versionName still returns null.
			return "";
		}
	}

	public static String getAppVersion(Context context) {
		return getVersionName(context);
	}

	/**
	 * The digits of a version joined into one number: "3.1.2" gives 312, an empty or digit-free
	 * version gives 0.
	 */
	public static int versionToInt(String version) {
		if (TextUtils.isEmpty(version)) {
			return 0;
		}
		// For example, "10.2.3-beta" keeps "1023" and gives 1023. Different versions can collide:
		// "1.12" and "11.2" both give 112. More digits than an int holds, such as
		// "99.99.99.99.99", overflow and give 0.
		String digits = version.replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Text for a STATUS value the server returned: null for success ("0").
	 */
	public static String getErrorMessage(String status) {
		// Null or empty gives an error text rather than null, so only exactly "0" means success,
		// and "00" is reported as an error.
		if (TextUtils.isEmpty(status)) {
			return "no status";
		}
		if ("0".equals(status)) {
			return null;
		}
		return "push server status " + status;
	}

	/**
	 * Sends a bind (2012) or unbind (2014) request on its own connection.
	 */
	public static void sendBindMessage(Context context, int deviceModle, String setId, String deviceToken, short command) {
		try {
			JSONObject body = new JSONObject();
			body.put("CLIENTID", setId);
			body.put("DEVMODLE", deviceModle);
			body.put("DEVTOKEN", deviceToken);
			// The JSON body is wrapped in a page for the given command. The send then runs later
			// on ConnectionManager's worker thread, so this method returns before anything goes
			// out.
			MessagePage page = MessagePageBuilder.getInstance().buildPage(context, command, body.toString());
			ConnectionManager.getInstance().sendMessage(context, page, deviceModle);
		} catch (JSONException e) {
			Log.e(TAG, "sendBindMessage failed");
		}
	}

	/**
	 * Hands the stored device token of this app to the listener (null when there is none yet).
	 */
	public static void fetchDeviceToken(Context context, MakeDeviceTokenListener listener) {
		// The app id comes from meta-data, and the listener is called synchronously on the
		// caller's thread.
		AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(getAppId(context));
		if (listener != null) {
			listener.onMakeDeviceToken(appInfo == null ? null : appInfo.getDeviceToken());
		}
	}
}
