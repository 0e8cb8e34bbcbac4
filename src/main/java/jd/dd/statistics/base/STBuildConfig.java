/*
 * The flags are static and not final, so they can be changed at run time.
 */
package jd.dd.statistics.base;

/**
 * Log switches of the statistics code; both off in a normal build.
 */
public class STBuildConfig {
    public static boolean DEV_LOG = false;
    public static boolean DEBUG_LOG = false;
}
