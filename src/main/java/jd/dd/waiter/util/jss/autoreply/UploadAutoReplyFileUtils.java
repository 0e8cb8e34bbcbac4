/*
 * Uploads a local file to a storage bucket with the JSS SDK on an AsyncTask background thread.
 * doInBackground reads the access key, secret key, host and timeout through JSSConfigUtils, sets
 * up ConfigManager and builds a JCSRestService. It stores that service in AppConfig and then puts
 * the file as a StorageObject into the bucket given to the constructor. Failures are logged and
 * recorded in isError; the task itself always returns null.
 */
package jd.dd.waiter.util.jss.autoreply;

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

import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.jss.JSSConfigUtils;

/**
 * @description：上传快捷配置XML文件
 */
public class UploadAutoReplyFileUtils extends AsyncTask<String, Integer, Object> {

    private final String TAG = "JSS-SDK";
    /**
     * Set to true when building the service or uploading fails; onPreExecute clears it before the
     * background work starts.
     */
    private boolean isError = false; // 标志着任务是否出错
    private File originalFile = null;
    private JCSService service = null;
    private String buckitName = "";
    private String originalFilePath = "";
    /**
     * One object per task instance; the file and the bucket name are attached to it just before
     * the upload.
     */
    private StorageObject storageObject = new StorageObject();
    public UploadAutoReplyFileUtils(String buckitName, String originalFilePath){
        this.buckitName = buckitName;
        this.originalFilePath = originalFilePath;
    }

    @Override
    protected void onPreExecute() {
        // 注意应该在这个位置进行重置
        isError = false;
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (isCancelled()) { // 任务被取消时不处理后继的操作

        } else {
            // doInBackground returns only null, so this check returns at this point.
            if (result == null) {
                return;
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(String... params) {
        AppConfig appConfig=AppConfig.getInst();
        // Upload happens only inside this block, so it runs only when no service had been built
        // before on this instance.
        if (service == null) {
            try {
                JSSConfigUtils jssConfigMessage = new JSSConfigUtils();
                jssConfigMessage.init(App.getAppContext().getApplicationContext());
                // Missing keys are raised as an exception so that the catch below logs them, sets
                // isError and leaves service null, which then skips the upload.
                if (TextUtils.isEmpty(jssConfigMessage.jssAccessKey) || TextUtils.isEmpty(jssConfigMessage.jssSercretkey)) {
                    throw new RuntimeException("读取xml文件中的配置出现问题");
                }
                ConfigManager jss_manager = ConfigManager.getInstance();
                jss_manager.init(App.getAppContext().getApplicationContext(), 1, jssConfigMessage.jssHostName, jssConfigMessage.jssTimeout);
                JCSCredentials credentials = new JCSCredentials(jssConfigMessage.jssAccessKey, jssConfigMessage.jssSercretkey);
                service = new JCSRestService(credentials);
                // Keeps the built service in the shared AppConfig instance for use outside this
                // task.
                appConfig.service=service;
            } catch (Exception e) {
                LogUtils.e(TAG, "JSS Exception:if(service==null){ " ,e);
                isError = true;
            }
            // An empty path or a service that failed to build skips the upload, and no error is
            // reported for the empty path.
            if (!TextUtils.isEmpty(originalFilePath) && service != null) {
                originalFile = new File(originalFilePath);
                // Files that are missing or zero bytes long are skipped without setting isError.
                if (!(originalFile.exists() && originalFile.length() > 0)) {
                } else {
                    storageObject.setOnFileUploadListener(new OnFileUploadListener() {
                        @Override
                        public void onProgress(long len) {
                        }

                        @Override
                        public void onStop() {
                        }
                    });
                    // The listener callbacks are empty, so progress is never reported through
                    // publishProgress.
                    storageObject.AttachFileObject(originalFile);
                    try {
                        storageObject.setBucketName(buckitName);
                        // The bucket name is set on the object and also passed to putObject.
                        service.putObject(buckitName, storageObject);
                    } catch (Exception e) {
                        // For a ServiceException the server's error JSON and error code are logged
                        // before the generic message.
                        if (e instanceof ServiceException) {
                            ServiceException exception = ((ServiceException) e);
                            if (exception.getErrorJson() != null) {
                                LogUtils.e(TAG, exception.getErrorJson());
                            }
                            if (!("106".equals(exception.getErrorCode()))) {
                                LogUtils.e(TAG, "JSS 服务端已经存在对象");
                            }
                        }
                        LogUtils.e(TAG, "JSS service error");
                        // Every upload failure ends here, whatever its type.
                        isError = true;
                    }
                }
            }
        }
        return null;
    }
}
