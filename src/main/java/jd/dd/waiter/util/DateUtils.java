/*
 * Parses the server's date-time texts and formats times for chats, orders and the data pages' day
 * ranges. All parsing goes through parse, which tries patterns from most to least precise, so
 * texts with or without milliseconds, seconds or a time of day are accepted. Text that cannot be
 * parsed gives 0, false or the text itself. Formatting builds a new SimpleDateFormat per call in
 * the China locale and the default time zone. The calendar helpers clone their argument, return a
 * new calendar and keep its time of day.
 */
package jd.dd.waiter.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the app. Message and server times are "yyyy-MM-dd HH:mm:ss"; a day range
 * is sent as its first second "yyyy-MM-dd 00:00:00" and its last "yyyy-MM-dd 23:59:59".
 */
public class DateUtils {

    public static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * The 00:00:00 and 23:59:59 parts contain no pattern letters, so they are printed literally
     * whatever the date's time.
     */
    public static final SimpleDateFormat DATE_FORMATTER_BEGIN = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMATTER_END = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.CHINA);
    public static final SimpleDateFormat DATE_FORMATTER_WITHOUT_YEAR = new SimpleDateFormat("MM-dd", Locale.CHINA);
    public static final SimpleDateFormat MONTH_FORMATTER = new SimpleDateFormat("yyyy年M月", Locale.CHINA);

    private static final String FULL_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /**
     * MINUTE and DAY are in milliseconds: 60 000 and 86 400 000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long DAY = 24 * 60 * MINUTE;

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getFullDateTimeEN() {
        return format(FULL_DATE_TIME, new Date());
    }

    public static String getFullDateTimeCN() {
        return format("yyyy年MM月dd日 HH:mm:ss", new Date());
    }

    public static String convertLong2FullDate(long msec) {
        return format(FULL_DATE_TIME, new Date(msec));
    }

    /** An order time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String formatLongTime2String(long msec) {
        return format("yyyy-MM-dd HH:mm", new Date(msec));
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 when it is empty or not a time. */
    public static long convertDateTime2TimeMsec(String datetime) {
        Date date = parse(datetime);
        return date == null ? 0 : date.getTime();
    }

    /** As {@link #convertDateTime2TimeMsec}, and a time already given in milliseconds is taken as it is. */
    public static long convertDateTime2MsecAsLong(String datetime) {
        // isDigitsOnly admits no sign, so a negative number falls through to date parsing.
        if (!TextUtils.isEmpty(datetime) && TextUtils.isDigitsOnly(datetime)) {
            try {
                return Long.parseLong(datetime);
            } catch (NumberFormatException e) {
                // More digits than a long can hold throw here and give 0.
                return 0;
            }
        }
        return convertDateTime2TimeMsec(datetime);
    }

    private static Date parse(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return null;
        }
        // The first pattern that parses wins. SimpleDateFormat parses from the start and ignores
        // trailing text, so a longer text can still match a shorter pattern.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss.SSS", FULL_DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            // A text more than two characters shorter than a pattern skips it. The millisecond
            // pattern is 23 long, so a 19-character "yyyy-MM-dd HH:mm:ss" text (19 < 21) goes
            // straight to the second pattern. Length is measured before trimming.
            if (datetime.length() < pattern.length() - 2) {
                continue;
            }
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(datetime.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** True when both times are valid and at most three minutes apart. */
    public static boolean compareDatetimeBetween3Minutes(String datetime1, String datetime2) {
        return within(datetime1, datetime2, 3 * MINUTE);
    }

    /** True when both times are valid and at most one day apart. */
    public static boolean compareDatetimeBetweenOneDay(String datetime1, String datetime2) {
        return within(datetime1, datetime2, DAY);
    }

    private static boolean within(String datetime1, String datetime2, long span) {
        Date d1 = parse(datetime1);
        Date d2 = parse(datetime2);
        if (d1 == null || d2 == null) {
            return false;
        }
        // The bound is inclusive: times exactly three minutes apart count as within.
        return Math.abs(d1.getTime() - d2.getTime()) <= span;
    }

    /**
     * True when the start "HH:mm" is later than the end, that is when the period from start to
     * end runs past midnight into the next day.
     */
    public static boolean compareHourMinutes(String start, String end) {
        // Start "22:00" (1320 minutes) and end "06:00" (360) give true; equal times give false.
        return minutesOfDay(start) > minutesOfDay(end);
    }

    private static int minutesOfDay(String hhmm) {
        if (TextUtils.isEmpty(hhmm)) {
            return 0;
        }
        // An empty or unparseable text counts as 0 minutes, that is midnight, and "9" alone reads
        // as 09:00.
        String[] parts = hhmm.trim().split(":");
        try {
            int h = Integer.parseInt(parts[0].trim());
            int m = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            return h * 60 + m;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Compares year and day of year, so the same date in different years never matches.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** Today "HH:mm", yesterday "昨天 HH:mm", this year "MM-dd HH:mm", else "yyyy-MM-dd HH:mm". */
    public static String formatRecentChatDateTime(String datetime) {
        Date date = parse(datetime);
        if (date == null) {
            // Unparseable text is returned unchanged.
            return datetime;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        if (sameDay(then, now)) {
            return format("HH:mm", date);
        }
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so yesterday is right at those boundaries
        // too.
        yesterday.add(Calendar.DATE, -1);
        if (sameDay(then, yesterday)) {
            return "昨天 " + format("HH:mm", date);
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", date);
        }
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** For the chat list: today "HH:mm", yesterday "昨天", this year "MM-dd", else "yyyy-MM-dd". */
    public static String formatLastMsgChatDateTime(String datetime) {
        Date date = parse(datetime);
        return date == null ? datetime : formatSocialDate(date);
    }

    /** Today "HH:mm", yesterday "昨天", this year "MM-dd", else "yyyy-MM-dd"; null gives null. */
    public static String formatSocialDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        if (sameDay(then, now)) {
            return format("HH:mm", date);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        if (sameDay(then, yesterday)) {
            return "昨天";
        }
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("MM-dd", date);
        }
        return format("yyyy-MM-dd", date);
    }

    public static String getTodayYYYYMMDD() {
        return format("yyyy-MM-dd", new Date());
    }

    /** The first second of today. */
    public static String getTodayInital() {
        return format("yyyy-MM-dd 00:00:00", new Date());
    }

    /** The first second of tomorrow. */
    public static String getTomorrowInital() {
        return format("yyyy-MM-dd 00:00:00", getDayNext(Calendar.getInstance()).getTime());
    }

    /** A new calendar one day after the given one; the given one is left as it is. */
    public static Calendar getDayNext(Calendar day) {
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DATE, 1);
        return next;
    }

    /** The Monday of the week of the given day (a new calendar). */
    public static Calendar getThisWeekCalendarFrom(Calendar day) {
        Calendar from = (Calendar) day.clone();
        int dayOfWeek = from.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Wednesday (4) steps back 4 - 2 = 2
        // days, and Sunday, taken as the week's last day, steps back 6.
        int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
        from.add(Calendar.DATE, -back);
        return from;
    }

    /** The first day of the month of the given day (a new calendar). */
    public static Calendar getThisMonthCalendarFrom(Calendar day) {
        Calendar from = (Calendar) day.clone();
        // Only the day of month is set; the time of day is kept.
        from.set(Calendar.DAY_OF_MONTH, 1);
        return from;
    }

    /** The day 30 days before today. */
    public static Calendar getTodayBefore30Days() {
        Calendar from = Calendar.getInstance();
        // The current time of day is kept.
        from.add(Calendar.DATE, -30);
        return from;
    }

    /** "yyyy-MM-dd" for one day, "yyyy-MM-dd~yyyy-MM-dd" for a range. */
    public static String getTimeRange(Calendar from, Calendar to) {
        String begin = format("yyyy-MM-dd", from.getTime());
        // A null end, or an end on the same day, gives the single-day form.
        if (to == null || sameDay(from, to)) {
            return begin;
        }
        return begin + "~" + format("yyyy-MM-dd", to.getTime());
    }
}
