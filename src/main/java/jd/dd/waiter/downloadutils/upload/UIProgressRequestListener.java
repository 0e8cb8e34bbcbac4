/*
 * Base upload listener that moves each progress report to the main thread. onRequestProgress wraps
 * the values in a ProgressModel and sends it to a main-looper Handler, which calls
 * onUIResponseProgress. Cancel, failure and completion each remove the msgId entry from
 * UpLoadManager, so subclasses that override them need to call super to keep that cleanup.
 */
package jd.dd.waiter.downloadutils.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jd.dd.waiter.downloadutils.ProgressModel;

abstract public class UIProgressRequestListener implements IProgressRequestListener {

	private static final int RESPONSE_UPDATE = 2;

	/**
	 * Bound to the main looper, so onUIResponseProgress runs on the UI thread whichever thread
	 * reports progress.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressModel progress = (ProgressModel) msg.obj;
			onUIResponseProgress(
					progress.getCurrentBytes(), progress.getContentLength(),
					progress.isDone());
		}
	};

	@Override
	public void onRequestProgress(long bytesRead, long contentLength, boolean done) {
		Message message = Message.obtain();
		message.obj = new ProgressModel(bytesRead, contentLength, done);
		message.what = RESPONSE_UPDATE;
		mHandler.sendMessage(message);
	}

	abstract public void onUIResponseProgress(long bytesRead, long contentLength, boolean done);

	@Override
	public void onCancled(String msgId) {
		UpLoadManager.getInstance().remove(msgId);
	}

	@Override
	public void onFailure(String msgId) {
		UpLoadManager.getInstance().remove(msgId);
	}

	@Override
	public void onCompleted(String msgId, String filepaht, String url) {
		UpLoadManager.getInstance().remove(msgId);
	}
}
