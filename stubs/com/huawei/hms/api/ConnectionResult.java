// Stand-in for the phone maker's push service (HMS): why a connection failed.
package com.huawei.hms.api;

public class ConnectionResult {
    /** The HMS core service is not installed on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
