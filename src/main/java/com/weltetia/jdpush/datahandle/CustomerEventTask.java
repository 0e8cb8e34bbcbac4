/*
 * Runnable that posts a CustomerEvent rather than a MessageEvent, so it reaches the handler's
 * separate CustomerEvent subscriber, where action 6 starts the service.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;

import com.weltetia.eventbus.EventBus;
import com.weltetia.jdpush.entity.CustomerEvent;

final class CustomerEventTask implements Runnable {
	private final int action;
	private final Context context;

	CustomerEventTask(int action, Context context) {
		this.action = action;
		this.context = context;
	}

	@Override
	public final void run() {
		EventBus.getDefault().post(new CustomerEvent(this.action, this.context));
	}
}
