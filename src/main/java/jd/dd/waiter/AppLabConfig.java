/*
 * Holds lab feature flags, each read once from a stored boolean preference keyed by a string
 * resource, when the class is first loaded. Later preference changes reach these fields only if
 * they are assigned directly.
 */
package jd.dd.waiter;

public class AppLabConfig {
    public static boolean showNickName = false;
    public static boolean remarkVersionCompact = false;
    public static boolean http = false;
    public static boolean chatStandalone = false;
    public static boolean chatHeartsSend3TimesAfterAuth = false;
    static {
        showNickName = AppPrefernceUtils.getBooleanAtKey(App.string(R.string.lab_nick));
        http = AppPrefernceUtils.getBooleanAtKey(App.string(R.string.lab_http));
        chatStandalone = AppPrefernceUtils.getBooleanAtKey(App.string(R.string.lab_chat_standalone));
        remarkVersionCompact = AppPrefernceUtils.getBooleanAtKey(App.string(R.string.lab_chat_remark));
        chatHeartsSend3TimesAfterAuth = AppPrefernceUtils.getBooleanAtKey(App.string(R.string.lab_chat_leave_msg));
    }
}
