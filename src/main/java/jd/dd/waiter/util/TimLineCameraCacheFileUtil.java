/*
 * Builds timestamped JPEG paths in the app's external cache directory for camera captures and
 * wipes that directory recursively.
 */
package jd.dd.waiter.util;

import android.content.Context;

import java.io.File;

public class TimLineCameraCacheFileUtil {

    /**
     * Names the file by the current milliseconds, so two calls in the same millisecond return the
     * same path; any failure, such as getExternalCacheDir returning null when external storage is
     * unavailable, is logged and yields null.
     */
    public static String CreateCameraPhotoPath(Context context) {
        String atime = String.valueOf(System.currentTimeMillis());
        String sdPath = null;
        try {
            sdPath = context.getExternalCacheDir().getAbsolutePath() + "/" + atime + ".jpg";
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return sdPath;
    }

    /**
     * Deletes everything in the external cache directory, not only photos, and then the directory
     * itself; unlike CreateCameraPhotoPath it does not catch exceptions.
     */
    public static void ClearCameraPhotoCache(Context context) {
        String sdPath = context.getExternalCacheDir().getAbsolutePath();
        File file = new File(sdPath);
        DeleteFile(file);
    }

    /**
     * A directory's children are deleted first, then the now-empty directory itself is
     * deleted.
     */
    private static void DeleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files.length > 0) {
                    for (File f : files) {
                        DeleteFile(f);
                    }
                } else {
                    file.delete();
                }
                file.delete();
            } else if (file.isFile()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
