/*
 * Converts milliseconds, or the difference of two millisecond timestamps, to whole seconds.
 */
package app.renveza.kit.view;

public class TimeUtils
{
  public static long getSecs(long millisecond)
  {
    return millisecond / 1000L;
  }

  public static long getDurationAsSecs(long timeTrack1, long timeTrack2)
  {
    return getSecs(timeTrack1 - timeTrack2);
  }
}
