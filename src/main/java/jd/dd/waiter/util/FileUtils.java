/*
 * Builds paths inside fixed folders under dd on the external storage root, creating each folder on
 * first use, and adds small helpers that check, name, time and open files. Every folder getter
 * goes through dir, so calling one is enough to make its folder exist. Recordings are named by the
 * current time and downloads by an MD5 of the URL, so the same URL always maps to the same cache
 * file.
 */
package jd.dd.waiter.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's folders on external storage (all under "dd/") and file helpers.
 */
public class FileUtils {

    private static final String ROOT = "dd";

    /**
     * Returns the folder whether or not mkdirs succeeded. The check runs on every call, so a
     * folder deleted later is recreated on the next call.
     */
    private static File dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), ROOT + File.separator + name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isFileExist(String path) {
        // A null or empty path counts as missing without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The part of a path or URL after its last '/'. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf('/');
        // Splits on '/' only, and a name with no slash comes back whole. Example: "a/b/c.jpg"
        // gives "c.jpg", and "c.jpg" also gives "c.jpg".
        return index < 0 ? path : path.substring(index + 1);
    }

    /** Last-modified time of the file in milliseconds; 0 when it does not exist. */
    public static long getFileModifyTime(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        return new File(path).lastModified();
    }

    /** Received and sent chat files. */
    public static File getFileCacheDir() {
        return dir("file");
    }

    public static File getAudioCacheDir() {
        return dir("audio");
    }

    public static File getThumbnailFileDir() {
        return dir("thumbnail");
    }

    /** Where the small copy of a picture is kept: the thumbnail folder, under the same name. */
    public static File getSmallImageFile(File sourceFile) {
        // The thumbnail keeps only the source's name, so two sources with the same name in
        // different folders share one thumbnail path.
        return sourceFile == null ? null : new File(getThumbnailFileDir(), sourceFile.getName());
    }

    /** Pictures the user saves from the image viewer. */
    public static String getImageSaveDir() {
        return dir("image").getAbsolutePath();
    }

    /** Photos taken or compressed for sending. */
    public static String getCameraDir() {
        return dir("camera").getAbsolutePath();
    }

    public static String getDirTemporary() {
        return dir("temp").getAbsolutePath();
    }

    /** A new file path for a voice recording, named by the current time. */
    public static String creatAudioCachePath() {
        // Millisecond names keep recordings in creation order. Two calls in the same millisecond
        // get the same path.
        return new File(getAudioCacheDir(), System.currentTimeMillis() + ".spx").getAbsolutePath();
    }

    /** The cache path of a downloaded picture: its URL's MD5 under the image cache folder. */
    public static String getCacheFilePath(String url) {
        // The name has no extension, so FileType treats these cache files as unknown.
        return new File(dir("cache"), md5(url)).getAbsolutePath();
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            // BigInteger with signum 1 reads the digest as a positive number, and %032x pads it
            // back to 32 hex digits. This keeps leading zero bytes that a plain toString(16) would
            // drop.
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5, the name falls back to the string's hash code. That still maps one URL
            // to one name, but different URLs collide more often.
            return String.valueOf(text == null ? 0 : text.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** Opens the file with an app that shows its MIME type; false when none can. */
    public static boolean openFileViaAndroid(Context context, String path) {
        if (context == null || !isFileExist(path)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed when the context is not an activity. The read grant lets the chosen
        // viewer open the file the intent names.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), FileType.getMimeType(path));
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.e("FileUtils", "no app opens " + path, e);
            return false;
        }
    }
}
