/*
 * Reads per-channel settings from JVM system properties and falls back to an empty string.
 */
package jd.dd.seller;

/**
 * Settings of the build channel that App reads at start. Nothing is built in: each value comes
 * from the channel's settings (a JVM system property), empty when the channel sets none.
 */
public class ChannelConfig {

    /**
     * The crash-report app id of this channel, from the setting "channel.bugly.appid".
     */
    public static String getBuglyAPPID() {
        // With two arguments, getProperty returns the fallback when the property is unset, so the
        // result is never null.
        return System.getProperty("channel.bugly.appid", "");
    }
}
