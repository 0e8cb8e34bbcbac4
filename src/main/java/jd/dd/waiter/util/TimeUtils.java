/*
 * Converts milliseconds, or a difference of two millisecond values, to whole seconds, truncating
 * toward zero.
 */
package jd.dd.waiter.util;

public class TimeUtils {

    public static long getSecs(long time) {
        return time / 1000;
    }

    public static long getDurationAsSecs(long timeTrack1, long timeTrack2) {
        return getSecs(timeTrack1 - timeTrack2);
    }
}
