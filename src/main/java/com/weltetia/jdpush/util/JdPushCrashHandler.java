/*
 * Installs itself as the default uncaught-exception handler. It logs each exception with its full
 * stack trace, then passes it on to whatever handler was installed before it.
 */
package com.weltetia.jdpush.util;

import android.content.Context;

import com.weltetia.jdpush.log.Log;

/**
 * Logs uncaught exceptions of the push process, then hands them to the handler that was there before.
 */
public class JdPushCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = JdPushCrashHandler.class.getSimpleName();
	private static JdPushCrashHandler instance;
	private Thread.UncaughtExceptionHandler previous;

	public static JdPushCrashHandler getInstance() {
		if (instance == null) {
			instance = new JdPushCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// This check stops a second init from recording this handler as previous, which would make
		// uncaughtException call itself without end.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught in " + thread.getName() + ": " + android.util.Log.getStackTraceString(ex));
		// With no earlier handler, the exception is only logged.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
