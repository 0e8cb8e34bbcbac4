/*
 * Int tracker ids; EnumUtils turns id 1 into the log name "APP_LAUNCH".
 */
package jd.dd.statistics.base;

/**
 * Ids of the time trackers, named for the log (EnumUtils.getKeyAtValue). The splash screen uses
 * id 1; nothing in the tree gives other ids.
 */
public class STTimeTrackerID {
    public static final int APP_LAUNCH = 1;
}
