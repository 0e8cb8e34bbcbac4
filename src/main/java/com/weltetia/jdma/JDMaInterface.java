/*
 * Turns click and page-view parameters into JSON records and uploads them. Each send call builds
 * its record on the caller's thread, then queues a task on the single sender thread. That task
 * stamps the device id, appends the record to the pending list and posts the whole list as one
 * array. Because the sender is single-threaded, device-id reads and flushes run one at a time in
 * submission order. A post that fails leaves every record queued, so the next send retries those
 * records together with its own.
 */
package com.weltetia.jdma;

import android.content.Context;
import android.util.Log;

import com.weltetia.jdma.common.utils.DeviceUuid;
import com.weltetia.jdma.http.HttpPostTask;
import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdma.minterface.PvInterfaceParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry of the analytics SDK. Each click or page view becomes one record carrying the common
 * info; records wait in a queue and are posted as one JSON array on a background thread. Records
 * the server did not take stay queued and go with the next post.
 */
public class JDMaInterface {
    private static final String TAG = "JDMa";
    private static final String REPORT_URL = "http://stat.analytics.example/log/sdk";

    static final int EVENT_CLICK = 1;
    static final int EVENT_PV = 2;

    /**
     * All network work and the lazy device-id read run on this one thread, which is why sUuid is
     * read and written without a lock.
     */
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
    /**
     * Records not yet accepted by the server, oldest first. The list grows with each failed post
     * and shrinks only after a successful one.
     */
    private static final List<JSONObject> sPending = new ArrayList<JSONObject>();

    private static boolean sDebug;
    /**
     * The click counter is incremented before use, so the first click carries seq 1, and a page
     * view sent before any click carries 0.
     */
    private static int sSeq;
    private static String sUuid;

    /**
     * Queues the device-id read ahead of any record, so the id is already cached when the first
     * record is stamped.
     */
    public static void init(Context context, MaInitCommonInfo info) {
        final Context app = context.getApplicationContext();
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                uuid(app);
            }
        });
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void sendClickData(Context context, MaInitCommonInfo info, ClickInterfaceParam param) {
        // Each click takes the next number: after two clicks, the third goes out with seq 3, and
        // page views that follow reuse 3.
        JSONObject record = newRecord(info, EVENT_CLICK, ++sSeq);
        put(record, "event_id", param.event_id);
        put(record, "event_param", param.event_param);
        put(record, "page_name", param.page_name);
        put(record, "next_page_name", param.next_page_name);
        send(context, record, EVENT_CLICK);
    }

    /**
     * A page view goes out under the current sequence number, which it does not advance.
     */
    public static void sendPvDataNotIncSeq(Context context, MaInitCommonInfo info, PvInterfaceParam param) {
        JSONObject record = newRecord(info, EVENT_PV, sSeq);
        put(record, "page_name", param.page_name);
        put(record, "page_param", param.page_param);
        put(record, "load_time", param.loadTime);
        put(record, "pin", param.pin);
        put(record, "last_page", param.lastPage);
        send(context, record, EVENT_PV);
    }

    private static JSONObject newRecord(MaInitCommonInfo info, int type, int seq) {
        JSONObject record = new JSONObject();
        if (info != null) {
            put(record, "site_id", info.site_id);
            put(record, "app_device", info.app_device);
            put(record, "appv", info.appv);
            put(record, "appc", info.appc);
            put(record, "build", info.build);
            put(record, "channel", info.channel);
            put(record, "guid", info.guid);
        }
        // When info is null the common fields are left out, but type, seq and time are always set.
        put(record, "type", type);
        put(record, "seq", seq);
        put(record, "time", System.currentTimeMillis());
        return record;
    }

    /**
     * org.json removes the key when the value is null, so parameter fields left null are simply
     * absent from the record.
     */
    private static void put(JSONObject record, String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void send(Context context, final JSONObject record, final int type) {
        // Only the application context is captured by the queued task, so a short-lived caller
        // context such as an Activity is not kept alive until the task runs.
        final Context app = context.getApplicationContext();
        if (sDebug) {
            Log.d(TAG, "record: " + record);
        }
        sSender.execute(new Runnable() {
            @Override
            public void run() {
                // The uuid is stamped here rather than in newRecord so that the device-id read
                // stays on the sender thread.
                put(record, "uuid", uuid(app));
                synchronized (sPending) {
                    sPending.add(record);
                }
                // The type and site id of the newest record label the whole batch, even when older
                // queued records carry different ones.
                flush(type, record.optString("site_id"));
            }
        });
    }

    /**
     * Runs on the sender thread only.
     */
    private static void flush(int type, String siteId) {
        List<JSONObject> batch;
        synchronized (sPending) {
            if (sPending.isEmpty()) {
                return;
            }
            // The copy is taken under the lock so the POST runs without holding it. Records queued
            // after this point are not in this batch and wait for the next flush.
            batch = new ArrayList<JSONObject>(sPending);
        }
        JSONArray data = new JSONArray();
        for (JSONObject record : batch) {
            data.put(record);
        }
        // sourceId is the seq of the oldest queued record and sendCount is the batch size. For
        // example, with three queued records whose seqs are 4, 5 and 5, the task gets 4 and 3.
        HttpPostTask task = new HttpPostTask(type, batch.get(0).optInt("seq"), batch.size(),
                REPORT_URL, siteId, true);
        task.setPostData(data.toString());
        int result = task.execute();
        if (sDebug) {
            Log.d(TAG, "post " + batch.size() + " records: " + result + " " + task.getResponse());
        }
        // The batch is dropped only on a 0 result with isClearTask set. removeAll takes out the
        // very records that were sent and leaves any that were added later.
        if (result == 0 && task.isClearTask) {
            synchronized (sPending) {
                sPending.removeAll(batch);
            }
        }
    }

    /**
     * The device id, read once; when the device gives none, the records carry "".
     */
    private static String uuid(Context context) {
        // The first successful read is cached. An exception caches "", so that read is never
        // retried, while a null result is retried on the next call.
        if (sUuid == null) {
            try {
                sUuid = DeviceUuid.getUuid(context);
            } catch (RuntimeException e) {
                sUuid = "";
            }
        }
        return sUuid;
    }
}
