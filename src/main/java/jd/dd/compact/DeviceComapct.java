/*
 * Works out the device brand and ROM from lowercased Build fields read once when the class loads,
 * and wraps settings that differ across Android levels: Wi‑Fi sleep policy, notification-volume
 * silence, checking and enabling notifications, and battery-optimization exemption. Most methods
 * branch on the API level, and several reach hidden framework methods by reflection. Failures
 * become a neutral result (0, false, an empty string or null) instead of being thrown. Screens are
 * opened only after resolveActivity finds an activity for the intent. The brand checks build on
 * each other: isMIUI calls isXiaoMi, which calls isRedmi.
 */
package jd.dd.compact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import java.lang.reflect.Method;

public class DeviceComapct {
    private static final String TAG = "DeviceComapct";
    /**
     * Defaults to the empty string, so if reading a Build field throws, the later startsWith,
     * contains and equals checks return false instead of failing on null.
     */
    public static String MODEL = "";
    public static String FINGERPRINT = "";
    public static String PRODUCT = "";
    /**
     * Captured once when the class loads; only getWifiSleepPolicyIntent reads it, while the other
     * methods read SDK_INT directly.
     */
    public static int OS_INT = android.os.Build.VERSION.SDK_INT;

    static {
        try {
            MODEL = android.os.Build.MODEL.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            FINGERPRINT = android.os.Build.FINGERPRINT.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            PRODUCT = android.os.Build.MANUFACTURER.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isXiaoMi() {
        // Both parts must hold: a model "mi 8" with a fingerprint containing "xiaomi" passes, but
        // a model starting with "mi" whose fingerprint lacks "xiaomi" fails unless the model also
        // contains "redmi".
        return (MODEL.startsWith("mi") && FINGERPRINT.contains("xiaomi")) || isRedmi();
    }

    public static boolean isRedmi() {
        return (MODEL.contains("redmi"));
    }

    public static boolean isMIUI() {
        // True for any build whose fingerprint contains "miui", even when isXiaoMi is false.
        return FINGERPRINT.contains("miui") || isXiaoMi();
    }

    public static boolean isHuawei() {
        // An exact match on the lowercased manufacturer, so any other manufacturer string,
        // including one that only contains "huawei", gives false.
        return "huawei".equals(PRODUCT);
    }

    public static boolean isMeizu() {
        // Delegates to the Meizu push SDK utility rather than to the fields read above.
        return MzSystemUtils.isBrandMeizu();
    }

    public static boolean isSumsang() {
        return "samsung".equals(PRODUCT);
    }

    public static boolean isHTC() {
        return "htc".equals(PRODUCT);
    }

    public static boolean isEmui() {
        // True only when getEmuiVersion returns a non-empty string; an unset property and a failed
        // lookup both give false.
        String emuiVerion = DeviceComapct.getEmuiVersion();
        if (TextUtils.isEmpty(emuiVerion)) {
            return false;
        }
        return true;
    }

    /**
     * Reads the "ro.build.version.emui" system property through the hidden
     * SystemProperties.get(String) method. It returns the empty string when the property is unset
     * or when any reflection step throws, and logs each exception type separately.
     */
    public static String getEmuiVersion() {
        String emuiVerion = "";
        Class<?>[] clsArray = new Class<?>[]{String.class};
        Object[] objArray = new Object[]{"ro.build.version.emui"};
        try {
            Class<?> SystemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = SystemPropertiesClass.getDeclaredMethod("get", clsArray);
            // get is static, so the receiver passed to invoke is ignored and the Class object
            // serves as a placeholder.
            String version = (String) get.invoke(SystemPropertiesClass, objArray);
            Log.d(TAG, "get EMUI version is:" + version);
            if ((!TextUtils.isEmpty(version))) {
                return version;
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, " getEmuiVersion wrong, ClassNotFoundException");
        } catch (LinkageError e) {
            Log.e(TAG, " getEmuiVersion wrong, LinkageError");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, " getEmuiVersion wrong, NoSuchMethodException");
        } catch (NullPointerException e) {
            Log.e(TAG, " getEmuiVersion wrong, NullPointerException");
        } catch (Exception e) {
            Log.e(TAG, " getEmuiVersion wrong");
        }
        return emuiVerion;
    }

    public static int getWifiSleepPolicy(Context context) {
        // Below API 17 the value is read from Settings.System, and from API 17 on from
        // Settings.Global. Either way it is -1 when the setting is absent.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, -1) : Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, -1);
    }

    public static boolean isWifiSleepPolicyNever(Context context) {
        // An absent setting (-1) never equals the NEVER constant, so it counts as not "never".
        return getWifiSleepPolicy(context) == Settings.Global.WIFI_SLEEP_POLICY_NEVER;
    }

    /**
     * Below API 17 the setting is written directly. From API 17 on it only opens the Wi‑Fi IP
     * settings screen for the user, so true there means the screen was launched, not that the
     * policy is now "never".
     */
    public static boolean changeWifiSleepPolicy2Never(Context context) {
        boolean ret;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
            ret = Settings.System.putInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY,
                    Settings.Global.WIFI_SLEEP_POLICY_NEVER);
        else {
            Intent intent = new Intent(Settings.ACTION_WIFI_IP_SETTINGS);
            ret = DeviceComapct.startSafeActivity(context, intent);
        }
        return ret;
    }

    public static Intent getWifiSleepPolicyIntent(Context context) {
        Intent intent;

        // Below N this gives the Wi‑Fi IP settings screen, from N on the main Wi‑Fi settings. The
        // intent is only built here, not started.
        if (OS_INT < Build.VERSION_CODES.N) {
            intent = new Intent(android.provider.Settings.ACTION_WIFI_IP_SETTINGS);
        } else {
            intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        }

        return intent;
    }

    public static boolean isSilentMode(Context context) {
        int mode;
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Activity.AUDIO_SERVICE);
            // A notification-stream volume of 0 counts as silent; any other volume counts as not
            // silent.
            mode = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        } catch (Exception e) {
            e.printStackTrace();
            // Setting 1 on failure makes the method return false, so an unreadable volume counts
            // as not silent.
            mode = 1;// 读取失败则为非静音模式
        }

        return mode == 0;
    }

    public static boolean startSafeActivity(Context context, Intent intent) {
        return startSafeActivity(context, intent, 0);
    }

    /**
     * Returns false for a null context or intent, when no activity resolves, or when starting
     * throws. The caller's intent is changed in place when the NEW_TASK flag is added.
     */
    public static boolean startSafeActivity(Context context, Intent intent, int requestCode) {
        boolean ret = false;
        if ((null != context) && (null != intent)) {

            // An Application context has no task of its own, so NEW_TASK is needed for the start
            // to succeed.
            if (context instanceof Application)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // MATCH_DEFAULT_ONLY matches what startActivity can launch, so an intent with no
            // handler is skipped rather than thrown.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

            try {
                if (resolveInfo != null) {
                    // A result is requested only for a positive requestCode and an Activity
                    // context; otherwise the requestCode is ignored. The one-argument overload
                    // passes 0, which always takes the plain start.
                    if (requestCode > 0 && context instanceof Activity) {
                        Activity activity = (Activity) context;
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        context.startActivity(intent);
                    }
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    // 返回值: -1 通知可用, 1 通知不可用, 0 检测失败
    public static int isNotificationEnabled(Context context) {
        // Chooses the probe by API level: 18 and above ask AppOps, exactly 17 uses the enqueue
        // probe with a user id, and below 17 the five-argument probe. Any exception they throw
        // becomes 0.
        try {
            // 4.3 及以上
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return isNotificationEnabled18(context);
            }
            // 仅 4.2
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return isNotificationEnabled17(context);
            }
            // 4.2 以下
            else {
                return isNotificationEnabled15_16(context);
            }
        } catch (Exception e) {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static int isNotificationEnabled18(Context context) {
        int result = 0;
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);// android.content.Context.APP_OPS_SERVICE = "appops"
        try {
            // Calls the hidden checkOpNoThrow(op, uid, package) on AppOpsManager for this app's
            // uid and package.
            Method method = mAppOps.getClass().getDeclaredMethod("checkOpNoThrow", int.class, int.class, String.class);
            method.setAccessible(true);
            // android.app.AppOpsManager.OP_POST_NOTIFICATION = 11
            int mode = (Integer) method.invoke(mAppOps, 11, context.getApplicationInfo().uid,
                    context.getPackageName());
            // Only MODE_ALLOWED maps to -1; any other mode, such as MODE_IGNORED, maps to 1.
            // Reflection failures skip this line and leave 0.
            result = (mode == AppOpsManager.MODE_ALLOWED) ? -1 : 1;
        } catch (Exception e) {
        }
        return result;
    }

    // 尝试发送一条通知, 能发出则返回 -1, 否则返回 1, 出错返回 0
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int isNotificationEnabled17(Context context) {
        int result = 0;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);// android.content.Context.NOTIFICATION_SERVICE = "notification";
        //获取引用并设置为可访问
        Method method;
        try {
            // @hide
            method = notificationManager.getClass().getDeclaredMethod("getService");// !!@hide!!
            method.setAccessible(true);
            // private final INotificationManager sService
            Object iInterface = method.invoke(notificationManager);
            //获取引用并设置为可访问
            // public void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idReceived, int userId)
            Method enqueueMethod = iInterface.getClass().getDeclaredMethod("enqueueNotificationWithTag", String.class, String.class, int.class,
                    Notification.class, int[].class, int.class);
            enqueueMethod.setAccessible(true);
            // @hide
            Method myUserIdMethod = UserHandle.class.getDeclaredMethod("myUserId");
            myUserIdMethod.setAccessible(true);
            Notification notification = new Notification();
            // Clearing sound and vibrate keeps the probe notification silent.
            notification.sound = null;
            notification.vibrate = null;
            int notifyId = 99999;
            int[] idReceived = new int[1];
            // 尝试发送通知栏信息
            enqueueMethod.invoke(iInterface, context.getPackageName(), null, notifyId, notification, idReceived, myUserIdMethod.invoke(UserHandle.class));
            // The probe is cancelled right after it is sent, so it does not stay visible.
            notificationManager.cancel(notifyId);
            // The service writes the posted id into idReceived. If 99999 comes back, the result is
            // -1; if the slot stays 0, the result is 1.
            result = (idReceived[0] == notifyId) ? -1 : 1;
        } catch (Exception e) {
        }
        return result;
    }

    // 尝试发送一条通知, 能发出则返回 -1, 否则返回 1, 出错返回 0
    private static int isNotificationEnabled15_16(Context context) {
        int result = 0;  //结果
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);// android.content.Context.NOTIFICATION_SERVICE = "notification";
        //获取引用并设置为可访问
        Method method;
        try {
            // @hide
            method = notificationManager.getClass().getDeclaredMethod("getService");// !!@hide!!
            method.setAccessible(true);
            // private final INotificationManager sService
            Object iInterface = method.invoke(notificationManager);
            //获取引用并设置为可访问
            // public void enqueueNotificationWithTag(String pkg, String tag, int id, Notification notification, int[] idOut)
            method = iInterface.getClass().getDeclaredMethod("enqueueNotificationWithTag", String.class, String.class, int.class, Notification.class, int[].class);
            method.setAccessible(true);
            Notification notification = new Notification();
            notification.sound = null;
            notification.vibrate = null;
            int notifyId = 99999;
            int[] idReceived = new int[1];
            // 尝试发送通知栏信息
            method.invoke(iInterface, context.getPackageName(), null, notifyId, notification, idReceived);
            notificationManager.cancel(notifyId);
            result = (idReceived[0] == notifyId) ? -1 : 1;

        } catch (Exception e) {
        }
        return result;
    }

    public static boolean enableNotification(Context context) {
        boolean isHandle = false;
        int sdk = android.os.Build.VERSION.SDK_INT;
        // API 18–19 switches AppOps directly. API 16, 17 and 20 and above open the app details
        // screen; for example API 23 goes to enableNotification16. Below 16 the method returns
        // false.
        if (sdk >= 18 && sdk <= 19)
            isHandle = DeviceComapct.enableNotification18_19(context);
        else if (sdk >= 16)
            isHandle = DeviceComapct.enableNotification16(context);

        return isHandle;
    }

    public static boolean enableNotification18_19(Context context) {
        boolean ret = false;
        int sdk = android.os.Build.VERSION.SDK_INT;
        // The level is checked again because this method is public and can be called directly.
        if (sdk >= 18 && sdk <= 19) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                int op = 11;// OP_POST_NOTIFICATION
                Method method = mAppOps.getClass().getDeclaredMethod("setMode", int.class, int.class, String.class, int.class);
                method.setAccessible(true);
                // Calls the hidden setMode to put the notification op to MODE_ALLOWED. The true
                // that follows only means the call returned without throwing.
                method.invoke(mAppOps, op, context.getApplicationInfo().uid, context.getPackageName(), AppOpsManager.MODE_ALLOWED);
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    private static boolean enableNotification16(Context context) {
        boolean ret = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // The intent builder already adds NEW_TASK for an Application context. The intent
                // is started only if an activity resolves for it.
                Intent intent = getEnableNotificationIntentAt16(context);
                if (null != context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    context.startActivity(intent);
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public static Intent getEnableNotificationIntentAt16(Context context) {
        Intent intent = null;
        // Returns null below API 16, so callers must check for null. Otherwise the intent targets
        // this app's details screen via a "package:<name>" URI.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));

            if (context instanceof Application)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean ret = true;
        // Below M there is no battery-optimization exemption to check, so the method returns true
        // and treats the app as already exempt.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isWhiteList = pm.isIgnoringBatteryOptimizations(packageName);

            ret = isWhiteList;
        }

        return ret;
    }

    public static Intent getIgnoringBatteryOptimizationsIntent(Context context) {
        Intent intent = null;
        // Returns null when the app is already exempt, which includes every level below M, so a
        // null result means no request is needed.
        if (!DeviceComapct.isIgnoringBatteryOptimizations(context)) {
            intent = new Intent();
            String packageName = context.getPackageName();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }

        return intent;
    }


    public static boolean enableIgnoringBatteryOptimizations(Context context) {
        boolean ret = true;
        Intent intent = getIgnoringBatteryOptimizationsIntent(context);
        // Without braces the if governs the whole try. So true is returned both when no intent is
        // built and when none resolves; false comes only from ActivityNotFoundException.
        if (null != intent && null != context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY))
            try {
                // A context that is not an Activity has no task of its own, so NEW_TASK is added
                // before the start.
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ret = false;
            }
        return ret;
    }
}
