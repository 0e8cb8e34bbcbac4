/*
 * Process-wide singleton that owns one DownloadApk task and records the directory and file name
 * that the task reads when it builds its output path. It decides whether a request starts, ignores
 * or replaces the current download. create must run first with an activity, because getInstance
 * returns null before that.
 */
package jd.dd.waiter.http.download;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DownloadManagerWraper {

	private static DownloadManagerWraper sInstance;
	private static Activity sContext;
	private DownloadApk mTask;
	private String mApkName;
	private String mPath;


	private DownloadManagerWraper() {

	}

	/**
	 * Only the first call's activity is kept. Later calls return the existing instance and ignore
	 * their argument.
	 */
	public synchronized static DownloadManagerWraper create(Activity context) {
		if (sInstance == null) {
			sContext = context;
			sInstance = new DownloadManagerWraper();
		}
		return sInstance;
	}

	public static DownloadManagerWraper getInstance() {
		return sInstance;
	}

	public String getPath() {
		return mPath;
	}

	public String getAPKName() {
		return mApkName;
	}

	/**
	 * With the same URL as the task, it starts only if the task is idle, so a repeated request
	 * during a download is ignored. With a different URL, a running task is flagged to cancel and
	 * the same task object is started again with the new URL.
	 */
	public void download(String link,String filePath,final DownloadApk.DownloadApkStateListener listener) {
		Uri resource = Uri.parse(encodeGB(link));
		mPath = filePath;
		mApkName = resource.getLastPathSegment();
		if (mTask == null) {
			mTask = new DownloadApk(sContext);
		}
		String url = mTask.getUrl();
		if (!TextUtils.isEmpty(url) && url.equals(link)) {
			if (!mTask.isRuning()) {
				mTask.setDownloadUrl(link);
				mTask.start(listener);
			}
		} else {
			if (mTask.isRuning()) {
				cancle();
			}
			mTask.setDownloadUrl(link);
			mTask.start(listener);
		}

	}

	public void cancle() {
		if(mTask!=null){
			mTask.cancel();
		}
	}

	//URL 中文编码
	public  String encodeGB(String string) {
		String[] split = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");
		return split[0];
	}

}
