/*
 * Wraps the app's boolean preferences, read and written through AppPreference with the application
 * context, and uses them to drive one-time red-dot badges and saved checkbox states. A red dot's
 * key stores whether the dot was already seen: the dot shows while the flag is false and stays off
 * once the flag is set.
 */
package jd.dd.waiter;

import android.text.TextUtils;

import jd.dd.waiter.ui.widget.RedDotTextView;

public final class AppPrefernceUtils {

    public static boolean getBooleanAtKey(String key) {
        return getBooleanAtKey(key, false);
    }

    public static boolean getBooleanAtKey(String key, boolean defaultVal) {
        boolean result = AppPreference.getBoolean(App.getAppContext(), key, defaultVal);

        return result;
    }


    public static void setBooleanAtKey(String key, boolean result) {
        AppPreference.putBoolean(App.getAppContext(), key, result);
    }


    public static void onRedDotViewShowDot(RedDotTextView view, String key) {

        if (null == view || TextUtils.isEmpty(key)) {
            return;
        }


        // A key that was never written reads false, so a new dot starts visible.
        boolean isShowed = getBooleanAtKey(key);

        view.setRedDotAvailable(!isShowed);


    }


    public static void onRedDotViewDisableDot(RedDotTextView view, String key) {

        if (null == view || TextUtils.isEmpty(key)) {
            return;
        }

        setBooleanAtKey(key, true);

        view.setRedDotAvailable(false);

    }

    /**
     * Checkboxes with no stored value start checked.
     */
    private static final boolean defVal_side_checkbox = true;

    public static void onCheckBoxInit(android.widget.CheckBox button, String key) {
        if (null == button || TextUtils.isEmpty(key)) {
            return;
        }
        boolean isChecked = getBooleanAtKey(key, defVal_side_checkbox);
        button.setChecked(isChecked);
    }

    public static void onCheckBoxChecked(android.widget.CheckBox button, String key, boolean isChecked) {
        // Only the flag is stored; the button argument is not read.
        setBooleanAtKey(key, isChecked);
    }


    public interface RedDot {

        String SETTING_MESSAGE = "rdSettingMsg";
        String SETTING_WORKSPACE_ADD_PLUGIN = "rdSettingWpAddPlugins";

    }

    public interface CheckBox {

    }

    public interface VERSION_ONCE {
        String PERMISSIONS = "pemissions";
    }

}
