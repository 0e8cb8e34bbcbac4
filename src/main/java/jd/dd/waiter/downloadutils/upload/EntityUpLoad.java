/*
 * Record held by UpLoadManager for each upload: an OkHttp call with its listener, or a
 * cloud-storage task with its listener.
 */
package jd.dd.waiter.downloadutils.upload;

import jd.dd.waiter.util.jss.JSSUploadFileUtils;

import okhttp3.Call;

public class EntityUpLoad {
  public Call                     mCall;
  public UIProgressRequestListener mUpLoadListener;
  public JSSUploadFileUtils       mJssUploadUtils; // 云存储
  public JSSUploadFileUtils.OnUploadListener  mJssUpLoadListener; // 云存储
}
