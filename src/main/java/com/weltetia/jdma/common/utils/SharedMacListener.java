/*
 * Publishes a MAC into DeviceUuid's static fields and wakes any thread waiting on this listener in
 * buildDeviceId.
 */
package com.weltetia.jdma.common.utils;

final class SharedMacListener implements MacListener {
    @Override
    public void onMacAddress(String mac) {
        synchronized (this) {
            DeviceUuid.cachedMac = mac;
            DeviceUuid.macReady = true;
            notifyAll();
        }
    }
}
