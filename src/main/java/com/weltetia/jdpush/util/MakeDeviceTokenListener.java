/*
 * The callback interface; fetchDeviceToken passes null when no token is stored.
 */
package com.weltetia.jdpush.util;

/**
 * Receives the device token the push server made for this app.
 */
public interface MakeDeviceTokenListener {
	void onMakeDeviceToken(String deviceToken);
}
