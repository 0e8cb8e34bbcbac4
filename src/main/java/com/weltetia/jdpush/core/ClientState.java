/*
 * Device and client state helpers: a lazily created singleton that holds the context and the
 * cached app record. Static helpers build a device identifier, detect the vendor ROM through
 * system properties, classify the active network, and convert shorts to two big-endian bytes and
 * back. The app record is read through AppInfoDbUtil only when the cached one is empty, so
 * setContext must be called before getAppInfo.
 */
package com.weltetia.jdpush.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.entity.db.AppInfo;
import com.weltetia.jdpush.util.CommonUtil2;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ClientState
{

    private Context context;

    /**
     * Starts as a fresh AppInfo rather than null, so the first getAppInfo call goes to the
     * database only if AppInfo.isEmpty counts it as empty.
     */
    private AppInfo appInfo = new AppInfo();

    private static ClientState instance;


    /**
     * Created on first call without synchronization; later calls return the same object.
     */
    public static ClientState getInstance()
    {
        if (instance == null)
        {
            instance = new ClientState();
        }
        return instance;
    }

    /**
     * Calls SystemProperties.get(key, def) through reflection; if any reflective step fails the
     * result is null, not def.
     */
    private static String getSystemProperty(String key, String def)
    {
        String obj = null;
        try
        {
            Class<?> cs = Class.forName("android.os.SystemProperties");
            Method gotDef = cs.getMethod("get", String.class, String.class);
            obj = (String) gotDef.invoke(cs, key, def);
        }
        catch (Exception ignored)
        {
        }
        return obj;
    }

    /**
     * Big-endian: b[0] is the high byte and b[1] the low one, each masked to 0..255 first so sign
     * bits don't spread. Example: {0x01, 0x02} gives 0x0102 = 258, and {0xFF, 0xFE} gives -2. Null
     * gives 0, and the array needs at least two elements.
     */
    public static short bytesToShort(byte[] b)
    {
        short s = 0;
        if (b != null)
        {
            short low = (short) (b[1] & 0xff);
            short high = (short) (b[0] & 0xff);
            high <<= 8;
            s = (short) (low | high);
        }
        return s;
    }

    /**
     * Inverse of bytesToShort: 258 gives {0x01, 0x02}.
     */
    public static byte[] shortToBytes(short s)
    {
        byte[] buf = new byte[2];
        buf[0] = (byte) (s >> 8);
        buf[1] = (byte) (s);
        return buf;
    }

    /***
     * 获取设备唯一标识符
     */
    public static String getDeviceIdentifier(Context context)
    {
        // Joins the IMEI with dashes removed and the Wi-Fi MAC with dashes, dots and colons
        // removed, separated by one dash that is always present. A MAC 0a:1b:2c becomes 0a1b2c,
        // and with neither value available the result is just "-".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder imeiPlusMac = new StringBuilder();

        String imei = tm.getDeviceId();
        if (!TextUtils.isEmpty(imei))
        {
            imei = imei.trim().replaceAll("-", "");

        }

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String mac = null;
        mac = wm.getConnectionInfo().getMacAddress();
        if (!TextUtils.isEmpty(mac)) mac = mac.trim().replaceAll("-|\\.|:", "");

        if (!TextUtils.isEmpty(imei)) imeiPlusMac.append(imei);
        imeiPlusMac.append("-");
        if (!TextUtils.isEmpty(mac)) imeiPlusMac.append(mac);

        return imeiPlusMac.toString();
    }

    //0:其它 1:小米 2:华为 3:魅族
    public static int getRomType()
    {
        // Checks run in a fixed order and the first hit wins: a non-empty EMUI version gives 2,
        // then MIUI properties give 1, then the Meizu test gives 3, and anything else stays 0.
        int type = 0;
        
        if(TextUtils.isEmpty(getEmuiVersion()) == false)
        {
            type = 2;
        }
        else if(isMiui())
        {
            type = 1;
        }
        else if(isMeizu())
        {
            type = 3;
        }

        return type;
    }


    /***
     * 获取网络类型（2：移动网络(CDMA/iDEN除外),3:wifi，0：无网络,1:CDMA/iDEN）
     */
    public static int getNetworkType2(Context context){
        // Returns 0 when there is no active network, it isn't connected, or any exception occurs,
        // and 3 for a type name of WIFI. For MOBILE it returns 1 only for the IDEN and CDMA
        // subtypes and 2 for every other subtype, including LTE and unknown ones. Any other type
        // name leaves 0.
        int netType = 0;
        boolean is3G = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            if(info==null || !info.isConnected())
                return netType;
            String typeName = info.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                netType =3;
            }else if(typeName.equalsIgnoreCase("MOBILE")) {
                int type = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                switch (type) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        is3G = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        is3G = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GSM:
                        is3G = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        is3G = true;
                }
                if(is3G){
                    netType = 2;
                }else{
                    netType = 1;

                }
            }
        }catch (Exception e){

        }

        return netType;
    }


	 private static final String TAG = "RomUtil";

	 /**
	  * Calls SystemProperties.get(String) by reflection for the EMUI version property. It returns
	  * "" both when the property is empty and when reflection fails, so callers can only test for
	  * emptiness.
	  */
	 private static String getEmuiVersion() {
	    try {
	        Class<?> clz = Class.forName("android.os.SystemProperties");
	        Class<?>[] params = new Class<?>[1];
	        params[0] = String.class;
	        Method method = clz.getDeclaredMethod("get", params);
	        Object[] paramValues = new Object[1];
	        paramValues[0] = "ro.build.version.emui";
	        String emuiVersion = (String) method.invoke(clz, paramValues);
	        Log.d(TAG, "get EMUI version is:" + emuiVersion);
	        if (!TextUtils.isEmpty(emuiVersion)) {
	            return emuiVersion;
	        }
	    } catch (final ClassNotFoundException e) {
	        Log.e(TAG, " getEmuiVersion wrong, ClassNotFoundException");
	    } catch (final LinkageError e) {
	        Log.e(TAG, " getEmuiVersion wrong, LinkageError");
	    } catch (final NoSuchMethodException e) {
	        Log.e(TAG, " getEmuiVersion wrong, NoSuchMethodException");
	    } catch (final NullPointerException e) {
	        Log.e(TAG, " getEmuiVersion wrong, NullPointerException");
	    } catch (final Exception e) {
	        Log.e(TAG, " getEmuiVersion wrong");
	    }
	    return "";
	 }
	
	/**
	 * True when any one of the three MIUI properties comes back non-null from
	 * CommonUtil2.getProperty; an IOException leaves it false.
	 */
	private static boolean isMiui()
    {
        boolean flag = false;
        try
        {
            CommonUtil2 commonUtil = CommonUtil2.getInstance();
            // MIUI
            String miui_ui_code = commonUtil.getProperty("ro.miui.ui.version.code");
            String miui_ui_name = commonUtil.getProperty("ro.miui.ui.version.name");
            String miui_internal_storage = commonUtil.getProperty("ro.miui.internal.storage");

            if(miui_ui_code != null || miui_ui_name != null || miui_internal_storage != null)
            {
                flag = true;
            }
            
        }
        catch (IOException e)
        {}

        return flag;
    }

    /**
     * Applies only when the brand is meizu, compared ignoring case. An empty or unreadable display
     * id counts as a match. Otherwise every non-digit is removed and the first remaining digit
     * must exceed 3, so "X7.2" gives "72", digit 7, true. Any exception, including one from a
     * display id with no digits, returns false.
     */
    private static boolean isMeizu()
    {
        boolean flag = false;
        try
        {
            if("meizu".equalsIgnoreCase(android.os.Build.BRAND))
            {
                String v = getSystemProperty("ro.build.display.id", "");
                if (TextUtils.isEmpty(v)) {
                    flag = true;
                    return flag;
                }
                List strList = new ArrayList();
                Pattern p = Pattern.compile("[^0-9]");
                Matcher m = p.matcher(v);
                String temRet = m.replaceAll("");
                for (int i = 0; i < temRet.length(); i++) {
                    String sub = temRet.substring(i, i + 1);
                    strList.add(sub);
                }

                Log.d("rom",v+"---" +strList.get(0));
                if(Integer.valueOf((String) strList.get(0)) > 3) {
                	flag = true;
                	return flag;
                }
			}
        }
        catch (Exception e)
        {}

        return flag;
    }

    public final void setContext(Context context)
    {
        this.context = context;
    }

    public final void setAppInfo(AppInfo appInfo)
    {
        this.appInfo = appInfo;
    }

    /**
     * Reloads from the database by the app id from CommonUtil2 whenever the cached record is
     * empty, and keeps the result as the new cache.
     */
    public final AppInfo getAppInfo()
    {
        if (AppInfo.isEmpty(appInfo))
        {
            appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(CommonUtil2.getAppId(context));
        }
        return appInfo;
    }

}
