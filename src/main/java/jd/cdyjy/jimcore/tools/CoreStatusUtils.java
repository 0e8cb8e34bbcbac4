/*
 * Holds per-user presence as Serializable LocalStatus values; toString prints app_pin, status and
 * ct for logs and leaves out app and pin.
 */
package jd.cdyjy.jimcore.tools;

import java.io.Serializable;

/**
 * Presence of the users the core hears about.
 */
public class CoreStatusUtils {

    /**
     * One user's presence: status is the presence code, ct 1 when the user's PC client is online.
     */
    public static class LocalStatus implements Serializable {
        public String app;
        public String pin;
        public String app_pin;
        public int status;
        public int ct;

        @Override
        public String toString() {
            return "LocalStatus{" + app_pin + ", status=" + status + ", ct=" + ct + "}";
        }
    }
}
