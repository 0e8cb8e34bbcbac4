/*
 * Lazily builds one shared Gson that reads and writes only fields marked @Expose and reads longs
 * with LongDeserializer. Callers go through instance().gson().
 */
package jd.dd.waiter.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the app parses its HTTP answers with.
 */
public class BaseGson {

    /**
     * volatile makes the double-checked lock in instance() work: no thread can see the object
     * before its constructor has finished.
     */
    private static volatile BaseGson sInstance;

    private final Gson mGson;

    private BaseGson() {
        // answers may send "" for a number: LongDeserializer reads it as 0
        LongDeserializer longDeserializer = new LongDeserializer();
        mGson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(Long.class, longDeserializer)
                .registerTypeAdapter(long.class, longDeserializer)
                .create();
    }

    public static BaseGson instance() {
        if (sInstance == null) {
            synchronized (BaseGson.class) {
                if (sInstance == null) {
                    sInstance = new BaseGson();
                }
            }
        }
        return sInstance;
    }

    public Gson gson() {
        return mGson;
    }
}
