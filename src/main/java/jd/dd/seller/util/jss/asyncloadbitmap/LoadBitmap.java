package jd.dd.seller.util.jss.asyncloadbitmap;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import jd.dd.seller.App;

/**
 * Serves a cached bitmap at once or starts a download. The listener is called immediately,
 * possibly with null.
 */
public class LoadBitmap {

	/**
	 * The handler uses the Looper of the thread that constructs LoadBitmap, so that thread must
	 * have one.
	 */
	private ImageLoader mBitmapLoader = new ImageLoader(App.getInst()
			.getApplicationContext(), new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				String url = bundle.getString(ImageLoader.HANDLE_KEY_URL);
				String path = bundle.getString(ImageLoader.HANDLE_KEY_PATH);
				if (url != null) {
					if (path != null) {
						bit = ImageMgr.getInstance()
								.getBitmapFromCache(path);
					}
				}
				if (listener != null) {
					listener.onBitmapFinish(bit);
				}
			}
		}
	});
	private Bitmap bit;
	private OnLoadBitmapFinishListner listener;

	/**
	 * 获取本地头像，如果本地头像没有或存在已经失效，再去下载头像
	 * 
	 * @param loadPicLocalPath
	 * @param downloadUrl
	 * @param listener
	 */
	public void loadOrDownLoadBitmap(String loadPicLocalPath, String downloadUrl,
			OnLoadBitmapFinishListner listener) {
		this.listener = listener;
		bit = null;
		if (!TextUtils.isEmpty(loadPicLocalPath)) {
			bit = ImageMgr.getInstance().getBitmapFromCache(
					loadPicLocalPath);
		}
		// bit is cleared at the start of each call, so a value from an earlier call neither
		// suppresses the download nor reaches the listener.
		if (bit == null) {
			if (!TextUtils.isEmpty(downloadUrl)) {
				mBitmapLoader.start(downloadUrl);
			}
		}
		if (listener != null) {
			listener.onBitmapFinish(bit);
		}
	}

	public interface OnLoadBitmapFinishListner {
		void onBitmapFinish(Bitmap bit);
	}
}
