/*
 * Wraps one startService call in a Runnable; running it twice sends two start requests to the same
 * service.
 */
package com.weltetia.jdpush.util;

import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush.JDPushService;

/**
 * Starts the push service.
 */
public class ServiceStarter implements Runnable {
	private final Context context;

	public ServiceStarter(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		context.startService(new Intent(context, JDPushService.class));
	}
}
