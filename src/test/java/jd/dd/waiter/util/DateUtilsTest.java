/*
 * Checks the date helpers used for day ranges and for chat and settings times. The range helpers
 * take Calendars that day builds at 15:30. The begin and end formatters therefore prove they print
 * fixed start and end times whatever the hour. The comparison helpers take text times in
 * yyyy-MM-dd HH:mm:ss or HH:mm form.
 */
package jd.dd.waiter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class DateUtilsTest {

    private static Calendar day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // clear resets every field first, so seconds and milliseconds are zero and the result does
        // not depend on the current time.
        c.clear();
        c.set(y, m - 1, d, 15, 30);
        return c;
    }

    @Test
    public void dayRangesAsTheOrderAndSurveyScreensSendThem() {
        Calendar from = day(2024, 3, 3);
        Calendar to = day(2024, 3, 5);
        assertEquals("2024-03-03 00:00:00", DateUtils.DATE_FORMATTER_BEGIN.format(from.getTime()));
        assertEquals("2024-03-05 23:59:59", DateUtils.DATE_FORMATTER_END.format(to.getTime()));
        // order list: the end bound is midnight after the last day, and "to" stays as it was
        assertEquals("2024-03-06 00:00:00", DateUtils.DATE_FORMATTER_BEGIN.format(DateUtils.getDayNext(to).getTime()));
        assertEquals(5, to.get(Calendar.DAY_OF_MONTH));
        // month end rolls over
        assertEquals("2024-03-01", DateUtils.DATE_FORMATTER.format(DateUtils.getDayNext(day(2024, 2, 29)).getTime()));
        // "this week" starts on Monday, also from a Sunday; "this month" on the 1st
        assertEquals("2024-03-04", DateUtils.DATE_FORMATTER.format(DateUtils.getThisWeekCalendarFrom(day(2024, 3, 6)).getTime()));
        // 10 March 2024 is a Sunday, and its week start is the Monday before it, not the day
        // after.
        assertEquals("2024-03-04", DateUtils.DATE_FORMATTER.format(DateUtils.getThisWeekCalendarFrom(day(2024, 3, 10)).getTime()));
        assertEquals("2024-03-01", DateUtils.DATE_FORMATTER.format(DateUtils.getThisMonthCalendarFrom(to).getTime()));
        assertEquals("2024-03-03~2024-03-05", DateUtils.getTimeRange(from, to));
        // When both ends are the same day, the range is one date with no tilde.
        assertEquals("2024-03-03", DateUtils.getTimeRange(from, from));
    }

    @Test
    public void timeComparisonsOfChatAndSettings() {
        // the quiet period 22:00 to 08:00 runs into the next day, 08:00 to 22:00 does not
        assertTrue(DateUtils.compareHourMinutes("22:00", "08:00"));
        assertFalse(DateUtils.compareHourMinutes("08:00", "22:00"));
        // Two times in the same hour with the end later also give false.
        assertFalse(DateUtils.compareHourMinutes("09:05", "09:30"));
        // message times: within three minutes hides the time row; the first row (empty) shows it
        assertTrue(DateUtils.compareDatetimeBetween3Minutes("2024-01-01 10:00:00", "2024-01-01 10:03:00"));
        // The three-minute bound is inclusive: 180 seconds apart gives true, 181 gives false.
        assertFalse(DateUtils.compareDatetimeBetween3Minutes("2024-01-01 10:00:00", "2024-01-01 10:03:01"));
        assertFalse(DateUtils.compareDatetimeBetween3Minutes("", "2024-01-01 10:00:00"));
        // 23 hours apart counts as within a day, 47 hours does not.
        assertTrue(DateUtils.compareDatetimeBetweenOneDay("2024-01-01 10:00:00", "2024-01-02 09:00:00"));
        assertFalse(DateUtils.compareDatetimeBetweenOneDay("2024-01-01 10:00:00", "2024-01-03 09:00:00"));
        long msec = DateUtils.convertDateTime2TimeMsec("2024-01-01 10:00:00");
        assertEquals("2024-01-01 10:00:00", DateUtils.convertLong2FullDate(msec));
        assertEquals(msec, DateUtils.convertDateTime2MsecAsLong(String.valueOf(msec)));
        // Text that cannot be parsed gives 0 instead of an exception.
        assertEquals(0, DateUtils.convertDateTime2TimeMsec("not a time"));
        // Seconds are dropped for this date.
        assertEquals("2020-05-06 07:08", DateUtils.formatRecentChatDateTime("2020-05-06 07:08:09"));
    }
}
