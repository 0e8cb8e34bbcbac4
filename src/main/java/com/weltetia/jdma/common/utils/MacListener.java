/*
 * Callback that receives a MAC address string, or null when none was obtained.
 */
package com.weltetia.jdma.common.utils;

public interface MacListener {
    public void onMacAddress(String mac);
}
