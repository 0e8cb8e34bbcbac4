/*
 * Holds the seller build's shared constants. These are service endpoints made by putting
 * HttpType.HTTP_TYPE in front of a host and path, the market link pattern, network error text,
 * notification codes, presence codes and a few mutable switches. Each string is built once when
 * the class initializes. DOMAIN_EULA picks its link from IS_SELLER_VERSION at that point; that
 * flag is declared earlier, so it is already true, and later writes to it leave DOMAIN_EULA
 * unchanged. DOMIN_ORDER, DOMAIN_SOA and GET_PRODUCTINFO_BY_PID hold equal strings, so each one
 * has to be edited on its own.
 */
package jd.dd.waiter;

import jd.cdyjy.jimcore.core.http.HttpType;

public class SellerConstant {

    /**
     * 标记是否是商家版，true标识商家版本
     */
    public static boolean IS_SELLER_VERSION = true;

    public final static String HISTORY_CHAT_MESSAGE = HttpType.HTTP_TYPE + "log-dd.shop.example/log/queryLogs.do";

    public static final String HTTP_URL_INFO = HttpType.HTTP_TYPE + "app-dd.shop.example/url/get.action";

    // 快捷回复
    public static final String DOMAIN_QUICK_REPLAY = HttpType.HTTP_TYPE + "shortcut-dd.shop.example";
    // 插件
    public static final String DOMAIN_PLUGIN = HttpType.HTTP_TYPE + "plug-dd.shop.example";
    // 订单
    public static final String DOMIN_ORDER = HttpType.HTTP_TYPE + "soa-dd.shop.example/request.do";
    // 账号域名
    public static final String DOMAIN_ACCOUNT = HttpType.HTTP_TYPE + "open-dd.shop.example/api";
    public static final String DOMAIN_CLIENT_DS = HttpType.HTTP_TYPE + "client-ds.shop.example";
    public static final String DOMAIN_LOG_FEEDBACK = HttpType.HTTP_TYPE + "ddms.shop.example";
    // 获取登录token
    public static final String DOMAIN_LOGIN = HttpType.HTTP_TYPE + "app-dd.shop.example/loginToken/get.do";
    // 动态令牌域名
    public static final String DOMAIN_SOA = HttpType.HTTP_TYPE + "soa-dd.shop.example/request.do";
    // 微信拨打电话
    public static final String DOMAIN_CALL = HttpType.HTTP_TYPE + "call-dd.shop.example/api.do";
    // 客户管家
    public static final String DOMAIN_GUANJIA = HttpType.HTTP_TYPE + "plug-dd.shop.example/mobile/api.action";
    // 京麦人员排查日志
    public final static String HTTP_SESSION_LOG = HttpType.HTTP_TYPE + "log.dd.shop.example/session/list.action";
    // 升级接口
    public static final String DOMIAN_UPDATE = HttpType.HTTP_TYPE + "upgrade-dd.shop.example/client/checkVersion.action";

    // 上传及文件服务器地址
    public static final String DOMAIN_FILE = HttpType.HTTP_TYPE + "file-dd.shop.example";
    //获取商品信息的接口
    public static final String GET_PRODUCTINFO_BY_PID = HttpType.HTTP_TYPE + "soa-dd.shop.example/request.do";

    public static final String DOWNLOAD_JINGMAI_URL = HttpType.HTTP_TYPE + "jm.shop.example/mobile/download.html";

    /**
     * Ends with '?', so query parameters can follow directly.
     */
    public final static String DOMAIN_VERIFY_JUMP_URL = HttpType.HTTP_TYPE + "open-dd.shop.example/auth/jump?";

    // 更新接口type
    public static final String CLIENT_UPDATE_TYPE = "seller_android";

    // 用户协议
    public static final String DOMAIN_EULA = IS_SELLER_VERSION ? "https://open-dd.shop.example/agreement/h5/dongdong.html" : HttpType.HTTP_TYPE + "open-dd.shop.example/agreement/h5/zkf.html";


    // 客户中心获取身份证和手机
    public final static String DOMAIN_VERIFY_URL = HttpType.HTTP_TYPE + "plug-dd.shop.example/app/identify/set?plugId=10";
    // 免登录url
    public final static String DOMAIN_FREE_LOGIN_PLUG = HttpType.HTTP_TYPE + "plug-dd.shop.example/plugin/freeLogin?";

    /**
     * Format pattern whose %s takes an application id, as used with String.format.
     */
    public static final String ACTION_MARKET = "market://details?id=%s";

    /**
     * Ends with a slash, so a resource name can be added without another separator.
     */
    public static final String DOMAIN_CDN = HttpType.HTTP_TYPE + "ddcdn.shop.example/ucc/";

    // 连接失败
    public static final String NETWORK_ERROR_TIPS_MSG = "当前网络不可用,请检查网络!";

    /**
     * These notification codes all differ from one another.
     */
    public static final int NOTIFY_STATUS_CONNECTED_ERROR = 1032;

    public static final int NOTIFY_INIT_RECENT_CONTACT_ERROR = 1152;
    public static final int NOTIFY_INIT_RECENT_CONTACT_FINISHED = 1153;

    public static final int NOTIFY_INIT_CHAT_SESSION_LOG_FINISHED = 1154;
    public static final int NOTIFY_INIT_CHAT_SESSION_LOG_ERROR = 1155;

    /**
     * Presence codes are not contiguous: STATUS_OFFLINE 0, STATUS_ONLINE 1, STATUS_BUSY 2,
     * STATUS_DND 3, STATUS_AWAY 6, so a range check of 0 to 3 misses STATUS_AWAY.
     */
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_BUSY = 2;
    public static final int STATUS_DND = 3;

    public static final int STATUS_OFFLINE = 0;

    public static final int STATUS_AWAY = 6;


    /**
     * Mutable switches that default to false; they are not final, so any code can flip them at
     * runtime.
     */
    public static boolean FAKE_ENABLE = false;
    public static boolean ZWX_LOG_TEST = false;

}
