/*
 * Base download listener that delivers each progress report twice, once on the main thread and
 * once on the calling thread. onResponseProgress wraps the values in a ProgressModel and sends it
 * to a Handler bound to the main looper, which calls onUIResponseProgress. It then calls
 * onThreadResponseProgress directly. The cancel, failure and completion callbacks each remove the
 * msgId entry from DownLoadManager, so subclasses that override them need to call super to keep
 * that cleanup.
 */
package jd.dd.waiter.downloadutils.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jd.dd.waiter.downloadutils.ProgressModel;

public abstract class UIProgressResponseListener implements IProgressResponseListener {
  private static final int REQUEST_UPDATE = 1;

  /**
   * Bound to the main looper, so handleMessage and onUIResponseProgress run on the UI thread
   * whichever thread created this listener.
   */
  Handler                  mHandler       = new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                              super.handleMessage(msg);
                                              ProgressModel progressModel = (ProgressModel) msg.obj;
                                              onUIResponseProgress(progressModel.getCurrentBytes(),
                                                      progressModel.getContentLength(),
                                                      progressModel.isDone());
                                            }
                                          };

  @Override
  public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
    Message message = Message.obtain();
    ProgressModel model = new ProgressModel(bytesRead, contentLength, done);
    message.obj = model;
    message.what = REQUEST_UPDATE;
    mHandler.sendMessage(message);
    // Runs synchronously on the reporting thread, with the same values that were just queued for
    // the UI thread.
    onThreadResponseProgress(model.getCurrentBytes(), model.getContentLength(), model.isDone());
  }

  public abstract void onUIResponseProgress(long bytesRead, long contentLength, boolean done);

  public abstract void onThreadResponseProgress(long bytesRead, long contentLength, boolean done);

  @Override
  public void onCancle(String msgId) {
    DownLoadManager.getInstance().removeDownLoad(msgId);
  }

  @Override
  public void onFailure(String msgId, String message) {
    DownLoadManager.getInstance().removeDownLoad(msgId);
  }

  @Override
  public void onComplete(String msgId, String fileUrl) {
    DownLoadManager.getInstance().removeDownLoad(msgId);
  }
}
