/*
 * Starts an asynchronous OkHttp download and records it by message id so it can be looked up
 * later. downLoad builds a client from the listener and enqueues the call. A failure goes to
 * onCancle or onFailure, depending on whether the call was canceled. A successful response goes to
 * DownLoadHelper to be saved. The call and listener are stored in DownLoadManager under msgId.
 */
package jd.dd.waiter.downloadutils.download;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadUtils {

  private final String  TAG = DownLoadUtils.class.getSimpleName();

  private static DownLoadUtils mInstance;

  private static OkHttpClient mClient;

  private DownLoadHelper      mHelper;

  private DownLoadUtils() {
    mHelper = new DownLoadHelper();
  }

  /**
   * Returns the shared instance and creates it on the first call; its constructor builds the
   * helper that saves responses.
   */
  public static DownLoadUtils getInstance() {
    if (mInstance == null) {
      synchronized (DownLoadUtils.class) {
        mInstance = new DownLoadUtils();
      }
    }
    return mInstance;
  }

  /**
   * Does nothing and returns null when url is empty or listener is null; otherwise returns the
   * enqueued call.
   */
  public Call downLoad(final String msgId, final String url, final UIProgressResponseListener listener) {
    Call call = null;
    if (!TextUtils.isEmpty(url) && listener != null) {
      final Request request = new Request.Builder().url(url).build();
      mClient = DownLoadHelper.addProgressResponseListener(listener);
      call = mClient.newCall(request);
      call.enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          // OkHttp also reports a canceled call through onFailure, so isCanceled is what tells a
          // cancel apart from a network error.
          if (call != null && call.isCanceled()) {
            listener.onCancle(msgId);
          } else {
            listener.onFailure(msgId, e.getMessage());
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // The file name comes from the url passed in, while the reported url is the final
          // request url, which can differ after redirects.
          mHelper.saveDownLoadFile(msgId, response.request().url().toString(), mHelper.getDownLoadFileName(url), response,
                                   listener);
        }
      });
      // Recorded so the call can be found by msgId; the base listener's cancel, failure and
      // completion callbacks remove this entry.
      EntityDownLoad entityDownLoad = new EntityDownLoad();
      entityDownLoad.mCall = call;
      entityDownLoad.mDownLoadListener = listener;
      DownLoadManager.getInstance().putDownLoad(msgId, entityDownLoad);
    }
    return call;
  }

}
