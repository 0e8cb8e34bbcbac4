/*
 * Runnable that posts a MessageEvent with the given action, command, data and context to the
 * default EventBus. JDPushEventHandler queues it on a single worker, so posts go out in submission
 * order.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;

import com.weltetia.eventbus.EventBus;
import com.weltetia.jdpush.entity.MessageEvent;

final class CommandDataEventTask implements Runnable {
    private final int action;
    private final short command;
    private final String msgData;
	private final Context context;

    CommandDataEventTask(int action, short command, String msgData, Context context) {
        this.action = action;
        this.command = command;
        this.msgData = msgData;
		this.context = context;
    }

    @Override
    public final void run() {
        EventBus.getDefault().post(new MessageEvent(this.action, this.command, this.msgData, this.context));
    }
}
