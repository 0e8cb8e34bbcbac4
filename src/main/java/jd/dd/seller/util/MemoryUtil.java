/*
 * Reports device memory figures. The heap limit comes from ActivityManager and is converted to
 * bytes. Free memory and the low-memory flag come from ActivityManager.MemoryInfo, and total RAM
 * is parsed from the first line of /proc/meminfo. Heap size is returned in bytes, the others in
 * kilobytes.
 */
package jd.dd.seller.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtil {
    private static String TAG = MemoryUtil.class.getSimpleName();

    /**
     * 获取内存堆大小
     */
    public static int getHeapSize(Context ctx) {
        int nHeapSize;
        ActivityManager am = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE));
        nHeapSize = am.getMemoryClass();
        // getMemoryClass is in megabytes. For example, 256 becomes 256 × 1048576 = 268435456
        // bytes.
        nHeapSize *= (1024 * 1024);
        return nHeapSize;

    }

    /**
     * 获取可用内存（单位：Kb）
     */
    public static long getAvailableMem(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes. Dividing by 1024 gives kilobytes, so 2147483648 becomes 2097152.
        long nAvail = mi.availMem / 1024;
        return nAvail;
    }

    /**
     * 判断是否是低内存手机
     */
    public static boolean isLowMemory(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // lowMemory is the system's own verdict that free memory has fallen to its low-memory
        // threshold.
        return mi.lowMemory;
    }

    /**
     * 获取总内存大小（单位：Kb）
     */
    public static long getTotalMem() {
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0;
        BufferedReader br = null;
        try {
            // Only the first line is read, which holds the MemTotal entry.
            br = new BufferedReader(new FileReader(path), 8);
            String lastLine = br.readLine();
            if (lastLine != null) {
                firstLine = lastLine;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The number sits between the colon and the first 'k' of "kB". For example, "MemTotal:
        // 3882096 kB" trims to "3882096".
        int beginIndex = firstLine.indexOf(':');
        int endIndex = firstLine.indexOf('k');
        totalRam = Integer.parseInt(firstLine.substring(beginIndex + 1, endIndex).trim());
        return totalRam;
    }
}
