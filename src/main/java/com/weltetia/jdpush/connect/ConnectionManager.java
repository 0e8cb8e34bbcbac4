/*
 * Queues one-off requests onto a single worker thread. Each sendMessage wraps the page and device
 * model in a ConnectTask and submits it, so requests run one after another in call order.
 * getInstance lazily creates the one shared manager under the class lock.
 */
package com.weltetia.jdpush.connect;

import android.content.Context;

import com.weltetia.jdpush.entity.MessagePage;
import com.weltetia.jdpush.log.Log;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends single requests of the app (bind, unbind, open reports, token registration) each on a
 * connection of its own (ConnectTask), apart from the service's long-lived connection.
 */
public class ConnectionManager {
	static final String TAG = ConnectionManager.class.getSimpleName();

	private static ConnectionManager instance;

	/**
	 * The socket of the request in flight; ConnectTask sets it.
	 */
	Socket socket;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * The device model goes with the request and comes back in the result broadcast.
	 */
	public void sendMessage(Context context, MessagePage page, int deviceModle) {
		// A null page is logged and dropped, and nothing is queued.
		if (page == null) {
			Log.e(TAG, "sendMessage: no page to send");
			return;
		}
		executor.execute(new ConnectTask(this, context, page, deviceModle));
	}
}
