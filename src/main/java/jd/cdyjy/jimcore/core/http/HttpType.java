/*
 * Holds the URL scheme prefixes and fixed service addresses used to build request URLs.
 */
package jd.cdyjy.jimcore.core.http;

public class HttpType {

    public static final String HTTP = "http://";

    public static final String HTTPS = "https://";

    public static String HTTP_TYPE = HttpType.HTTPS;

    public static String HTTP_LOGIN_TOKEN = "app-lite.example/loginToken/get.do";

    //http连接的接口
    public static final String TRACKER_HOST = HttpType.HTTP_TYPE + "chat-host.example/locate";

    public static final String DOMAIN_QUICK_REPLAY = HttpType.HTTP_TYPE + "shortcut.example";

    public static final String DOMAIN_PLUGIN = HttpType.HTTP_TYPE + "plugin.example";

    public static final String DOMIN_ORDER = HttpType.HTTP_TYPE + "soa.example/request.do";

    public static final String DOMAIN_LOG_FEEDBACK = HttpType.HTTP_TYPE + "feedback.example";
}
