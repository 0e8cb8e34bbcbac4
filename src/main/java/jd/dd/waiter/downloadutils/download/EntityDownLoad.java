/*
 * Pairs a running download call with its listener, held by DownLoadManager under a message id.
 */
package jd.dd.waiter.downloadutils.download;

import okhttp3.Call;

public class EntityDownLoad {
  public Call                     mCall;
  public UIProgressResponseListener mDownLoadListener;
}
