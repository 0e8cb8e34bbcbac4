/*
 * Carries one page to MessageSender; ConnectManager.send queues it on a single-thread executor,
 * off the caller's thread.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;

import com.weltetia.jdpush.entity.MessagePage;

final class SendTask implements Runnable {

    private Context context;
    private MessagePage page;

    public SendTask(Context context, MessagePage page) {
        this.context = context;
        this.page = page;
    }

    @Override
    public final void run() {
        MessageSender.getInstance().send(context, page);
    }

}
