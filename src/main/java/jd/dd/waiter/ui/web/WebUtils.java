/*
 * Builds URLs, opens them in the app's web view activity, and sorts URLs into kinds. Two helpers
 * open fixed pages, and the pop support one fills its URL with the user's uid and aid from
 * AppConfig. The prefix and suffix tests act as filters before isSkuUrl runs its regex.
 * isNeedHandleCrtPage matches a URL against a static pattern-to-handler table and runs a newly
 * created handler for the first pattern that matches.
 */
package jd.dd.waiter.ui.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;

public class WebUtils {
    public static final String URL_APPLY_ZKF = "https://plug.market.example/zbuser/bridge";
    public static final String URL_SHOP_PART = "shop.market.example";
    public static final String URL_SHOP_ADMIN_ENCODING = "https%3a%2f%2fshop.market.example";
    public static final String URL_SHOP_REDIRECT = "http://passport.market.example/uc/nplogin?t=%s&ReturnUrl=%s";
    /**
     * Pattern-to-handler table read by isNeedHandleCrtPage. Each handler class is created by
     * reflection, so it needs an accessible no-argument constructor. Because this is a HashMap,
     * the order in which patterns are tried is not defined.
     */
    private static Map<Pattern, Class<? extends WebRegPatternUrlHandler>> mRegPatternUrlHandlerMap = new HashMap<Pattern, Class<? extends WebRegPatternUrlHandler>>() {{
        put(Pattern.compile("((https|http)://loginpage.dd.app.com)(.*)"), WebHandlerLogin.class);
        put(Pattern.compile("((DDS)://www.market.example)(.*)"), WebHandlerMainPage.class);

    }};

    public static void startWebAsApplyZkf(Context context) {
        UIHelper.openWebViewActivity(context,
                App.string(R.string.title_bind_login),
                URL_APPLY_ZKF);
    }

    public static void startWebAsPopSupportCenter(Context context) {
        String url = String.format("https://chat.market.example/chat/index.action?venderId=1&entry=jd_m_popsupport&pin=%s&aid=%s&curApp=" + TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE] + "&ct=android", AppConfig.getInst().getUid(), AppConfig.getInst().getAid());
        UIHelper.openWebViewActivity(context,
                App.string(R.string.pop_support_center),
                url);
    }

    /**
     * Returns the decoded value of the named query parameter. The initial value is kept only when
     * parsing or lookup throws; the exception is caught and printed.
     */
    public static String getUrlQueryString(String url, String name) {
        String result = "";
        try {
            Uri uri = Uri.parse(url);
            result = uri.getQueryParameter(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks the prefix only, so any string starting with "http" counts; a null or empty URL gives
     * false.
     */
    public static boolean isGeneralHttp(String url) {
        return !TextUtils.isEmpty(url) ? url.startsWith("http") || url.startsWith("https") : false;
    }

    public static boolean isGeneralHTML(String url) {
        return !TextUtils.isEmpty(url) ? url.endsWith("html") || url.endsWith("htm") : false;
    }

    public static boolean isSkuUrl(String url) {
        if (isGeneralHttp(url) && isGeneralHTML(url)) {
            Matcher matcher = URL_SKU.matcher(url);
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to isNeedHandleCrtPage, so the matched handler also runs here.
     */
    public static boolean isNeedFinsihCrtPage(Context context, String url) {
        return isNeedHandleCrtPage(context, url);
    }

    public static boolean isNeedHandleCrtPage(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Iterator<Map.Entry<Pattern, Class<? extends WebRegPatternUrlHandler>>> iter = mRegPatternUrlHandlerMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Pattern, Class<? extends WebRegPatternUrlHandler>> entry = iter.next();
                Pattern pattern = entry.getKey();
                Matcher matcher = pattern.matcher(url);
                // find() searches the whole URL rather than matching it all, and the matcher is
                // handed to the handler after find, so its groups can be read.
                if (matcher.find()) {
                    try {
                        WebRegPatternUrlHandler handler = entry.getValue().newInstance();
                        if (handler != null) {
                            handler.setContext(context);
                            handler.hanldeAtUrl(url, pattern, matcher);
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Returns true once any pattern matches, even if the handler could not be
                    // created, and later patterns are not tried.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Group 2 captures the numeric item id. The $ anchor means the URL must end in .htm or .html.
     */
    public static final Pattern URL_SKU = Pattern.compile("(https|http)://item\\.market\\.example/([\\d]+)(\\.htm|\\.html)$");
}
