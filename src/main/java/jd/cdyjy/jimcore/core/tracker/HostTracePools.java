/*
 * Keeps the tracker's chat and HTTP host lists in memory and in the preferences as JSON. The first
 * read of each list loads it from the preferences, and later reads use the copy in memory.
 * saveTrackerInfo replaces a list only when the answer holds a non-empty one. When a list is still
 * empty, the readers fall back to the TcpConstant defaults. The HTTP list is turned into
 * "host[:port]" strings that getNextHost and getNextValidIndex index into. Every access to sTcp
 * and sHttp passes through a synchronized static method, so the class lock guards both fields.
 */
package jd.cdyjy.jimcore.core.tracker;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.TTrackerGet;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.tools.CorePrefUtils;

/**
 * The chat (TCP) and HTTP hosts the client may use, as the tracker last gave them. With none
 * stored, the settable TcpConstant.TCP_DEFAULT / PORT_DEFAULT / SSL (and HTTP_DEFAULT) stand in.
 */
public class HostTracePools {
    private static final String TAG = HostTracePools.class.getSimpleName();
    private static final String KEY_TCP = "tracker_tcp";
    private static final String KEY_HTTP = "tracker_http";

    /**
     * Null means not loaded yet. load may return null again, so each read asks the preferences
     * again until something has been stored.
     */
    private static ArrayList<TbTracker> sTcp;
    private static ArrayList<TbTracker> sHttp;

    /**
     * Stores what the tracker answered; an empty answer keeps the hosts stored before.
     */
    public static synchronized void saveTrackerInfo(TTrackerGet trackerGet) {
        if (trackerGet == null) {
            return;
        }
        if (trackerGet.mTcpTrackers != null && !trackerGet.mTcpTrackers.isEmpty()) {
            // The list is copied, so later changes to the tracker answer's own list do not reach
            // the pool.
            sTcp = new ArrayList<TbTracker>(trackerGet.mTcpTrackers);
            CorePrefUtils.putString(KEY_TCP, JsonUtils.getInstance().toJson(sTcp));
        }
        if (trackerGet.mHttpTrackers != null && !trackerGet.mHttpTrackers.isEmpty()) {
            sHttp = new ArrayList<TbTracker>(trackerGet.mHttpTrackers);
            CorePrefUtils.putString(KEY_HTTP, JsonUtils.getInstance().toJson(sHttp));
        }
        LogUtils.d(TAG, "saveTrackerInfo tcp=" + sTcp + " http=" + sHttp);
    }

    /**
     * Returns null when the key is missing or empty, or when its JSON cannot be read. The error is
     * logged, not thrown, so the callers fall back to their defaults.
     */
    private static ArrayList<TbTracker> load(String key) {
        try {
            String json = CorePrefUtils.getString(key, null);
            if (!TextUtils.isEmpty(json)) {
                return JsonUtils.getInstance().fromJson(json, new TypeToken<ArrayList<TbTracker>>() {
                }.getType());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "load " + key + " " + e.toString());
        }
        return null;
    }

    /**
     * The chat hosts to try, in order.
     */
    public static synchronized ArrayList<TbTracker> getTrackerTcpAPNs() {
        if (sTcp == null) {
            sTcp = load(KEY_TCP);
        }
        // A fresh list is returned each time, so callers can change it without touching sTcp.
        ArrayList<TbTracker> result = new ArrayList<TbTracker>();
        if (sTcp != null) {
            result.addAll(sTcp);
        }
        // The default entry is added only when nothing is stored. It gets an empty address, and
        // its ssl is 1 or 0 from the TcpConstant.SSL flag.
        if (result.isEmpty() && !TextUtils.isEmpty(TcpConstant.TCP_DEFAULT)) {
            TbTracker def = new TbTracker();
            def.host = TcpConstant.TCP_DEFAULT;
            def.address = "";
            def.port = TcpConstant.PORT_DEFAULT;
            def.ssl = TcpConstant.SSL ? 1 : 0;
            result.add(def);
        }
        return result;
    }

    private static synchronized ArrayList<String> httpHosts() {
        if (sHttp == null) {
            sHttp = load(KEY_HTTP);
        }
        ArrayList<String> hosts = new ArrayList<String>();
        if (sHttp != null) {
            for (TbTracker t : sHttp) {
                // A non-empty address wins over the host, and the port is added only when it is
                // positive. For example, address empty, host "h1" and port 80 give "h1:80", while
                // the same host with port 0 gives "h1".
                String h = TextUtils.isEmpty(t.address) ? t.host : t.address;
                if (!TextUtils.isEmpty(h)) {
                    hosts.add(t.port > 0 ? h + ":" + t.port : h);
                }
            }
        }
        // Only a pool that gave no usable host gets the single default.
        if (hosts.isEmpty() && !TextUtils.isEmpty(TcpConstant.HTTP_DEFAULT)) {
            hosts.add(TcpConstant.HTTP_DEFAULT);
        }
        return hosts;
    }

    /**
     * The HTTP host at this index of the pool, or null.
     */
    public static String getNextHost(int index) {
        // The host list is rebuilt on each call, so the index always refers to the current pool. A
        // negative or too-large index gives null.
        ArrayList<String> hosts = httpHosts();
        if (index >= 0 && index < hosts.size()) {
            return hosts.get(index);
        }
        return null;
    }

    /**
     * The index itself when the pool has a host there, otherwise -1.
     */
    public static int getNextValidIndex(int index) {
        // Rebuilds the host list as well. With a pool of two hosts, 1 gives 1 and 2 gives -1.
        return (index >= 0 && index < httpHosts().size()) ? index : -1;
    }
}
