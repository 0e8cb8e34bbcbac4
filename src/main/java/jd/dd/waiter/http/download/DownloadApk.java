/*
 * Downloads an APK over HTTP on a background thread, shows its progress in a custom notification,
 * and when the download completes opens the saved file with an install intent through
 * startActivityForResult. The target directory and file name are read from the
 * DownloadManagerWraper singleton, so that object must exist and its download method must have set
 * the path and name before a run starts. The cancel flag, success flag, progress and error text
 * are shared between the worker thread and the runnables it posts to the activity's UI thread.
 * Callers set the URL and then call start. The listener gets percent updates and an onFinish after
 * success or failure, but no callback after a cancel.
 */
package jd.dd.waiter.http.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Proxy;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.util.LogUtils;

public final class DownloadApk {
	/**
	 * Request code passed to startActivityForResult when the installer is launched, so the
	 * activity can recognise that result.
	 */
	public final static int DOWNLOAD_APK_REQUEST_CODE = 0x0f;
	public static String TAG = DownloadApk.class.getSimpleName();
	/**
	 * One fixed id, so every notify and cancel call targets the same single notification.
	 */
	private final static int NOTIFICATION_ID = 0xa2;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Activity context;
	private String downloadUrl;
	private int mProgress;
	/**
	 * Written from another thread by cancel and checked by the download loop after each read.
	 */
	private boolean isCancel = false;
	/**
	 * Set by the loop only when the stream ends without a cancel, then read once after the
	 * transfer to choose between the install path and the failure path.
	 */
	private boolean success = false;
	/**
	 * Set when the worker thread starts and cleared by init when the run ends by success, failure
	 * or cancel.
	 */
	private boolean isRunning = false;
	/**
	 * Cleared when the thread starts, filled by whichever failure branch is hit, and shown in the
	 * failure toast.
	 */
	private String errorInfo;
	private DownloadApkStateListener listener;

	public void cancel() {
		isCancel = true;
	}

	public boolean isRuning() {
		return isRunning;
	}

	public String getUrl() {
		return downloadUrl;
	}

	/**
	 * Resets per-run state. It is called from the constructor and at every exit of a worker run,
	 * so the same instance can be started again.
	 */
	private synchronized void init() {
		isCancel = false;
		success = false;
		isRunning = false;
		mProgress = 0;
	}

	/**
	 * Read once when the class loads. A null or empty host means connections are opened directly,
	 * without a proxy.
	 */
	static String proxyHost = Proxy.getDefaultHost();
	static int proxyPort = Proxy.getDefaultPort();

	/**
	 * Returns null for an empty URL or when opening the connection fails, because the exception is
	 * only printed. No request is sent until the caller asks for the response code or the stream.
	 */
	public static HttpURLConnection getConnection(String url) {
		HttpURLConnection con = null;
		if (!TextUtils.isEmpty(url)) {
			try {
				if (TextUtils.isEmpty(proxyHost)) {
					con = (HttpURLConnection) new URL(url).openConnection();
				} else {
					// createUnresolved leaves host name resolution to the proxy instead of
					// resolving it locally.
					java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxyHost, proxyPort));
					con = (HttpURLConnection) new URL(url).openConnection(proxy);
				}
				con.setConnectTimeout(connectionTimeout);
				con.setReadTimeout(readTimeout);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return con;
	}

	/**
	 * Both timeouts are 60 seconds, given in milliseconds.
	 */
	private static int connectionTimeout = 60000;
	private static int readTimeout = 60000;

	/**
	 * Returns at once after starting the worker thread. For an empty URL it does nothing, and no
	 * listener callback happens.
	 */
	private void download() {
		if (!TextUtils.isEmpty(downloadUrl)) {
			new Thread() {
				public void run() {
					isRunning = true;
					StringBuilder sbFilePath = new StringBuilder();
					// Path is external storage root + wrapper path + "/" + APK name, for example
					// "/storage/emulated/0" + "/dd" + "/" + "app.apk". The directory is created
					// before the file name is appended.
					sbFilePath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
					sbFilePath.append(DownloadManagerWraper.getInstance().getPath());
					sbFilePath.append("/");
					File directory = new File(sbFilePath.toString());
					if (!directory.exists()) {
						directory.mkdirs();
					}
					sbFilePath.append(DownloadManagerWraper.getInstance().getAPKName());
					final String leBookFileName = sbFilePath.toString();
					errorInfo = "";
					HttpURLConnection connection = null;
					try {
						connection = getConnection(downloadUrl);
						// If the connection is null, this throws a NullPointerException, which the
						// outer catch turns into the generic unknown-error text.
						int responseCode = connection.getResponseCode();
						// Accepts 200 through 206, so any of these 2xx codes, including partial
						// content, is treated as a usable body.
						if (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= HttpURLConnection.HTTP_PARTIAL) {
							InputStream is = connection.getInputStream();
							// The length is -1 when the server sends none. The file is still
							// downloaded, but progress stays at 0%. A length of exactly 0 skips
							// writing, so success stays false and the failure toast shows an empty
							// reason.
							final long size = connection.getContentLength();
							BufferedInputStream bis = new BufferedInputStream(is);
							if (bis != null && size != 0) {
								File file = new File(leBookFileName);
								// Any old file is removed so the new data starts in an empty file.
								if (file.exists()) {
									file.delete();
								}
								try {
									file.createNewFile();
									FileOutputStream fileOutputStream = null;
									try {
										fileOutputStream = new FileOutputStream(file);
										if (fileOutputStream != null) {
											// Shows the notification at 0% before the first read.
											mNotificationManager.notify(NOTIFICATION_ID, mNotification);
											try {
												byte[] buf = new byte[1024 * 4];
												long count = 0;
												while (true) {
													int readCount = bis.read(buf);
													if (readCount == -1) {
														if (!isCancel) {
															success = true;
														}
														break;
													}
													else {
														// A cancel is only noticed after a read returns, so
														// a stalled read delays it up to the read timeout.
														// The partly written file is left on disk.
														if (isCancel) {
															if (fileOutputStream != null) {
																fileOutputStream.flush();
																fileOutputStream.close();
																fileOutputStream = null;
															}
															// cancelled: drop the notification and stop without reporting a result
															context.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	mNotificationManager.cancel(NOTIFICATION_ID);
																}
															});
															init();
															return;
														}
													}
													fileOutputStream.write(buf, 0, readCount);
													count += readCount;
													final long progressL = count;
													context.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															// Example: 1,500,000 of 3,000,000 bytes gives 50,
															// and an unknown size gives 0.
															int progress = size > 0 ? (int) (progressL * 100 / size) : 0;
															// Refreshes only when progress is at least two
															// points above the last shown value. For example,
															// with 10 shown, 11 is skipped and 12 is shown. This
															// limits notification updates, and mProgress is
															// touched only on the UI thread.
															if (progress > (mProgress+1)) {
																mProgress = progress;
																mNotification.contentView.setProgressBar(R.id.layout_download_notification_apk_progressbar,
																		100, progress, false);
																mNotification.contentView.setTextViewText(R.id.layout_download_notification_apk_percent,
																		progress + "%");
                                                                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                                                                if(listener!=null){
                                                                    listener.onUpdate(progress);
                                                                }
															}
														}
													});
												}
											} catch (IOException e) {
												// A read or write failure leaves a partial file and
												// success false, so the failure toast runs with this
												// text.
												errorInfo = "网络读取异常\n\n异常信息如下：\n" + e.toString();
											} finally {
												if (fileOutputStream != null) {
													fileOutputStream.flush();
													fileOutputStream.close();
												}
											}
										}
									} catch (FileNotFoundException e) {
										errorInfo = "写入文件[" + leBookFileName + "]失败\n\n异常信息如下：\n" + e.toString();
										mNotificationManager.cancel(NOTIFICATION_ID);
									}
								} catch (IOException e) {
									errorInfo = "文件[" + leBookFileName + "]创建失败\n\n异常信息如下：\n" + e.toString();
								}
							}
						} else {
							errorInfo = "服务端返回异常,返回码：" + responseCode;
						}
					} catch (Exception e) {
						// Maps the exception type, and for SocketException keywords in its
						// message, to a short error text. The full exception string is appended
						// afterwards.
						if (e instanceof ConnectException) {
							errorInfo = "连接服务器失败";
						} else if (e instanceof SocketTimeoutException) {
							errorInfo = "连接服务器超时";
						} else if (e instanceof SocketException) {
							String info = e.getMessage();
							if (!TextUtils.isEmpty(info)) {
								if (info.contains("refused")) {
									errorInfo = "连接服务器被拒绝";
								} else if (info.contains("close")) {
									errorInfo = "连接被关闭";
								} else if (info.contains("reset")) {
									errorInfo = "数据读写出错";
								} else if (info.contains("pipe")) {
									errorInfo = "网络异常";
								} else {
									errorInfo = "连接服务器异常";
								}
							} else {
								errorInfo = "未知错误 2";
							}
						} else {
							errorInfo = "未知错误 1 ";
						}
						LogUtils.e(TAG, "Exception url ->" + downloadUrl, e);
						errorInfo += ("\n\n异常信息如下：\n" + e.toString());
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
					if (success) {
						success = false;
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Stores the file path in preferences under update_file_path, then
								// opens the file with the package-archive MIME type so the system
								// installer handles it.
								AppPreference.putString(context, "update_file_path",leBookFileName);
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(leBookFileName)),
										"application/vnd.android.package-archive");
								context.startActivityForResult(intent, DOWNLOAD_APK_REQUEST_CODE);
								mNotificationManager.cancel(NOTIFICATION_ID);
								if(listener!=null){
									listener.onFinish();
								}
							}
						});
					} else {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (!TextUtils.isEmpty(errorInfo)) {

										Toast.makeText(context, "应用包下载失败:" + errorInfo, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(context, "应用包下载失败:", Toast.LENGTH_LONG).show();
									}
								} catch (Exception e) {
									if (!TextUtils.isEmpty(errorInfo)) {
										Toast.makeText(context, "应用包下载失败:" + errorInfo, Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(context, "应用包下载失败:" , Toast.LENGTH_LONG)
										     .show();
									}
								}
								mNotificationManager.cancel(NOTIFICATION_ID);
								if(listener!=null){
									listener.onFinish();
								}
							}
						});
					}
					// Runs right after the result runnable is posted, so isRunning may already be
					// false when that runnable executes.
					init();
				}
			}.start();
		}

	}
	
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	/**
	 * Builds the custom-layout notification once. Every run of this instance reuses it and only
	 * changes its progress bar and percent text.
	 */
	public DownloadApk(Activity context) {
		this.context = context;
		init();
		mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification();
		mNotification.icon = R.drawable.ic_launcher;
		mNotification.contentView = new RemoteViews(this.context.getPackageName(), R.layout.layout_download_notification);
		mNotification.contentView.setImageViewResource(R.id.layout_download_notification_image, R.drawable.ic_launcher);
		mNotification.contentView.setTextViewText(R.id.layout_download_notification_apk_text, "正在下载...");
		mNotification.contentView.setProgressBar(R.id.layout_download_notification_apk_progressbar, 100, mProgress, false);
	}
	
	/**
	 * With a null activity nothing is downloaded, and the listener gets onFinish immediately.
	 */
	public void start(DownloadApkStateListener listener) {
		if (context != null) {
			download();
			this.listener = listener;
		}else{
			if (listener != null) {
				listener.onFinish();
			}
		}
	}

    public void setListener(DownloadApkStateListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks run on the UI thread. onUpdate receives a percent from 0 to 100.
     */
    public interface DownloadApkStateListener {
		public void onFinish();

        public void onUpdate(int value);
	}
}
