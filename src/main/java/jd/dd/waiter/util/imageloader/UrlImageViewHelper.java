/*
 * Maps a URL to a file in the app's files directory and deletes such files by age; every name ends
 * in one suffix, which is how cleanup tells these files apart from others kept there.
 */
package jd.dd.waiter.util.imageloader;

import android.content.Context;

import java.io.File;

/**
 * Names of the downloaded picture files kept in the app's files folder.
 */
public class UrlImageViewHelper {

    private static final String SUFFIX = ".urlimage";

    /** The file name a URL's picture is kept under. */
    public static String getFilenameForUrl(String url) {
        // The name depends only on hashCode, so one URL always maps to the same file; a null URL
        // gives 0 followed by the suffix.
        return String.valueOf(url == null ? 0 : url.hashCode()) + SUFFIX;
    }

    public static String getFullFilePathForUrl(Context context, String url) {
        return new File(context.getFilesDir(), getFilenameForUrl(url)).getAbsolutePath();
    }

    /** Deletes the kept pictures older than {@code age} milliseconds (0: all of them). */
    public static void cleanup(Context context, long age) {
        File[] files = context.getFilesDir().listFiles();
        // listFiles gives null when the directory cannot be listed, which counts as nothing to
        // delete.
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (f.getName().endsWith(SUFFIX) && now - f.lastModified() >= age) {
                f.delete();
            }
        }
    }
}
