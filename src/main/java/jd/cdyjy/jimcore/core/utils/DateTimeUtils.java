/*
 * Parses and formats datetimes in the shared "yyyy-MM-dd HH:mm:ss" pattern and in the device
 * locale. It also tests whether a time of day falls inside an "HH:mm" range. Methods that cannot
 * read their input return a neutral value (null, 0 or false) instead of throwing.
 */
package jd.cdyjy.jimcore.core.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers of the core; datetimes are "yyyy-MM-dd HH:mm:ss".
 */
public class DateTimeUtils {
    public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Gives null for empty input or text that does not parse. A new SimpleDateFormat is made on
     * each call because that class is not thread-safe.
     */
    public static Date strToDate(String str, String format) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The datetime 30 days before now.
     */
    public static String format30DayBeforeDate() {
        Calendar c = Calendar.getInstance();
        // Subtracting from DAY_OF_MONTH moves into the earlier month or year as needed and keeps
        // the time of day.
        c.add(Calendar.DAY_OF_MONTH, -30);
        return new SimpleDateFormat(FORMAT, Locale.getDefault()).format(c.getTime());
    }

    /**
     * Seconds from the given datetime to now (negative when it lies ahead); 0 when it cannot be read.
     */
    public static long getTimeIntervalFromNowAsSeconds(String datetime) {
        Date d = strToDate(datetime, FORMAT);
        if (d == null) {
            return 0;
        }
        // Integer division truncates toward zero, so 1999 ms counts as 1 second and -1999 ms as
        // -1.
        return (System.currentTimeMillis() - d.getTime()) / 1000L;
    }

    /**
     * Whether a time of day in minutes since midnight lies in [start, end) given as "HH:mm"; a range
     * whose end is before its start runs over midnight.
     */
    public static boolean isHHmmTimeAtRange(int minutes, String start, String end) {
        int s = toMinutes(start);
        int e = toMinutes(end);
        // Either bound being unreadable makes the answer false.
        if (s < 0 || e < 0) {
            return false;
        }
        // Worked example: start "22:00" is 1320 and end "06:00" is 360. Then 1380 (23:00) and 300
        // (05:00) are in range and 720 is not. Equal bounds give an empty range, so the answer is
        // always false.
        if (s <= e) {
            return minutes >= s && minutes < e;
        }
        return minutes >= s || minutes < e;
    }

    /**
     * Gives -1 for null, a missing colon or a non-number. Values are not range-checked, so "25:00"
     * gives 1500.
     */
    private static int toMinutes(String hhmm) {
        try {
            String[] parts = hhmm.trim().split(":");
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return -1;
        }
    }
}
