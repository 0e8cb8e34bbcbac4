/*
 * Runs as an AsyncTask that uploads one local file to a bucket in JD cloud storage. On the worker
 * thread it reads the keys, host and timeout through JSSConfigUtils and builds a JCSRestService,
 * which is also stored in AppConfig. It then sends the file with putObject if the file exists and
 * is not empty. Failures are logged and recorded in isError rather than thrown.
 */
package jd.dd.seller.util.jss.autoreply;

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

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.jss.JSSConfigUtils;

public class UploadAutoReplyFileUtils extends AsyncTask<String, Integer, Object> {

	private final String TAG = "JSS-SDK";
	/**
	 * Reset in onPreExecute and set when building the service or uploading fails.
	 */
	private boolean isError = false;
	private File originalFile = null;
	private JCSService service;
	private String buckitName = "";
	private String originalFilePath = "";
	private StorageObject storageObject = new StorageObject();

	public UploadAutoReplyFileUtils(String buckitName, String originalFile) {
		this.buckitName = buckitName;
		this.originalFilePath = originalFile;

	}

	@Override
	protected void onPreExecute() {
		// Clears the error flag on the UI thread before doInBackground runs.
		isError = false;
		super.onPreExecute();

	}

	@Override
	protected void onPostExecute(Object result) {
		if (!isCancelled() && result != null) {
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

		AppConfig appConfig = AppConfig.getInst();

		// service starts null on each new instance, so the service is built, and the upload below
		// attempted, on that instance's run.
		if (service == null) {
			try {
				JSSConfigUtils jssConfigMessage = new JSSConfigUtils();
				jssConfigMessage.init(App.getInst().getApplicationContext());
				// A missing access or secret key throws here. The catch below logs it and sets
				// isError, service stays null, and the upload block is skipped.
				if (TextUtils.isEmpty(jssConfigMessage.jssAccessKey)
						|| TextUtils.isEmpty(jssConfigMessage.jssSercretkey)) {
					//上报读取配置错误
					throw new RuntimeException("读取xml文件中的配置出现问题");
				}

				ConfigManager jss_manager = ConfigManager.getInstance();
				jss_manager.init(App.getInst().getApplicationContext(),
						1,
						jssConfigMessage.jssHostName,
						jssConfigMessage.jssTimeout);

				JCSCredentials credentials = new JCSCredentials(
						jssConfigMessage.jssAccessKey,
						jssConfigMessage.jssSercretkey);
				service = new JCSRestService(credentials);
				// Publishes the new service through AppConfig so other code can reuse it.
				appConfig.service = service;

			} catch (Exception e) {

				LogUtils.e(TAG, "JSS Exception:if(service==null){ ", e);
				isError = true;

			}
			// The upload needs a non-empty path and a service that was built; otherwise the task
			// ends and returns null.
			if (!TextUtils.isEmpty(originalFilePath) && service != null) {
				originalFile = new File(originalFilePath);
				/**
				 * 当file存在并且文件大小大于0时
				 */
				if (originalFile.exists() && originalFile.length() > 0) {

					/**
					 * 当set方法不需要进行任何赋值是对于下面这些监听的处理
					 */
					storageObject.setOnFileUploadListener(new OnFileUploadListener() {

						@Override
						public void onStop() {

						}

						@Override
						public void onProgress(long amountReaded) {
						}
					});

					// The file is attached before the bucket name is set and putObject is called.
					storageObject.AttachFileObject(originalFile);

					try {
						storageObject.setBucketName(buckitName);
						service.putObject(buckitName, storageObject);

					} catch (Exception e) {

						// Only a ServiceException has an error JSON and code to log; any other
						// exception just gets the generic message below.
						if (e instanceof ServiceException) {

							ServiceException exception = (ServiceException) e;

							if (exception.getErrorJson() != null) {
								LogUtils.e(TAG, exception.getErrorJson());
							}

							if (!"106".equals(exception.getErrorCode())) {
								LogUtils.e(TAG, "JSS 服务端已经存在对象");

							}
						}

						LogUtils.e(TAG, "JSS service error");
						// Every failed upload, of any exception type, ends with isError set.
						isError = true;
					}
				}
			}
		}
		return null;
	}
}
