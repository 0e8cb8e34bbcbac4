/*
 * Provides JSON helpers on two libraries: reads from org.json objects that fall back to a default,
 * flattening of Gson trees into string maps, and conversion of objects to and from text, files and
 * assets through the shared Gson from BaseGson. Cache files live in the app's internal files
 * directory under a versioned name, and reads prefer that file over the bundled asset with the
 * bare name. Most methods print failures and return a default, null or false instead of throwing,
 * so callers must check for those results.
 */
package jd.dd.waiter.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jd.dd.waiter.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json工具类
 *
 */
public class JSONUtils {

    /**
     * Returns defVal when the object is null, the name is empty, the key is absent, or getBoolean
     * rejects the value because it is neither a boolean nor the text "true" or "false".
     */
    public static boolean getNodeAsBoolean(JSONObject object, String nodeName, boolean defVal) {
        boolean ret = defVal;
        if (object != null && !TextUtils.isEmpty(nodeName)) {
            try {
                if (object.has(nodeName)) {
                    ret = object.getBoolean(nodeName);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Same default rules as getNodeAsBoolean; getString turns a number value into its text, so 5
     * comes back as "5".
     */
    public static String getNodeAsString(JSONObject object, String nodeName, String defVal) {
        String ret = defVal;
        if (object != null && !TextUtils.isEmpty(nodeName)) {
            try {
                if (object.has(nodeName)) {
                    ret = object.getString(nodeName);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        return ret;
    }

    // Always reads the "body" node; the key argument is not consulted.
    public static JsonElement getNodeAtKey(String original, String key) {
        JsonElement ret = null;
        JsonParser parser = new JsonParser();
        // Malformed text makes parse throw, and that exception is not caught here. The result is
        // null unless both the root and its body value are JSON objects.
        JsonElement node = parser.parse(original);
        if (node.isJsonObject()) {
            JsonObject object = node.getAsJsonObject();
            if (object.has("body")) {
                JsonElement peopleEle = object.get("body");
                if (peopleEle.isJsonObject()) {
                    ret = peopleEle.getAsJsonObject();
                }
            }
        }
        return ret;
    }


    /**
     * Primitives are stored as text and nested objects are merged in through the recursive call.
     * Arrays and nulls add nothing, because the call only handles objects. A nested key overwrites
     * an earlier key with the same name, so {"a":1,"b":{"a":2,"c":"x"}} gives a="2", c="x". A node
     * that is not an object gives an empty map.
     */
    public static Map<String, String> getMapFromJsonElement(JsonElement node) {
        Map<String, String> json = new HashMap<String, String>();
        if (node.isJsonObject()) {
            JsonObject object = node.getAsJsonObject();
            for (Iterator<Map.Entry<String, JsonElement>> iter = object.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry<String, JsonElement> entry = iter.next();
                JsonElement peopleEle = entry.getValue();
                if (peopleEle.isJsonPrimitive()) {
                    json.put(entry.getKey(), peopleEle.getAsString());
                } else {
                    Map<String, String> ret = getMapFromJsonElement(peopleEle);
                    if (ret != null && !ret.isEmpty()) {
                        json.putAll(ret);
                    }
                }
            }
        }
        return json;
    }


    public static String getVersionFile(String cacheFile, int version) {
        // For example, "cfg.json" with version 3 gives "cfg.json.3".
        return cacheFile + "." + version;
    }

    public static boolean saveJsonToFile(Object obj, String cacheFile, int version) {
        return saveJsonToFile(obj, getVersionFile(cacheFile, version));
    }

    public static String getJsonString(Object obj) {
        String json = BaseGson.instance().gson().toJson(obj);
        return json;
    }


    public static File getCacheFile(String cacheFileName) {
        File sdFile = null;
        if (!TextUtils.isEmpty(cacheFileName)) {
            File parent = App.getAppContext().getFilesDir();
            sdFile = new File(parent, cacheFileName);
        }
        return sdFile;
    }

    /**
     * An empty name returns false without touching the disk.
     */
    public static boolean saveJsonToFile(Object obj, String cacheFileName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(cacheFileName)) {
            File parent = App.getAppContext().getFilesDir();
            File sdFile = new File(parent, cacheFileName);
            // The old file is deleted before serialization, so if the write then fails, no earlier
            // copy is left.
            if (sdFile.exists()) {
                sdFile.delete();
            }
            OutputStream os = null;
            try {
                sdFile.createNewFile();
                String json = BaseGson.instance().gson().toJson(obj);
                os = new FileOutputStream(sdFile);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os));
                bw.write(json);
                bw.flush();
                bw.close();
                ret = true;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // ret is true only when the write completed without an IOException.
        return ret;
    }

    /**
     * Malformed JSON gives null, and Gson itself returns null for a null or empty string.
     */
    public static <T> T getObjectFromString(String json, Type type) {
        T ret = null;
        try {
            ret = BaseGson.instance().gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Deletes the oldVersion cache file, then reads the cache file for version if it exists, and
     * otherwise reads the asset named versionFileAsset. For example, "a.json" with versions 1 and
     * 2 deletes "a.json.1", then reads "a.json.2", or the asset "a.json" when that file is absent.
     * When both versions are equal, the current file is deleted and the asset is read. An object
     * read from the asset is not written back to the cache.
     */
    public static <T> T getObjectFromFileAndAssertsFile(String versionFileAsset, int oldVersion, int version, Type type) {

        T ret = null;
        if (!TextUtils.isEmpty(versionFileAsset)) {
            File sdFile = null;
            try {
                File parent = App.getAppContext().getFilesDir();
                File oldFile = new File(parent, getVersionFile(versionFileAsset, oldVersion));
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                sdFile = new File(parent, getVersionFile(versionFileAsset, version));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // sdFile stays null if building the paths threw, and the read then goes to the asset.
            boolean isExists = sdFile != null && sdFile.exists();
            if (isExists) {
                ret = getObjectFromFile(sdFile, type);
            } else {
                ret = getObjectFromAssertFile(versionFileAsset, type);
            }
        }

        return ret;
    }

    public static <T> T getObjectFromFile(File sdFile, Type type) {
        T ret = null;
        // A null or missing file gives null. getObjectFromInputStream already closes the stream,
        // so the close in finally repeats it.
        if (sdFile != null && sdFile.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(sdFile);
                ret = getObjectFromInputStream(is, type);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return ret;
    }

    public static <T> T getObjectFromAssertFile(String assetFileName, Type type) {
        InputStream is = null;
        T ret = null;
        try {
            is = App.getAppContext().getAssets().open(assetFileName);
            if (is != null) {
                ret = getObjectFromInputStream(is, type);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * Parses the whole stream with the platform default charset. Any exception, whether bad syntax
     * or a type mismatch, is printed and gives null. Both the reader and is are closed here, so
     * the caller's stream cannot be reused.
     */
    public static <T> T getObjectFromInputStream(InputStream is, Type type) {
        T ret = null;
        BufferedReader br = null;
        try {
            if (is != null) {
                br = new BufferedReader(new InputStreamReader(is));
                ret = BaseGson.instance().gson().fromJson(br, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

}
