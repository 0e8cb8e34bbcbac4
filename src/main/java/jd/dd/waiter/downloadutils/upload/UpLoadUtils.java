/*
 * Starts chat file uploads by two routes and records each one in UpLoadManager under the message
 * id. upLoadBitmap posts the file as a JPEG multipart form through OkHttp, with the body passed
 * through the helper together with the listener. It reports completion with the server path parsed
 * from the JSON reply, or reports failure or cancel. uploadJssFile builds a cloud-storage entity
 * for the message's local file, records the task and listener, then runs the task on the shared
 * AsyncTask thread pool.
 */
package jd.dd.waiter.downloadutils.upload;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import jd.cdyjy.jimcore.core.utils.JsonUtils;
import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.http.entities.IepBitmapUpload;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.downloadutils.download.DownLoadHelper;
import jd.dd.waiter.util.jss.JSSObjectEntity;
import jd.dd.waiter.util.jss.JSSUploadFileUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传的工具类 不响应UI的逻辑
 */
public class UpLoadUtils {

  private static UpLoadUtils mInstance;

  private DownLoadHelper     mHelper;

  /**
   * Taken from the helper once and shared by every bitmap upload.
   */
  private OkHttpClient       mClient;

  private UpLoadUtils() {
    mHelper = new DownLoadHelper();
    mClient = mHelper.getClient();
  }

  public static UpLoadUtils getInstance() {
    if (mInstance == null) {
      synchronized (UpLoadUtils.class) {
        mInstance = new UpLoadUtils();
      }
    }
    return mInstance;
  }

  /**
   * 上传Image 的bitmap
   *
   * @param msgId 在进度条当中所需要的主键数值 也是bean的id数值
   * @param filepath 上传的文件路径
   */
  public void upLoadBitmap(final String msgId, final String filepath, final UIProgressRequestListener listener) {
    // Posts to a fixed path on DOMAIN_FILE; the file goes in form part "upload" under its file
    // name and is always typed image/jpeg.
    String url = SellerConstant.DOMAIN_FILE + "/file/uploadImg.action";

    File file = new File(filepath);
    RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
    MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
        .addPart(mHelper.createFormData("upload", mHelper.getFileName(filepath), fileBody))
        .build();
    final Request request = new Request.Builder().url(url)
        .post(mHelper.addProgressRequestListener(multipartBody, listener))
        .build();
    final Call mCall = mClient.newCall(request);
    mCall.enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A canceled call also arrives here, so isCanceled picks onCancled over onFailure; a null
        // listener skips reporting.
        if (call != null && call.isCanceled()) {
          if (listener != null) listener.onCancled(msgId);
        } else {
          if (listener != null) listener.onFailure(msgId);
        }
        LogUtils.e("UpLoadUtils", "------------upload failure = " + e.toString());
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
          // The body is read before the status is checked; a parse exception only leaves
          // bitmapUpload null.
          String body = response.body().string();
          IepBitmapUpload bitmapUpload = null;
          try {
              bitmapUpload = JsonUtils.getInstance().fromJson(body, IepBitmapUpload.class);
          } catch (Exception e) {
              e.printStackTrace();
          }
          // Completion needs both a 2xx status and a parsed reply, so a 500 with valid JSON or a
          // 200 with unparseable text both go to onFailure.
          if (response.isSuccessful() && bitmapUpload != null) {
              if (listener != null) listener.onCompleted(msgId, filepath, bitmapUpload.path);
          } else {
              if (listener != null) listener.onFailure(msgId);
          }
      }
    });
    // Recorded under msgId; the base listener's callbacks remove it.
    EntityUpLoad entityUpLoad = new EntityUpLoad();
    entityUpLoad.mCall = mCall;
    entityUpLoad.mUpLoadListener = listener;
    UpLoadManager.getInstance().put(msgId, entityUpLoad);
  }

  /**
   * 用于JSS云存储的文件上传
   */
  public void uploadJssFile(TbChatMessages msgObj, UIJssUpLoadProgressListener jssUpLoadListener) {
    int fileType = -1;
    if (msgObj != null) {
      JSSObjectEntity jssObjectEntity = new JSSObjectEntity(msgObj.localFilePath, fileType);
      // fileType goes from -1 to 2 when type is set or for images, and to 3 for voice; a non-empty
      // type wins over the voice check.
      if (!TextUtils.isEmpty(msgObj.type)) {
        //其余文件上传的类型
        jssObjectEntity.fileType = 2;
      } else if (CommonUtil.isVoiceMsg(msgObj)) {
        //语音上传的类型
        jssObjectEntity.fileType = 3;
      } else {
        //图片
        jssObjectEntity.fileType = 2;
      }

      JSSUploadFileUtils jssUploadFileUtils = new JSSUploadFileUtils(msgObj.msgid, jssUpLoadListener);
      EntityUpLoad entityUpLoad = new EntityUpLoad();
      entityUpLoad.mJssUploadUtils = jssUploadFileUtils;

      jssUpLoadListener.jssObjectEntity = jssObjectEntity;
      entityUpLoad.mJssUpLoadListener = jssUpLoadListener;

      // Recorded before execution so the entry is there for the listener's callbacks to remove.
      UpLoadManager.getInstance().put(msgObj.msgid, entityUpLoad);
      try {
        // executeOnExecutor throws IllegalStateException when the task is already running or
        // finished, and the catch then cancels it with interruption allowed.
        jssUploadFileUtils.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jssObjectEntity);
      } catch (IllegalStateException e) {
        jssUploadFileUtils.cancel(true);
      }
    }
  }


}
