package jd.dd.seller.tcp;

import android.os.Build;

/**
 * Shared constants for the TCP service: command codes, notify codes, protocol values and timeouts.
 */
public class TcpConstant {

	/** 客户端ID */
	public static final String CLIENT_APP_BODY = "im.customer";
	/** 调试开关 */
	public static boolean DEBUG_ENABLED = false;
	/**
	 * The PK_ strings are key names for storage settings, not values; PK_dateTime maps to
	 * "jssdateTime", not "dateTime".
	 */
	public static final String PK_jssAccessKey = "jssAccessKey";
	public static final String PK_jssSercretkey = "jssSercretkey";
	public static final String PK_jssHostName = "jssHostName";
	public static final String PK_jssFileBucketName = "jssFileBucketName";
	public static final String PK_jssImgBucketName = "jssImgBucketName";
	public static final String PK_jssTimeout = "jssTimeout";
	public static final String PK_dateTime = "jssdateTime";
	// -------------测试环境-------------//
	/**
	 * 测试环境
	 */
	public static final boolean TEST_VERSION = false;
	/**
	 * 是否加密
	 */
	public static final boolean encrypted = false;
	/**
	 * 客户端APP
	 */
	public static final String CLIENT_APP = "im.waiter";

	/**
	 * 客户端类型
	 */
	public static final String CLIENT_TYPE = "android";
	/**
	 * 客户端升级类型
	 */
	public static final String CLIENT_UPDATE_TYPE = "seller_android";
	/**
	 * 客户端KIND
	 */
	public static final String CLIENT_KIND = "waiter";

	/**
	 * 在线状态
	 */
	public static final String OLSoff = "off";
	/**
	 * 在线状态
	 */
	public static final int OLSNunknown = 5;
	/**
	 * 在线状态
	 */
	public static final int OLSNoff = 0;
	/**
	 * 在线状态
	 */
	public static final int OLSNfree = 1;
	/**
	 * 在线状态
	 */
	public static final int OLSNbusy = 2;
	/**
	 * 在线状态
	 */
	public static final int OLSNsuspend = 3;
	/**
	 * 在线状态
	 */
	public static final int OLSNleave = 4;

	/**
	 * 状态值:在线
	 */
	public static final int STATUS_ONLINE = 1;
	/**
	 * 状态值:离线
	 */
	public static final int STATUS_OFFLINE = 0;

	/**
	 * 状态值:忙碌
	 */
	public static final int STATUS_BUSY = 2;

	/**
	 * 状态值:挂起
	 */
	public static final int STATUS_SUSPEND = 3;

	/**
	 * 状态值:睡眠
	 */
	public static final int STATUS_AWAY = 6;

	/**
	 * 通知类型:在线
	 */
	public static final String OLSfree = "free";

	/**
	 * 通知类型:忙碌
	 */
	public static final String OLSbusy = "busy";

	/**
	 * 通知类型:挂起
	 */
	public static final String OLSsuspend = "suspend";
	/**
	 * 通知类型:离开
	 */
	public static final String OLSleave = "leave";

	/**
	 * 通知子类型:客户端心跳
	 */
	public static final String SAhb = "client_heartbeat";
	/**
	 * 通知子类型:在线
	 */
	public static final String SAon = "on";
	/**
	 * 通知子类型:状态被转离
	 */
	public static final String SAoff = "off";
	/**
	 * 通知子类型:状态被改变
	 */
	public static final String SAchg = "chg";

	/**
	 * 消息类型：聊天消息
	 */
	public static final String KIND_CHAT_TYPE = "chat";
	/**
	 * 消息类型：文件消息
	 */
	public static final String KIND_FILE_TYPE = "file";
	/**
	 * 消息类型：通知消息
	 */
	public static final String KIND_NOTICE_TYPE = "notice";

	/**
	 * 聊天类型：讨论组
	 */
	public static final String DISCUSSION_GROUP = "discussion_group";
	/**
	 * 聊天类型：普通群
	 */
	public static final String NORMAL_GROUP = "normal_group";
	/**
	 * 聊天类型：临时群
	 */
	public static final String TEMP_GROUP = "temp_group";
	/**
	 * 多人交谈类型：三方群客户
	 */
	public static final String MODE_KIND_GROUP = "group";
	/**
	 * 单人交谈类型：nsp客户
	 */
	public static final String MODE_KIND_CUSTOMER = "customer";
	/**
	 * 消息类型:文字
	 */
	public static final int MSG_KIND_TEXT = 1;
	/**
	 * 消息类型:语音
	 */
	public static final int MSG_KIND_VOICE = 2;
	/**
	 * 消息类型:商品
	 */
	public static final int MSG_KIND_GOODS = 1001;

	/**
	 * 消息类型:未发送的商品
	 */
	public static final int MSG_KIND_UNSEND_GOODS = 1002;

	// -------------通用-------------//

	/** TCP CONNECT TIMEOUT: 连接超时 */
	public static final int SOCKET_SO_TIMEOUT = 120000;

	/** HEART BEAT INTERVAL: 心跳间隔 */
	public static final int HEARTBEAT_INTERVAL = 60000;

	/** TCP SEND TIMEOUT: 发送超时 */
	public static final int SEND_PACKET_TIMEOUT = 20 * 1000;

	/** TCP RECEIVE TIMEOUT: 接收超时 */
	public static final int RECEIVED_PACKET_TIMEOUT = 3 * 60 * 1000;

	/** TCP服务器PORT: 端口 */
	public static final int TCP_SERVER_PORT_DEFAULT = 6180;
	/** HTTP服务器PORT: 端口 */
	public static final int HTTP_SERVER_PORT_DEFAULT = 80;
	/** TCP_PROTOCOL_VERSION:TCP协议版本 */
	public static final String TCP_PROTOCOL_VERSION = "4.0";

	// -------------POST数据-------------//

	/*** HTTP协议类型 */
	public static final String HTTP_TYPE = "http://";

	/*** HTTPS协议类型 */
	public static final String HTTPS_TYPE = "https://";

	/** crash日志域名 */
	public static final String DOMIAN_CRASH_LOG = "logs.example";

	/** OS:应用系统 */
	public static final String OS = String.format("android-%s-%s", Build.VERSION.RELEASE, Build.MODEL);

	// -------------HTTP服务器地址-------------//
	/** 请求host列表URL */
	public static final String TRACKER_POLLING_HOST = HTTP_TYPE + "service.example/domainList.action";

	/** 请求host URL */
	public static final String TRACKER_LOCATE_HOST = HTTP_TYPE + "service.example/clientRoute.action";

	/** 意见反馈POST url */
	public static final String FEEDBACK_HOST = HTTP_TYPE + "feedback.service.example/client_advice/clientAdvice.action?";

	/** 获取crash log的POST url */
	public static final String TCRASH_LOG_HOST = HTTP_TYPE + "service.example/api.action?";

	/** 获取crash-log 和 意见反馈 的 API url */
	public static final String DONGDONG_HOST = HTTP_TYPE + "api.example/api";

	/** 测试移动端 API url */
	public static final String TEST_MOBILE_HOST = HTTP_TYPE + "test.service.example/mobile/api.action";

	/**
	 * 正常消息发送失败错误码Basevalue
	 */
	public final static int NOTIFY_SEND_MSG_TIMEOUT_BASEVALUE = 1024 * 10;
	/** 88失败 **/
	public final static int NOTIFY_FAILURE_88 = 1040;

	/** 更新提示消息 **/
	public static final int NOTIFY_UPDATE_TIP_MSG = 1089;

	/** CR_错误 **/
	public final static int NOTIFY_STATUS_CR_ERROR = 1056;

	/*** 自动登陆 */
	public static final int NOTIFY_AUTO_RELOGIN = 1026;

	/*** 登陆成功 */
	public static final int NOTIFY_STATUS_LOGIN_SUCCESS = 1024;
	/*** 登陆失败 */
	public static final int NOTIFY_STATUS_LOGIN_FAILED = 1025;

	/*** 连接成功 */
	public static final int NOTIFY_STATUS_CONNECTED_SUCCESSFUL = 1027;
	/*** 连接失败 */
	public static final int NOTIFY_STATUS_CONNECTED_FAILED = 1028;
	/*** 连接错误 */
	public static final int NOTIFY_STATUS_CONNECTED_ERROR = 1032;

	/*** 5S内未发出通知*/
	public static final int NOTIFY_MSG_5S_INFORM_ONCE = 1090;
	/*** 网络状态已经改变*/
	public static final int NOTIFY_STATUS_NETWORK_CHANGED = 1091;
	/*** 侦测TRACKER已经完成 */
	public static final int NOTIFY_STATUS_TRACKER_COMPLETE = 1092;

	/*** 定位成功 */
	public static final int NOTIFY_STATUS_CHECK_AID_SUCCESSFUL = 1093;

	/*** 定位失败 */
	public static final int NOTIFY_STATUS_CHECK_AID_FAILED = 1094;

	/*** aid无效 */
	public static final int NOTIFY_STATUS_AID_INVALID = 1095;

	/*** 启动后 登录时 检测网络错误 */
	public static final int NOTIFY_STATUS_IDENTIFY_NET = 1088;

	// 本地定时生成消息 起始ID
	public static final int LOCAL_CREATE_MSG_ID = 2000000000;

	/** 服务广播命令字段 **/
	public static final String BROADCAST_SERVICE_COMMAND_WHAT = "what";
	/** 服务广播命令 **/
	public static final String BROADCAST_SERVICE_COMMAND = "service.notify";
	/** 正常包已经发出 **/
	public static final String BROADCAST_PACKET_SENT = "packet.send";
	/** 正常包已收到 **/
	public static final String BROADCAST_PACKET_RECEIVED = "packet.received";
	/** 关于消息 **/
	public static final String SERVICE_BROADCAST_OBJECT1 = "obj1";
	/**
	 * Companion extra key to "obj1" for the second object in a service broadcast.
	 */
	public static final String SERVICE_BROADCAST_OBJECT2 = "obj2";

	/**
	 * Full action names for packet broadcasts, beside the short keys "packet.send" and
	 * "packet.received" above; the two sets are separate strings.
	 */
	public static final String ACTION_BROADCAST_PACKET_SEND = "jd.im.sdk.packet.send";
	public static final String ACTION_BROADCAST_PACKET_RECEIVE = "jd.im.sdk.packet.receive";

	/*** 用户信息无效 */
	public static final int NOTIFY_STATUS_USER_INFO_INVALID = 1125;
	/*** 用户正在登录 */
	public static final int NOTIFY_STATUS_USER_IN_THE_LOGIN = 1123;
	/*** 用户已在登录状态 */
	public static final int NOTIFY_STATUS_USER_IS_AUTHENTICATED = 1124;

	/** SERVICE BROADCAST ACTION COMMAND KEY **/
	public static final String SERVICE_COMMAND_KEY = "command.key";
	/** SERVICE COMMAND INVALID **/
	public static final int SERVICE_COMMAND_INVALID = -1;
	/** SERVICE BEGIN START COMMAND **/
	public static final int SERVICE_COMMAND_START = 1;
	/** SERVICE STOP COMMAND **/
	public static final int SERVICE_COMMAND_STOP = 2;
	/** SERVICE BEGIN LOGOUT COMMAND **/
	public static final int SERVICE_COMMAND_LOGOUT = 4;
	/** SERVICE BEGIN LOGIN COMMAND **/
	public static final int SERVICE_COMMAND_LOGIN = 8;
	/** SERVICE CANCEL LOGIN COMMAND **/
	public static final int SERVICE_COMMAND_CANCEL_LOGIN = 16;
	/** SERVICE SEND PACKET COMMAND **/
	public static final int SERVICE_COMMAND_SEND_PACKET = 32;
	/** SERVICE STOPSELF COMMAND **/
	public static final int SERVICE_COMMAND_STOPSELF = 64;
	/** SERVICE RELOGIN COMMAND **/
	public static final int SERVICE_COMMAND_RELOGIN = 128;
	/** SERVICE FOUCE LOGOUT COMMAND **/
	public static final int SERVICE_COMMAND_FOUCE_LOGOUT = 256;
	/** SERVICE COMMAND PARAM KEY **/
	public static final String SERVICE_COMMAND_PARAM_KEY = "command.param";

	/**
	 * RESULT_CODE_OK is 1 << 11, which is 2048.
	 */
	public static final String RESULT_VALUE_KEY = "r.value";

	// ---------------------------------老定义，原用于进行后端处理结果提示---------------------------------//

	// 处理成功
	public static final int RESULT_CODE_OK = 1 << 11;

	// ---------------------------------屏显字串------------------------------//

	public final static String NETWORK_ERROR_TIPS_MSG = "当前网络不可用,请检查网络!";
}
