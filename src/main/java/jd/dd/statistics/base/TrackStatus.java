/*
 * Byte constants 10 to 13 for tracker states; EnumUtils maps a state back to its name, so 12 gives
 * "PAUSED".
 */
package jd.dd.statistics.base;

/**
 * The states of STTimeTracker, named for the log (EnumUtils.getKeyAtValue).
 */
public class TrackStatus {
    public static final byte IDLE = 10;
    public static final byte RUNNING = 11;
    public static final byte PAUSED = 12;
    public static final byte ENDED = 13;
}
