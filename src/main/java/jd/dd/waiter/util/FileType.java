/*
 * Maps a file name's extension to a type number and a MIME type, using two tables filled once in
 * the static block. Type numbers are grouped in blocks of 100 (images 0 to 99, audio 100 to 199,
 * and so on), so the is... predicates test a range instead of listing extensions. getTypeInt and
 * getMimeType both go through getExtension, which lower-cases, so the table keys must be lower
 * case.
 */
package jd.dd.waiter.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File kinds by extension: each known extension has a type number, grouped into images,
 * audio, video, Word, Excel, PowerPoint, text, programs, PDF and archives. -1 is unknown.
 */
public class FileType {

    public static final int TYPE_UNKNOWN = -1;

    /**
     * Each group starts at a multiple of GROUP and its members are numbered from that start, so a
     * group holds at most 100 extensions before it runs into the next one.
     */
    private static final int IMAGE = 0;
    private static final int AUDIO = 100;
    private static final int VIDEO = 200;
    private static final int WORD = 300;
    private static final int EXCEL = 400;
    private static final int POWERPOINT = 500;
    private static final int TXT = 600;
    private static final int EXE = 700;
    private static final int PDF = 800;
    private static final int ARCHIVE = 900;
    private static final int GROUP = 100;

    /**
     * Both maps use the same lower-case extension as key. They are written only in the static
     * block through add, so later reads need no lock.
     */
    private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();
    private static final Map<String, String> MIMES = new HashMap<String, String>();

    /**
     * Keeps the two tables in step, so every extension that has a type also has a MIME type.
     */
    private static void add(String ext, int type, String mime) {
        TYPES.put(ext, type);
        MIMES.put(ext, mime);
    }

    static {
        add("jpg", IMAGE, "image/jpeg");
        // jpeg gets its own number (1) but stays in the image group, so isImage is true for both
        // jpg and jpeg while the exact numbers still tell them apart.
        add("jpeg", IMAGE + 1, "image/jpeg");
        add("png", IMAGE + 2, "image/png");
        add("gif", IMAGE + 3, "image/gif");
        add("bmp", IMAGE + 4, "image/bmp");
        add("webp", IMAGE + 5, "image/webp");
        add("mp3", AUDIO, "audio/mpeg");
        add("amr", AUDIO + 1, "audio/amr");
        add("wav", AUDIO + 2, "audio/x-wav");
        add("aac", AUDIO + 3, "audio/aac");
        add("m4a", AUDIO + 4, "audio/mp4");
        add("ogg", AUDIO + 5, "audio/ogg");
        // spx, the extension FileUtils.creatAudioCachePath gives voice recordings, maps to 106,
        // which is inside the audio group.
        add("spx", AUDIO + 6, "audio/ogg");
        add("mp4", VIDEO, "video/mp4");
        add("3gp", VIDEO + 1, "video/3gpp");
        add("avi", VIDEO + 2, "video/x-msvideo");
        add("doc", WORD, "application/msword");
        add("docx", WORD + 1, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        add("xls", EXCEL, "application/vnd.ms-excel");
        add("xlsx", EXCEL + 1, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        add("ppt", POWERPOINT, "application/vnd.ms-powerpoint");
        add("pptx", POWERPOINT + 1, "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        add("txt", TXT, "text/plain");
        add("log", TXT + 1, "text/plain");
        add("exe", EXE, "application/octet-stream");
        add("apk", EXE + 1, "application/vnd.android.package-archive");
        add("pdf", PDF, "application/pdf");
        add("zip", ARCHIVE, "application/zip");
        add("rar", ARCHIVE + 1, "application/x-rar-compressed");
    }

    /** The extension after the last dot of the name, lower case; "" when there is none. */
    public static String getExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // This is the last separator of either kind, so a dot before it belongs to a folder name.
        // Example: "a.b/readme" has its dot at 1 and its slash at 3, so the result is "".
        int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        int dot = fileName.lastIndexOf('.');
        // Also rejects a trailing dot, as in "file.", so an empty extension never reaches the
        // tables.
        if (dot <= slash || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static int getTypeIntByExtension(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return TYPE_UNKNOWN;
        }
        // Lower-cases here too, because this public method may get "JPG" straight from a caller
        // rather than from getExtension.
        Integer type = TYPES.get(extension.toLowerCase(Locale.US));
        return type == null ? TYPE_UNKNOWN : type;
    }

    /** The type of a file name, path or URL by its extension. */
    public static int getTypeInt(String path) {
        return getTypeIntByExtension(getExtension(path));
    }

    /** The MIME type by extension; "*&#47;*" when it is unknown. */
    public static String getMimeType(String path) {
        String mime = MIMES.get(getExtension(path));
        // An unknown or missing extension falls back to the wildcard type, so openFileViaAndroid
        // still has a type to put on its intent.
        return mime == null ? "*/*" : mime;
    }

    /**
     * Tests the half-open range [group, group + 100). TYPE_UNKNOWN (-1) is below IMAGE (0), so it
     * falls in no group. Example: amr is 101, which isAudio accepts and isImage rejects.
     */
    private static boolean inGroup(int type, int group) {
        return type >= group && type < group + GROUP;
    }

    public static boolean isImage(int type) {
        return inGroup(type, IMAGE);
    }

    public static boolean isAudio(int type) {
        return inGroup(type, AUDIO);
    }

    public static boolean isWord(int type) {
        return inGroup(type, WORD);
    }

    public static boolean isExcel(int type) {
        return inGroup(type, EXCEL);
    }

    public static boolean isPowerPoint(int type) {
        return inGroup(type, POWERPOINT);
    }

    public static boolean isTxt(int type) {
        return inGroup(type, TXT);
    }

    public static boolean isExe(int type) {
        return inGroup(type, EXE);
    }
}
