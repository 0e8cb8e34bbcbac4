/*
 * Downloads images on a pool of three worker threads and reports each result to a Handler supplied
 * by the caller. start wraps a URL, its cache path from FileUtils and an optional cookie in a
 * BitmapDownloader and hands it to executeRunnable, which creates the pool the first time it is
 * needed. Each download decodes the HTTP response into a Bitmap, passes it to ImageMgr to save and
 * cache when there is a path, and then posts a Message to the handler. stop shuts the pool down
 * and drops the handler, so downloads still running afterwards send nothing.
 */
package jd.dd.seller.util.jss.asyncloadbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jd.dd.seller.util.FileUtils;
import jd.dd.seller.util.LogUtils;

public class ImageLoader {
	public static String TAG = "ImageLoader";
	public static String HANDLE_KEY_URL = "url";
	public static String HANDLE_KEY_PATH = "path";
	public static String HANDLE_KEY_RETCODE = "retCode";
	public Context mContext;
	public Handler handler;

	public ImageLoader(Context context, Handler handler) {
		this.mContext = context;
		this.handler = handler;
	}

	public void start(String url) {
		LogUtils.d(TAG, "start=>>url is->" + url);
		if (url != null) {
			BitmapDownloader downloader = new BitmapDownloader(url,
					FileUtils.getCacheFilePath(url));
			executeRunnable(downloader);
		}
	}

	public void start(String url, String cookie) {
		LogUtils.d(TAG, "start=>>url is->" + url);
		if (url != null) {
			BitmapDownloader downloader = new BitmapDownloader(url,
					FileUtils.getCacheFilePath(url), cookie);
			executeRunnable(downloader);
		}
	}

	/**
	 * Interrupts running downloads and discards queued ones through shutdownNow. Because pending
	 * messages are cleared and the handler field is set to null, a download that finishes later
	 * finds no handler and posts nothing. A later start builds a fresh pool.
	 */
	public void stop() {
		if (executorServicel != null) {
			executorServicel.shutdownNow();
			executorServicel = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 执行Runnable Exception、ERROR堆栈处理
	 * 
	 * @param command
	 */
	public void executeRunnable(Runnable command) {
		if (command == null) {
			throw new NullPointerException();
		}
		if (executorServicel == null) {
			executorServicel = Executors.newFixedThreadPool(3);
		}
		try {
			executorServicel.execute(command);
		} catch (RejectedExecutionException e) {

			// A rejected task gets one more try on a brand-new pool; if that pool also rejects it,
			// the task is dropped without notice.
			executorServicel = null;
			executorServicel = Executors.newFixedThreadPool(3);
			try {
				executorServicel.execute(command);
			} catch (RejectedExecutionException afterrefreshE) {
			}
		}

	}

	private ExecutorService executorServicel;

	public class BitmapDownloader implements Runnable {
		private String url;
		private String path;
		private String cookie;
		private Bitmap bitmap;

		public BitmapDownloader(String url, String path) {
			this.url = url;
			this.path = path;
		}

		public BitmapDownloader(String url, String path, String _cookie) {
			this.url = url;
			this.path = path;
			this.cookie = _cookie;
		}

		@Override
		public void run() {
			LogUtils.d(TAG, "run()=>>");
			// retCode stays -1 until a bitmap has been decoded and handed on; this is the value
			// reported to the handler.
			int retCode = -1;
			URL urlImp = null;
			HttpURLConnection con = null;

			int replyTime = 3;
			// replyTime counts 3, 2, 1 before reaching 0, so there are at most three passes. A
			// pass repeats only while con is still null, that is, when building the URL or opening
			// the connection threw.
			while (-1 == retCode && replyTime-- != 0) {
				try {
					urlImp = new URL(url);
					con = (HttpURLConnection) urlImp.openConnection();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (con != null) {
					try {
						if (!TextUtils.isEmpty(cookie)) {
							con.addRequestProperty("Cookie", cookie);
						}
						con.setDoInput(true);
						BitmapFactory.Options options = new BitmapFactory.Options();
						bitmap = BitmapFactory.decodeStream(
								con.getInputStream(), null, options);

						LogUtils.d(TAG, "download was finished->" + url
								+ "  file->" + path);

						final Map<String, List<String>> responseHeaders = con
								.getHeaderFields();
						if (!responseHeaders.isEmpty()) {
							for (String key : responseHeaders.keySet()) {
								if (!TextUtils.isEmpty(key)) {
								}
							}
						}

						 if (path != null) {
							 ImageMgr.getInstance().save(path, bitmap);
							 ImageMgr.getInstance().put(path, bitmap);
							 // When there is a path, the bitmap goes to ImageMgr and the field is
							 // cleared, so the message below carries the url/path/retCode bundle.
							 // msg.obj carries a bitmap only when path is null and decoding
							 // produced one.
							 bitmap = null;
						 }
						 retCode = 0;

					} catch (IOException ioe) {
						LogUtils.d(TAG, "IOException->" + url + "  file->" + path
								+ "   ->exception>>" + ioe.toString());
						// Both exception branches end the attempts, so a failed one is not retried;
						// the handler is still told, with retCode -1.
						break;
					} catch (Exception ioe) {
						LogUtils.d(TAG, "Exception->" + url + "  file->" + path
								+ "   ->exception>>" + ioe.toString());
						break;
					} finally {
						if (con != null)
							con.disconnect();
					}
				}
			}

			// The field is read once into a local because stop() may set it to null between the
			// check and the use.
			final Handler h = handler;
			if (h != null) {
				Message msg = h.obtainMessage();
				if (bitmap == null) {
					Bundle bundle = new Bundle();
					bundle.putString(HANDLE_KEY_URL, url);
					bundle.putString(HANDLE_KEY_PATH, path);
					bundle.putInt(HANDLE_KEY_RETCODE, retCode);
					msg.setData(bundle);
				} else {
					msg.obj = bitmap;
				}
				h.sendMessage(msg);
			}
		}
	}
}
