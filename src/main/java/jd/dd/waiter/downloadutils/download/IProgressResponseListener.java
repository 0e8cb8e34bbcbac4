/*
 * Callbacks a download reports to: byte progress, then cancel, failure or completion, each keyed
 * by message id.
 */
package jd.dd.waiter.downloadutils.download;

public interface IProgressResponseListener {
  public void onResponseProgress(long bytesRead, long contentLength, boolean done);

  /**
   * 中断下载
   */
  public void onCancle(String msgId);

  /**
   * 下载失败
   */
  public void onFailure(String msgId, String message);

  public void onComplete(String msgId, String fileUrl);
}
