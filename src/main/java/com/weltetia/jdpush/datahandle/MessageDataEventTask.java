/*
 * Runnable that posts a MessageEvent with the action and data but command 0; for action 4 the
 * handler therefore builds the command-0 page, which MessagePageBuilder maps to the heartbeat
 * page.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;

import com.weltetia.eventbus.EventBus;
import com.weltetia.jdpush.entity.MessageEvent;

final class MessageDataEventTask implements Runnable {
    private final int action;
    private final String msgData;
	private final Context context;

    MessageDataEventTask(int action, String msgData, Context context) {
        this.action = action;
        this.msgData = msgData;
		this.context = context;
    }

    @Override
    public final void run() {
        EventBus.getDefault().post(new MessageEvent(this.action, (short) 0, this.msgData, this.context));
    }
}
