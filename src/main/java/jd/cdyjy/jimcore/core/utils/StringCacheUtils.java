/*
 * Writes a string to a private file named from its key, overwriting any earlier value. Write
 * failures are reported as false rather than thrown.
 */
package jd.cdyjy.jimcore.core.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Keeps strings in files under the app's files folder, one file per key, in the layout the
 * app's StringCacheHelper reads (the key's hash code with ".strcache").
 */
public final class StringCacheUtils {
    public static final String LOGTAG = StringCacheUtils.class.getSimpleName();

    private static final String SUFFIX = ".strcache";

    private StringCacheUtils() {
    }

    /**
     * @return true when the string was written
     */
    public static boolean putString(Context context, String key, String value) {
        // Null context, empty key or null value give false. An empty string value is written.
        if (context == null || TextUtils.isEmpty(key) || value == null) {
            return false;
        }
        // The name comes from String.hashCode, which can be negative (for example
        // "-123.strcache"), and keys with equal hash codes share one file.
        File file = new File(context.getFilesDir(), key.hashCode() + SUFFIX);
        Writer out = null;
        try {
            // Opened with append false, so the file is replaced each time.
            out = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            out.write(value);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
