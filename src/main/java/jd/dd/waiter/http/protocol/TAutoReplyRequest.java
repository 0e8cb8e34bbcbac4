/*
 * GET request for the auto-reply text. Its parse step writes the raw reply into a private app file
 * and reports success in isGetReply.
 */
package jd.dd.waiter.http.protocol;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileOutputStream;
import java.io.IOException;

import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.Md5EncryptUtil;

import org.json.JSONException;

/**
 * 请求自动回复语，并把返回内容写入本地文件
 */
public class TAutoReplyRequest extends TUidProtocol{
	private static String TAG = TAutoReplyRequest.class.getSimpleName();
	/** 是否执行文件写成功了. */
	public boolean isGetReply = false;

	/**
	 * 构造器
	 */
	public TAutoReplyRequest(String url){
		// The caller supplies the URL and it is used as given, with mFixUrl set as in the other
		// fixed-address requests.
		mUrl = url;
		mMethod = "GET";
		this.mFixUrl = true;
	}

	/**
	 * 处理请求的结果
	 *
	 * @param responseContent
	 *            http 服务器返回结果
	 */
	@Override
	public void parse(final String responseContent) throws JSONException {
		LogUtils.i(TAG, "+++++++++++++++responseContent:" + responseContent);
		// Reset first, so an empty reply, a missing uid or a write error all leave it false.
		isGetReply = false;
		if(false == TextUtils.isEmpty(responseContent)){
			FileOutputStream fos = null;
			final String xml = responseContent;

			// 写xml到文件中
			try{
				// 如果文件名为空, 使用MD5生成文件名
				if(TextUtils.isEmpty(AppConfig.getInst().mAutoReplyFileName)){
					if(TextUtils.isEmpty(AppConfig.getInst().getUid())){
						LogUtils.e(TAG, "AppConfig.getInst().mMy=null");
						isGetReply = false;
						return;
					}
					AppConfig.getInst().mAutoReplyFileName = Md5EncryptUtil.getJSSAutoReplyFileName();
				}

				// MODE_PRIVATE replaces any previous content rather than appending to it.
				fos = App.getAppContext().openFileOutput(AppConfig.getInst().mAutoReplyFileName,
						Context.MODE_PRIVATE);
				fos.write(xml.getBytes("UTF-8"));
				// Set only after the whole UTF-8 payload was written. A failure while closing the
				// stream is ignored and does not clear it.
				isGetReply = true;
			}catch(Exception e){
				LogUtils.e(TAG, "write exception: ", e);
				isGetReply = false;
			}finally{
				if(null != fos){
					try{
						fos.close();
					}catch(IOException e){
					}
				}
			}
		}
	}

}
