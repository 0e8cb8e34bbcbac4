/*
 * Holds the shared constants and a few mutable static settings of the TCP messaging core:
 * broadcast action names, service command and notify status codes, message and group kind strings,
 * presence values, client kind tables, server endpoints and connection flags. The static block
 * builds the broadcast action names and the permission name when the class is initialized, using a
 * string resource of the application context. That context must therefore be available before the
 * first non-constant field of this class is read. Fields declared static final with a literal
 * value are compile-time constants that Java inlines where they are used, so reading them does not
 * run the static block.
 */
package jd.cdyjy.jimcore.core.tcp;

import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;

public class TcpConstant {
	public static String BROADCAST_SERVICE_COMMAND;
	public static String BROADCAST_PACKET_RECEIVED;
	public static String BROADCAST_PACKET_SEND;
	/** The signature permission that the app declares and holds; receivers of the broadcasts above require it of the sender. */
	public static String BROADCAST_PERMISSION;
	static {
		// Each action starts as a suffix and then gets the resource prefix prepended. With a
		// prefix of "pkg", for example, BROADCAST_SERVICE_COMMAND becomes "pkg.service.notify" and
		// BROADCAST_PERMISSION becomes "pkg.permission.SERVICE_NOTIFY".
		BROADCAST_SERVICE_COMMAND = ".service.notify";
		BROADCAST_PACKET_RECEIVED = ".packet.received";
		BROADCAST_PACKET_SEND = ".packet.send";
		// If reading the resource throws here, class initialization fails with
		// ExceptionInInitializerError, and later uses of the class fail with NoClassDefFoundError.
		String localAppPkgName = App.getAppContext().getString(R.string.ipc_app_prefix);
		BROADCAST_SERVICE_COMMAND = localAppPkgName + BROADCAST_SERVICE_COMMAND;
		BROADCAST_PACKET_RECEIVED = localAppPkgName + BROADCAST_PACKET_RECEIVED;
		BROADCAST_PACKET_SEND = localAppPkgName + BROADCAST_PACKET_SEND;
		BROADCAST_PERMISSION = localAppPkgName + ".permission.SERVICE_NOTIFY";
	}

	public final static int LOCAL_CREATE_MSG_ID = 2000000000;
	/**
	 * Mutable and starts at 0, which equals CORE_TIMLINE; the CORE_* values further down run from
	 * 0 to 7.
	 */
	public static int CORE_MODE = 0;

	public static final String CLIENT_TYPE_FROM = "android";

	public static final int USER_STATUS_MULTIMEDIA = 7;

	/**
	 * TCP_DEFAULT, TCP_TEST_HOST, PORT_TEST_DEFAULT, HTTP_DEFAULT and HTTP_TEST_HOST have no
	 * initializer here, so they stay null or 0 until assigned elsewhere.
	 */
	public static String TCP_DEFAULT;

	public static String TCP_TEST_HOST;

	public static int PORT_TEST_DEFAULT;

	public static String HTTP_DEFAULT;

	public static String HTTP_TEST_HOST;

	public static final int HTTP_SERVER_PORT_DEFAULT = 80;

	/**
	 * STOP through RELOGIN are distinct powers of two from 2 to 128, but the three codes from 1025
	 * upward are not. Those three codes, 1025, 1026 and 1028, also equal
	 * NOTIFY_STATUS_LOGIN_FAILED, NOTIFY_AUTO_RELOGIN and NOTIFY_STATUS_CONNECTED_FAILED, so a
	 * code only has a meaning together with the channel it arrived on.
	 */
	public static final int SERVICE_COMMAND_INVALID = -1;

	public static final int SERVICE_COMMAND_STOP = 2;

	public static final int SERVICE_COMMAND_LOGIN = 8;

	public static final int SERVICE_COMMAND_CANCEL_LOGIN = 16;

	public static final int SERVICE_COMMAND_LOGOUT = 4;

	public static final int SERVICE_COMMAND_RELOGIN = 128;

	public static final int SERVICE_COMMAND_STOPSELF = 64;

	public static final int SERVICE_COMMAND_SEND_PACKET = 32;

	public static final int SERVICE_COMMAND_ALEARM_CHECK_ALIVE = 1025;

	public static final int SERVICE_COMMAND_SYS_ACTION_USER_PRESENT = 1028;

	public static final int SERVICE_COMMAND_HEART_CHECK = 1026;

	public static final String SERVICE_COMMAND_KEY = "command.key";

	public static final String SERVICE_COMMAND_PARAM_KEY = "command.param";

	public final static int NOTIFY_STATUS_LOGIN_SUCCESS = 1024;

	public final static int NOTIFY_STATUS_LOGIN_FAILED = 1025;

	public final static int NOTIFY_AUTO_RELOGIN = 1026;

	public final static int NOTIFY_STATUS_CONNECTED_SUCCESSFUL = 1027;

	public final static int NOTIFY_STATUS_CONNECTED_FAILED = 1028;

	public final static int NOTIFY_STATUS_CONNECTIVITY_ERROR = 1032;

	public final static int NOTIFY_STATUS_CR_ERROR = 1056;

	public final static int NOTIFY_FAILURE_88 = 1040;

	public final static int NOTIFY_STATUS_IDENTIFY_NET = 1088;

	public final static int NOTIFY_MSG_5S_INFORM_ONCE = 1090;

	public final static int NOTIFY_STATUS_NETWORK_CHANGED = 1091;

	public final static int NOTIFY_STATUS_STATE_REFRESH = 1092;

	public final static int NOTIFY_STATUS_LOGIN_TOKEN_ERR = 1148;

	public final static int NOTIFY_STATUS_LOGIN_TOKEN_FINISHED = 1147;

	public final static int NOTIFY_STATUS_USER_IN_THE_LOGIN = 1123;

	public final static int NOTIFY_STATUS_USER_IS_AUTHENTICATED = 1124;

	public final static int NOTIFY_LOCATION_TRACKER_FINISHED = 1151;

	public final static int NOTIFY_LOCATION_TRACKER_ERROR = 1150;

	public final static int NOTIFY_STATUS_CHECK_TOKEN_ERROR = 1149;

	public final static int NOTIFY_LOGIN_FAILED_INVALID_USER_INFO = 1154;

	public final static int NOTIFY_FAILURE_88_QUIT = 1169;

	public final static int NOTIFY_FAILURE_88_RE_LOGIN = 1170;

	public final static int NOTIFY_UNREAD_MSG_COUNT = 1171;

	public final static int NOTIFY_UPDATE_UNREAD_MSG = 1190;

	public final static int NOTIFY_PACKET_TIMEOUT = 1192;

	public final static int NOTIFY_UPDATE_PRESENCE_STATE = 1166;

	public final static int NOTIFY_UPDATE_ROSTER = 1167;

	/**
	 * BroadcastReceiverCenter posts this code to the service when a connectivity change leaves an
	 * active network.
	 */
	public final static int NOTIFY_CONNECTIVITY_RECEIVER_COLLECTOR = 1176;

	public final static int NOTIFY_MESSAGE_READED_NOTIFY = 1174;

	public final static int NOTIFY_GET_RECENT_CONTACT = 1182;

	public final static int NOTIFY_GET_CONTACT_DETAIL_INFO = 1184;

	public final static int NOTIFY_GET_CONTACT_DETAIL_INFO_BATCH = 1185;

	public final static int NOTIFY_SET_MUTE_MODE = 1188;

	public final static int NOTIFY_APP_MSG_CHAT = 1199;

	public final static int NOTIFY_MESSAGE_HIDDEN = 1194;

	public final static int NOTIFY_UPDATE_CHECK = 1195;

	public final static int NOTIFY_APP_MSG_PULL = 1200;

	public final static int NOTIFY_BATCH_INCOME_MSG_RECV = 1164;

	public final static int NOTIFY_CHAT_MSG_RECV_NOTIFY_UI = 1165;

	public final static int NOTIFY_SELLER_NOTICE_TYPE = 1202;

	public final static int NOTIFY_SELLER_AUTO_ANSWER = 1203;

	public final static int NOTIFY_SELLER_NOTIFY_NOTICE = 1204;

	public final static int NOTIFY_SELLER_NOTIFY_MSG = 1205;

	public final static int NOTIFY_TEST_DATA_ADD_END = 1201;

	public final static int NOTIFY_APP_MSG_READ_NOTIFY = 1198;

	public final static int RESULT_CODE_OK = 2048;

	public static final String KIND_CHAT_TYPE = "chat";

	public static final String KIND_CUSTOMER_TYPE = "customer";

	public static final String MSG_KIND_TEXT = "text";

	public static final String MSG_KIND_VOICE = "voice";

	public static final String MSG_KIND_RED_PACKET = "redpkg";

	public static final String TCP_PROTOCOL_VERSION = "4.1";

	public static final String KIND_NOTICE_TYPE = "notice";

	public static final String KIND_GROUP_TYPE = "group";

	public static final String KIND_FILE_TYPE = "file";

	public static final String DISCUSSION_GROUP = "discussion_group";

	public static final String TEMP_GROUP = "temp_group";

	public static final String NORMAL_GROUP = "normal_group";

	/**
	 * The presence strings and the OLSN* numbers pair by name, except OLSNunknow (0), which has no
	 * string; OLSchat has the same text as KIND_CHAT_TYPE.
	 */
	public static final String OLSaway = "away";

	public static final String OLSbusy = "busy";

	public static final String OLSchat = "chat";

	public static final String OLSdnd = "dnd";

	public static final String OLShide = "hide";

	public static final String OLSoff = "off";

	public static final int OLSNunknow = 0;

	public static final int OLSNchat = 1;

	public static final int OLSNaway = 2;

	public static final int OLSNbusy = 3;

	public static final int OLSNdnd = 4;

	public static final int OLSNhide = 5;

	public static final int OLSNoff = 6;

	public static final String SAchg = "chg";

	public static final String SAhb = "hb";

	public static final String SAoff = "off";

	public static final String SAon = "on";

	public static final String RESULT_VALUE_KEY = "r.value";

	/**
	 * ExBroadcast stores the packet or first payload under OBJECT1 and the optional second payload
	 * under OBJECT2; the command code goes under BROADCAST_SERVICE_COMMAND_WHAT.
	 */
	public static final String SERVICE_BROADCAST_OBJECT1 = "obj1";

	public static final String SERVICE_BROADCAST_OBJECT2 = "obj2";

	public static final String BROADCAST_SERVICE_COMMAND_WHAT = "what";

	public final static String CLIENT_APP_BODY = "im.customer";

	@SuppressWarnings("deprecation")
	public final static String OS = String.format("android-%s-%s", Build.VERSION.RELEASE, Build.MODEL);

	/**
	 * KEY_CLIENT_KIND, KEY_CLIENT_TYPE_TRACKER and KEY_CLIENT_APP each hold 8 entries, the same
	 * count as the CORE_* values 0 to 7, so any index outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String[] KEY_CLIENT_KIND = { "enterprise", "lite", "", "", "waiter", "customer", "",
			"waiter" };

	public final static String[] KEY_CLIENT_TYPE_TRACKER = { "ee_android", "lite_android", "rh_ee_android",
			"rh_lite_android", "pop_android", "dd_sdk_apk", "", "zkf_android" };

	public final static String[] KEY_CLIENT_APP = { "android", "android", "android", "android", "im.waiter", "", "",
			"zb.waiter" };

	public static boolean DO_ACTION_REQUEST_TRACKER = true;

	// 登录时是否以Token 方式登录
	public static boolean DO_ACTION_LOGIN_TOKEN = false;

	public static boolean IS_TIMLINE_MODE = true;

	public final static int CORE_TIMLINE = 0;

	public final static int CORE_LITE = 1;

	public final static int CORE_MIX_TIMLINE = 2;

	public final static int CORE_MIX_LITE = 3;

	public final static int CORE_SELLER = 4;

	public final static int CORE_SDK = 5;

	public final static int CORE_SMART_SDK = 6;

	public final static int CORE_ZKF = 7;

	/**
	 * A String.format pattern with two %s slots: the first is the link target and the second is
	 * the image source.
	 */
	public static final String IMAGE_HTML_LABEL = "<a rel=\"gallery\" title=\"\" href=\"%s\"><img class=\"message-img\" src=\"%s\"/></a>";

	public final static boolean DEBUG_TEST_ENV = false;

	/**
	 * DEBUG_TEST_ENV is a false constant, so SSL starts true; SSL and PORT_DEFAULT are non-final
	 * and can be reassigned at runtime.
	 */
	public static boolean SSL = !DEBUG_TEST_ENV;

	public static int PORT_DEFAULT = 443;

	/**
	 * Atomic, so threads can share the counter without locking; it starts at 0.
	 */
	public static AtomicInteger HTTP_CONNECT_INDEX = new AtomicInteger(0);

}
