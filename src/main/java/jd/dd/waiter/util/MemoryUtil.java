/*
 * Reports memory figures from Android's ActivityManager and from /proc/meminfo. These are the
 * per-app heap limit in bytes, free system memory in KB, the system's low-memory flag, and total
 * memory in kB. Each call queries the system again, and nothing is cached between calls.
 */
package jd.dd.waiter.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {
    private static String TAG = MemoryUtil.class.getSimpleName();
    /**
     * 获得自分配内存大小
     *
     * @param context
     * @return
     */
    public static int getHeapSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = activityManager.getMemoryClass();
        // getMemoryClass is in megabytes, so 256 becomes 268435456 bytes.
        return memoryClass * 1024 * 1024;
    }

    /**
     * 返回当前系统的可用内存
     *
     * @param mContext
     * @return (KB)
     */
    public static long getAvailableMem(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long MEM_UNUSED;
        // availMem is in bytes, so 2147483648 becomes 2097152 KB.
        MEM_UNUSED = mi.availMem / 1024;
        return MEM_UNUSED;
    }

    public static boolean isLowMemory(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // Tells whether the system considers itself low on memory at the moment of the query.
        return mi.lowMemory;
    }

    /**
     * 系统总内存
     *
     * @return
     */
    public static long getTotalMem() {
        String path = "/proc/meminfo";// 系统内存信息文件
        String content = null;

        BufferedReader reader = null;
        try {
            // Uses an 8-character buffer, since a single readLine is all that is read.
            reader = new BufferedReader(new FileReader(path), 8);
            String line = reader.readLine();// 读取meminfo第一行，系统总内存大小
            if (line != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Takes the text between the first ':' and the first 'k', so "MemTotal:  3868540 kB" gives
        // 3868540, in kB.
        long initial_memory = Integer.parseInt(content.substring(content.indexOf(':') + 1, content.indexOf('k')).trim());
        return initial_memory;

    }
}
