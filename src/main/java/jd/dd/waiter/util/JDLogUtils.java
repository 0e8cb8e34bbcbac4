/*
 * Fills the analytics SDK's MaInitCommonInfo with site id, platform, version name and code, build
 * id and device id. Version and device values are read once, at class load, so App.getAppContext()
 * must already work then.
 */
package jd.dd.waiter.util;

import com.weltetia.jdma.minterface.MaInitCommonInfo;

import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.SellerConstant;

public class JDLogUtils {
	public static final String LOG_APPID = "YOUR_LOG_APPID";
	public static final String LOG_APPID_TEST = "YOUR_LOG_APPID_TEST"; //测试
	public static final String COMMA = ",";
	public final static String VERSION = ManifestUtils.getVersionName(App.getAppContext());
	private final static String VERSIONC = String.valueOf(ManifestUtils.getVersionCode(App.getAppContext()));
	public final static String BUILD_ID = "20161117";
	private final static String UUID = TelephoneUtils.getDeviceId(App.getAppContext());
	private static String sParamsEncoding = "UTF-8";
	public static boolean ZWLOG_DEBUG = SellerConstant.ZWX_LOG_TEST;

	public static MaInitCommonInfo getLogPublicParams() {
		MaInitCommonInfo info = new MaInitCommonInfo();
		// ZWLOG_DEBUG is public and mutable, so changing it switches between test and production
		// site ids on later calls.
		info.site_id = ZWLOG_DEBUG ? JDLogUtils.LOG_APPID_TEST : JDLogUtils.LOG_APPID;
		info.app_device = "android";
		info.appv = VERSION;
		info.appc = VERSIONC;
		info.build = BUILD_ID;
		info.channel = "";
		info.guid = UUID;
		return info;
	}
}
