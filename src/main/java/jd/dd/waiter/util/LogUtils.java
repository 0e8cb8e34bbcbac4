/*
 * Sends log lines to logcat, to a per-day text file, or to both, depending on static switches that
 * every call reads. All level methods go through print, which does nothing while LOG is false,
 * appends a throwable's stack trace to the message, and then picks the outputs. setNeedPrintToFile
 * should run before the first file write, because until it names a folder the files go under the
 * JVM's temporary folder.
 */
package jd.dd.waiter.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log output of the app: to logcat while {@link #LOG} is set, and to a daily file once
 * {@link #setNeedPrintToFile} has named a folder.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "DD";

    /**
     * Master switch checked first in print. While it is false, no line is built, shown or written,
     * whatever the file settings are.
     */
    public static boolean LOG = false;

    private static boolean sPrintToFile = false;
    private static boolean sOnlyFile = false;
    /**
     * Stays null until setNeedPrintToFile gets a non-empty rootDir. A later call with an empty
     * rootDir keeps the earlier folder.
     */
    private static String sDir;

    /**
     * SimpleDateFormat is not thread-safe. FILE_DAY is therefore used under its own lock, and
     * LINE_TIME only inside the synchronized writeToFile.
     */
    private static final SimpleDateFormat FILE_DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat LINE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * @param need    write each line to the day's file as well
     * @param rootDir the folder under which the log folder is made
     * @param onlyFile when true, lines go to the file only and not to logcat
     */
    public static void setNeedPrintToFile(boolean need, String rootDir, boolean onlyFile) {
        sPrintToFile = need;
        sOnlyFile = onlyFile;
        if (!TextUtils.isEmpty(rootDir)) {
            sDir = rootDir + File.separator + "dd" + File.separator + "log";
        }
    }

    /** The folder the log files are kept in (made when missing). */
    public static String getDir() {
        // The folder is checked and created on every call, so a log folder deleted while the app
        // runs comes back with the next line written.
        String dir = sDir != null ? sDir : System.getProperty("java.io.tmpdir") + File.separator + "dd" + File.separator + "log";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /** The log file of the given day. */
    public static File getLogFileAsBakAtData(Date date) {
        String day;
        synchronized (FILE_DAY) {
            day = FILE_DAY.format(date);
        }
        // There is one file per calendar day in the device's time zone, named log_ plus the
        // yyyy-MM-dd day, so lines written after midnight start a new file.
        return new File(getDir(), "log_" + day + ".txt");
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, null);
    }

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg, null);
    }

    public static void e(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(Log.ERROR, tag, msg, tr);
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        if (!LOG) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            tag = DEFAULT_TAG;
        }
        if (msg == null) {
            msg = "null";
        }
        if (tr != null) {
            StringWriter sw = new StringWriter();
            tr.printStackTrace(new PrintWriter(sw));
            // The trace is folded into msg so that both outputs receive it as one piece.
            msg = msg + '\n' + sw;
        }
        // Logcat is skipped only when onlyFile and file output are both on. With onlyFile true but
        // file output off, lines still reach logcat instead of going nowhere.
        if (!sOnlyFile || !sPrintToFile) {
            Log.println(priority, tag, msg);
        }
        if (sPrintToFile) {
            writeToFile(tag, msg);
        }
    }

    /**
     * Static synchronized, so lines from all threads are appended one at a time and never
     * interleave in the file. The file is opened in append mode and closed again for each line.
     */
    private static synchronized void writeToFile(String tag, String msg) {
        Date now = new Date();
        FileWriter writer = null;
        try {
            writer = new FileWriter(getLogFileAsBakAtData(now), true);
            writer.write(LINE_TIME.format(now) + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // A failed write goes to logcat directly rather than through print, which would try
            // the file again.
            Log.e(DEFAULT_TAG, "log file", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
