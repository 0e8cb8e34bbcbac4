/*
 * Builds a device identifier of the form deviceId-mac and keeps it in memory and in KeyValueStore
 * under "mauuidkey". getUuid tries readCachedUuid first, then buildDeviceId, which starts
 * fetchMacAddress with the shared SharedMacListener and blocks until that listener has set
 * cachedMac and macReady. The MAC comes from WifiManager, from the wlan0 interface via getWifiMac,
 * or from a MacPollingThread when both yield an empty string.
 */
package com.weltetia.jdma.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceUuid {

    /**
     * Written by SharedMacListener; while it is null, buildDeviceId fetches the MAC again.
     */
    static String cachedMac = null;
    /**
     * Read under the listener's lock so buildDeviceId can skip waiting when the callback has
     * already run.
     */
    static boolean macReady = false;

    @TargetApi(9)
    public static String getWifiMac() {
        String s = "";
        try {
            List nifs = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (Object obj : nifs) {
                NetworkInterface ni = (NetworkInterface) obj;

                // Only wlan0 is read; if no such interface exists the empty string is returned.
                if (!ni.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] hardwareAddress = ni.getHardwareAddress();
                if (hardwareAddress == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : hardwareAddress) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. bytes 0x1A,
                    // 0x2B give "1A:2B:", and the trailing colon is removed below.
                    sb.append(String.format("%02X:", b));
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                s = sb.toString();
                break;
            }
        } catch (Exception e) {
        }
        return s;
    }

    private static String cachedUuid;
    private static MacListener macListener = new SharedMacListener();

    /**
     * 先从缓存里面取，缓存里面没有 取deviceId和macAddress 拼接，macAddress 不为空时保存到本地缓存中
     */
    public static synchronized String getUuid(Context context) {

        String uuid = readCachedUuid(context);

        // A freshly built value is stored but not put in cachedUuid; the next call loads it from
        // the store through readCachedUuid.
        if (uuid == null) {
            uuid = buildDeviceId(context);
            if (isValidUuid(uuid)) {
                KeyValueStore.putString("mauuidkey", uuid, context);
            }
        }

        return uuid;

    }

    /**
     * 获取设备macAddress
     */
    public static synchronized void fetchMacAddress(MacListener listener, Context context) {
        try {
            WifiManager wifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager == null) {
                listener.onMacAddress(null);
                return;
            }
            String mMac = wifiManager.getConnectionInfo().getMacAddress();

            // From SDK M on, or when the reported MAC is 02:00:00:00:00:00, the interface address
            // is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || mMac.equals("02:00:00:00:00:00")) {
                mMac = getWifiMac();
            }
            if (!"".equals(mMac)) {
                listener.onMacAddress(mMac);
            } else {
                // The lock is new and shared with nothing else, so the thread's wait on it acts as
                // a plain timed pause.
                Object lock = new Object();
                new MacPollingThread(wifiManager, lock, listener).start();
            }
        } catch (Exception e) {
            listener.onMacAddress(null);
            e.printStackTrace();
        }
    }

    /**
     * 用 deviceId 和 macAddress 拼接 uuid
     */
    public static String buildDeviceId(Context context) {
        StringBuilder sb = new StringBuilder();

        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = deviceId.trim().replaceAll("-", "");
        }

        String mac;
        if (cachedMac == null) {
            // When the MAC is found directly the listener runs on this thread before the wait and
            // sets macReady, so the check below avoids blocking; otherwise the polling thread's
            // callback notifies.
            fetchMacAddress(macListener, context);
            synchronized (macListener) {
                try {
                    if (!macReady) {
                        macListener.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (cachedMac == null) {
                mac = "";
            } else {
                mac = cachedMac;
            }
        } else {
            mac = cachedMac;
        }

        if (!TextUtils.isEmpty(mac)) {
            // Separators are stripped so only the dash added below remains, e.g. deviceId 12345-6
            // and MAC AA:BB:CC give 123456-AABBCC.
            mac = mac.trim().replaceAll("-|\\.|:", "");
        }

        if (!TextUtils.isEmpty(deviceId)) {
            sb.append(deviceId);
        }

        sb.append("-");

        if (!TextUtils.isEmpty(mac)) {
            sb.append(mac);
        }

        return sb.toString();
    }

    private static boolean isValidUuid(String uuid) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(uuid)) {
            String[] split = uuid.split("-");
            // Only a non-empty MAC part passes: "-AABBCC" splits into "" and "AABBCC", while
            // "123456-" splits into just "123456" because split drops trailing empty strings.
            if (split.length > 1) {
                isValid = !TextUtils.isEmpty(split[1]);
            }
        }
        return isValid;
    }

    private static String readCachedUuid(Context context) {
        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        }
        String uuid = KeyValueStore.getString("mauuidkey", context);
        if (isValidUuid(uuid)) {
            cachedUuid = uuid;
            return cachedUuid;
        }
        return null;
    }

}
