/*
 * Runnable that posts a MessageEvent with the given action and command but no data; for action 4
 * the handler builds the page from the command alone.
 */
package com.weltetia.jdpush.datahandle;

import android.content.Context;

import com.weltetia.eventbus.EventBus;
import com.weltetia.jdpush.entity.MessageEvent;

final class CommandEventTask implements Runnable {
    private final int action;
    private final short command;
	private final Context context;

    CommandEventTask(int action, short command, Context context) {
        this.action = action;
        this.command = command;
		this.context = context;
    }

    @Override
    public final void run() {
        EventBus.getDefault().post(new MessageEvent(this.action, this.command, null, this.context));
    }
}
