/*
 * Fetches auto-reply content with a GET to a URL given by the caller and saves the raw reply text
 * to a private app file. The file name is built once from the signed-in user's pin and kept in
 * AppConfig for later runs; isGetReply tells whether the write succeeded.
 */
package jd.dd.seller.http.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.util.LogUtils;

import org.json.JSONException;

/**
 * 自动回复内容获取
 */
public class TAutoReplyRequest extends TBaseProtocol {
	private static String TAG = TAutoReplyRequest.class.getSimpleName();
	public boolean isGetReply = false;

	public TAutoReplyRequest(String url) {
		this.mUrl = url;
		this.mMethod = "GET";
		this.mFixUrl = true;
	}

	/**
	 * Sends no request body.
	 */
	@Override
	public void putBodys() {
	}

	@Override
	public void parse(String responseContent) throws JSONException {
		LogUtils.i(TAG, "+++++++++++++++responseContent:" + responseContent);
		// Reset first so an empty reply, a missing user or a write failure all leave it false.
		this.isGetReply = false;
		if (!TextUtils.isEmpty(responseContent)) {
			FileOutputStream fos = null;
			String xml = responseContent;

			try {
				if (TextUtils.isEmpty(AppConfig.getInst().mAutoReplyFileName)) {
					if (AppConfig.getInst().mMy != null
							&& !TextUtils.isEmpty(AppConfig.getInst().mMy.pin)) {
						// The pin is lowercased, so pin AbC gives JD_SHOP_AUTOREPLY_abc.xml and
						// pins differing only in case share one file.
						AppConfig.getInst().mAutoReplyFileName = "JD_SHOP_AUTOREPLY_"
								+ AppConfig.getInst().mMy.pin.toLowerCase()
								+ ".xml";
					} else {
						LogUtils.e(TAG, "AppConfig.getInst().mMy=null");
						this.isGetReply = false;
						return;
					}
				}
				// MODE_PRIVATE without append replaces any earlier content of the file.
				fos = App.getInst().openFileOutput(
						AppConfig.getInst().mAutoReplyFileName,
						Context.MODE_PRIVATE);
				fos.write(xml.getBytes("UTF-8"));
				this.isGetReply = true;
			} catch (Exception ex) {
				LogUtils.e(TAG, "write exception: ", ex);
				this.isGetReply = false;
			} finally {
				// A failure on close is ignored and does not change isGetReply.
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException ex) {
				}
			}
		}
	}
}
