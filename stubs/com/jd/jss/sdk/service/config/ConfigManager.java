// Stand-in for the cloud file store SDK's configuration: the store's host (host:port) and the request timeout.
package com.jd.jss.sdk.service.config;

import android.content.Context;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile String host;
    private volatile int timeout = 60000;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** timeout is milliseconds, as a number or its text. */
    public ConfigManager init(Context context, int mode, String host, Object timeout) {
        this.host = host;
        if (timeout != null) {
            try {
                this.timeout = Integer.parseInt(timeout.toString().trim());
            } catch (NumberFormatException ignored) {
                // keep the previous timeout
            }
        }
        return this;
    }

    public String getHost() {
        return host;
    }

    public int getTimeout() {
        return timeout;
    }
}
