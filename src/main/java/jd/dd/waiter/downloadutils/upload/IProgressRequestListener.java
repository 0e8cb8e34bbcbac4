/*
 * Callbacks an upload reports to: bytes written, then completion with local path and server url,
 * failure, or cancel.
 */
package jd.dd.waiter.downloadutils.upload;

public interface IProgressRequestListener {
  void onRequestProgress(long bytesWritten, long contentLength, boolean done);

  void onCompleted(String msgId, String filepaht, String url);

  void onFailure(String msgId);

  void onCancled(String msgId);
}
