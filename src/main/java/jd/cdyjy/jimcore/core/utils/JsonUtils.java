package jd.cdyjy.jimcore.core.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import jd.cdyjy.jimcore.App;

/**
 * The one Gson of the core: only fields marked @Expose are written and read, null fields are left out.
 */
public class JsonUtils {
    private static Gson sGson;

    public static synchronized Gson getInstance() {
        if (sGson == null) {
            sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return sGson;
    }

    /**
     * Name of the cache file of one version of a file.
     */
    public static String getVersionFile(String fileName, int version) {
        return version + "_" + fileName;
    }

    /**
     * Reads the cache file of this version from the files folder (deleting that of the old version),
     * and the bundled asset of the same name when there is none.
     */
    public static Object getObjectFromFileAndAssertsFile(String fileName, int oldVersion, int version, Type type) {
        Object ret = null;
        if (!TextUtils.isEmpty(fileName)) {
            File parent = App.getAppContext().getFilesDir();
            File oldFile = new File(parent, getVersionFile(fileName, oldVersion));
            if (oldFile.exists()) {
                oldFile.delete();
            }
            File file = new File(parent, getVersionFile(fileName, version));
            InputStream is = null;
            try {
                is = file.exists() ? new FileInputStream(file) : App.getAppContext().getAssets().open(fileName);
                ret = getInstance().fromJson(new InputStreamReader(is, "utf-8"), type);
            } catch (Exception e) {
                LogUtils.d("JsonUtils", "getObjectFromFileAndAssertsFile " + fileName + " -> " + e.toString());
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ret;
    }
}
