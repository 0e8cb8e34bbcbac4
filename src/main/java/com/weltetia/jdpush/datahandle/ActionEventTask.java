/*
 * Runnable that, when run on the handler's executor, posts a MessageEvent to the default EventBus
 * carrying only the action, with command 0 and no data.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;

import com.weltetia.eventbus.EventBus;
import com.weltetia.jdpush.entity.MessageEvent;

final class ActionEventTask implements Runnable {
	private final int action;
	private final Context context;

	ActionEventTask(int action, Context context) {
		this.action = action;
		this.context = context;
	}

	@Override
	public final void run() {
		EventBus.getDefault().post(new MessageEvent(this.action, (short) 0, null, this.context));
	}
}
