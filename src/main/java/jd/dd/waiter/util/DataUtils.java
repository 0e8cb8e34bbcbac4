/*
 * Formats numeric texts for the data pages and returns the text itself when it is not a number.
 * Also clears a web view's cookies, storage, cache files and databases.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebStorage;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Number texts of the data pages, and the web data cleared at log-out.
 */
public class DataUtils {

    private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000);

    /**
     * A number from ten thousand on is shown in units of ten thousand with two decimals
     * ("12345" gives "1.23万"); smaller numbers keep up to two decimals. Text that is not a
     * number is returned as it is.
     */
    public static String getFormatAsTenThousand(String raw) {
        // toNumber trims and parses with BigDecimal, so no precision is lost before formatting.
        BigDecimal value = toNumber(raw);
        if (value == null) {
            return raw;
        }
        // The absolute value is compared, so negatives from -10000 down also get the 万 form:
        // "-12345" gives "-1.23万".
        if (value.abs().compareTo(TEN_THOUSAND) >= 0) {
            // Dividing by 10000 always ends in a finite decimal, so divide without a scale does
            // not throw. "12345" becomes 1.2345, which "0.00" rounds to 1.23 (DecimalFormat rounds
            // half-even by default).
            return new DecimalFormat("0.00").format(value.divide(TEN_THOUSAND)) + "万";
        }
        // "0.##" drops trailing zeros: "12.50" gives "12.5" and "3.00" gives "3".
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * A figure of the shop data pages: grouped by thousands with at most two decimals
     * ("1234567.891" gives "1,234,567.89"). Empty text gives "0"; other text is kept.
     */
    public static String getFormatAtPopData(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "0";
        }
        BigDecimal value = toNumber(raw);
        if (value == null) {
            return raw;
        }
        return new DecimalFormat("#,##0.##").format(value);
    }

    private static BigDecimal toNumber(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            return new BigDecimal(raw.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Removes the cookies, web storage and web view cache files. */
    public static void clearWebCache(Context context) {
        // A runtime failure from the cookie or storage manager is logged, and the cache files
        // below are still deleted.
        try {
            CookieManager.getInstance().removeAllCookies(null);
            WebStorage.getInstance().deleteAllData();
        } catch (RuntimeException e) {
            LogUtils.e("DataUtils", "clearWebCache", e);
        }
        if (context != null) {
            deleteDir(new File(context.getCacheDir(), "webviewCache"));
            deleteDir(new File(context.getCacheDir(), "org.chromium.android_webview"));
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        }
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        // Contents are deleted first, depth first, because File.delete removes a directory only
        // once it is empty.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }
}
