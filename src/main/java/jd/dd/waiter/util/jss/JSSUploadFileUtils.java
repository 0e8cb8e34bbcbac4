/*
 * Runs one upload per task instance: doInBackground takes a JSSObjectEntity, builds a JCSService
 * from JSSConfigUtils, checks the file, re-saves an image through ImageMgr, calls putObject and
 * writes a formatted out-link back into the same entity. That entity is kept in result and handed
 * to the listener callbacks. Failures set isError and exception, which onPostExecute reads to
 * choose onFail over onSuccess. Progress goes to the listener straight from the SDK upload
 * callback, which also forwards AsyncTask cancellation to the StorageObject.
 */
package jd.dd.waiter.util.jss;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.JCSService;
import com.jd.jss.sdk.service.OnFileUploadListener;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.impl.rest.httpclient.JCSRestService;
import com.jd.jss.sdk.service.model.StorageObject;

import java.io.File;
import java.io.IOException;

import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.util.FileType;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.jss.asyncloadbitmap.ImageMgr;

/**
 * 上传文件到云存储
 */
public class JSSUploadFileUtils extends AsyncTask<Object, Integer, Object> {

    private final String TAG = "JSS-SDK";

    /**
     * Caller-chosen key passed back to onFail, onProgress and onCancel so the listener can match
     * events to its item.
     */
    private String id;
    /**
     * Null until doInBackground runs, so onStart always receives null.
     */
    private Object result = null;
    private OnUploadListener lister;
    private StorageObject storageObject;
    /**
     * Set by any failing step in doInBackground and read on the main thread by onPostExecute.
     */
    private boolean isError = false;

    private Exception exception = null;

    private File originalFile = null;
    /**
     * Set only when an image was re-saved; from then on originalFile points at this copy.
     */
    private File commpressFile = null;


    /**
     * An instance field, so it starts null in each task and is rebuilt from configuration for
     * every upload.
     */
    private JCSService service = null;

    public JSSUploadFileUtils(String id, OnUploadListener listener) {

        lister = listener;
        storageObject = new StorageObject();
        this.id = id;
    }

    @Override
    protected void onPreExecute() {
        isError = false;
        if (lister != null) {
            lister.onStart(result);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object obj) {
        // A cancelled task reports only through onCancelled.
        if (isCancelled()) {
            return;
        }
        // A null entity ends the task with no listener call.
        if (obj == null) {
            return;
        }
        // A skipped file (empty path) still reaches onSuccess, with jssOutLink left unset.
        if (isError) {
            if (lister != null) {
                lister.onFail(id, exception, obj);
            }
        } else {
            if (lister != null) {
                lister.onSuccess(obj);
            }
        }
        // Cleared after reporting, though an AsyncTask instance cannot run twice.
        isError = false;
        super.onPostExecute(obj);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * result is still null when the task is cancelled before doInBackground stores the entity.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (lister != null) {
            lister.onCancel(id, result);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params 传进来一个实体类，里面包含：要上传云的filepath，上传成功返回的jssLink,文件的类型（图片，语音，文件）
        JSSObjectEntity jssUploadEntity = (JSSObjectEntity) params[0];
        // Stored before the null check so every later callback receives the same entity, which is
        // also mutated with jssOutLink.
        result = jssUploadEntity;

        if (jssUploadEntity == null) {
            return result;
        }
        AppConfig appConfig = AppConfig.getInst();

        if (service == null) {
            try {
                // 读取配置文件
                JSSConfigUtils jssConfigMessage = new JSSConfigUtils();
                jssConfigMessage.init(App.getAppContext().getApplicationContext());

                // 检查账号配置
                if (TextUtils.isEmpty(jssConfigMessage.jssAccessKey) || TextUtils.isEmpty(jssConfigMessage.jssSercretkey)) {
                    // Caught just below and turned into the generic configuration error.
                    throw new RuntimeException("读取xml文件中的配置出现问题");
                }
                // 云存储SDK服务配置
                ConfigManager jss_manager = ConfigManager.getInstance();
                // The SDK reads host name and timeout from the same configuration as the keys.
                jss_manager.init(App.getAppContext().getApplicationContext(), 1, jssConfigMessage.jssHostName,jssConfigMessage.jssTimeout);

                JCSCredentials credentials = new JCSCredentials(jssConfigMessage.jssAccessKey, jssConfigMessage.jssSercretkey);

                service = new JCSRestService(credentials);
                // Published through AppConfig so other code can reuse the client built here.
                appConfig.service = service;
            } catch (Exception e) {
                LogUtils.e(TAG, "JSS Exception:if(service==null){ ", e);
                // The original cause is only logged; onFail gets this new generic exception.
                exception = new Exception("系统获取配置信息出错");
                isError = true;
                return result;
            }
        }


        // An empty filePath skips the upload entirely and the entity goes back unchanged.
        if (!TextUtils.isEmpty(jssUploadEntity.filePath) && service != null) {
            originalFile = new File(jssUploadEntity.filePath);
            // A missing or zero-length file fails before any network call.
            if (originalFile == null || !originalFile.exists() || originalFile.length() <= 0) {
                exception = new Exception("上传文件不存在或为空");
                isError = true;
                return result;
            }

            // 判断是否是图片，然后压缩
            if (FileType.isImage(FileType.getTypeInt(jssUploadEntity.filePath))) {
                try {
                    // The cached bitmap is written to the camera directory under the current
                    // millis plus the original extension, for example "photo.jpg" becomes
                    // "<cameraDir>/<millis>.jpg".
                    Bitmap bm = ImageMgr.getInstance().getBitmapFromCache(jssUploadEntity.filePath);
                    String compressImageFilePath = FileUtils.getCameraDir() + File.separator + String.valueOf(System.currentTimeMillis()) + jssUploadEntity.filePath.substring(jssUploadEntity.filePath.lastIndexOf('.'));
                    ImageMgr.getInstance().save(compressImageFilePath, bm);
                    commpressFile = new File(compressImageFilePath);

                    originalFile = commpressFile;
                } catch (IOException e) {
                    // originalFile changes only after save succeeds, so on an IOException the
                    // original file is uploaded.
                    e.printStackTrace();
                }
            }

            storageObject.setOnFileUploadListener(new OnFileUploadListener() {
                @Override
                public void onStop() {
                }

                @Override
                public void onProgress(long transfered) {
                    // Against a 1024000-byte object, 51200 bytes gives 5 and is skipped, 61440
                    // gives 6 and is reported.
                    int percent = (int) (((float) transfered / storageObject.getContentLength()) * 100);
                    if (percent % 2 == 0 && lister != null) {
                        lister.onProgress(id, (int) (((float) transfered / storageObject.getContentLength()) * 100), result);
                    }
                    // Cancellation is checked on each progress callback and handed to the SDK
                    // through its cancel flag.
                    if (isCancelled() && storageObject != null) {
                        storageObject.setCancelFileUploadFlag(true);
                    }
                }
            });
            storageObject.AttachFileObject(originalFile);
            try {
                // The bucket name comes from AppConfig's jssConfig, not from the JSSConfigUtils
                // read above.
                storageObject.setBucketName(appConfig.jssConfig.jssFileBucketName);
                // 执行上传，返回对象
                service.putObject(storageObject.getBucketName(), storageObject);
            } catch (Exception e) {
                if(e instanceof ServiceException) {
                    ServiceException se= (ServiceException) e;
                    if (null != se.getErrorJson()) {
                        LogUtils.e(TAG, se.getErrorJson());
                    }
                    // A ServiceException with code "106" is not counted as an error, so the
                    // out-link is still created.
                    if (!"106".equals(se.getErrorCode())) {
                        exception = se;
                        isError = true;
                    }
                }else {
                    exception = e;
                    isError = true;
                }
            }

            if(!isError) {
                // 生成外链
                String link = service.createOutLink(storageObject.getBucketName(), storageObject.getName(), 0);
                jssUploadEntity.jssOutLink = createJSSOutlink(link, jssUploadEntity.fileType);
            }
        }
        return result;
    }

    /**
     * 根据文件类型生成外链
     *
     * @return jss外链
     */
    private String createJSSOutlink(String link, int msgFileType) {
        // Any type other than 1, 2 or 3 yields null.
        String jssOutLink = null;
        if (msgFileType == 3) {
            jssOutLink = link;
        } else if (msgFileType == 1) {
            // The link fills both the anchor href and the image src.
            final String img = "<a rel=\"gallery\" title=\"\" href=\"%s\"><img class=\"message-img\" src=\"%s\" /></a>";
            jssOutLink = String.format(img, link, link);
        } else if (msgFileType == 2) {
            jssOutLink = link;
        }
        return jssOutLink;
    }

    /**
     * Every callback except onStart gets the entity from doInBackground, or null if cancelled
     * before it ran.
     */
    public interface OnUploadListener {
        void onSuccess(Object result);

        void onFail(String id, Exception exception, Object result);

        void onProgress(String id, int percentDone, Object result);

        void onStart(Object result);

        void onCancel(String id, Object result);
    }
}
