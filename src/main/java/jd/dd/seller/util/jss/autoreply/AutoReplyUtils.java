/*
 * Manages automatic replies for the logged-in account. The reply texts live in an XML file, named
 * from the user's pin, in cloud storage. The file is fetched through a link from the JCSService,
 * parsed by IAutoReplyParser into a map held on AppConfig, and parsed again from the local copy
 * when that map is missing. sendAtuoReplyPackage picks which text to send from the account type
 * and status and from per-customer timestamps in AppPreference, then records when it sent.
 * AppConfig and the static fields are shared state across all calls.
 */
package jd.dd.seller.util.jss.autoreply;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.jd.jss.sdk.service.JCSService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.AppPreference;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.protocol.TAutoReplyRequest;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.util.ChatMessageSendUtils;
import jd.dd.seller.util.LogUtils;

/**
 * 自动回复工具类
 * 
 */
public class AutoReplyUtils {
	private static String TAG = AutoReplyUtils.class.getSimpleName();
	public static final String FIRST_CONSULT_TIME = "firstConsultTime_";
	public static final String AUTO_REPLY_TIME = "autoReplyTime_";
	/**
	 * These hold the last values read from AppPreference. They are overwritten on every call that
	 * reaches the leave or busy branch and are shared by all callers.
	 */
	public static long firstConsultsTime = 0;
	public static long autoReplyTime = 0;
	public static final long ONE_DAY = 1000 * 60 * 60 * 24; //一天
	public static final long REPLY_INTEVAL = 1000 * 5 * 60; //5分钟//自动回复的间隔时间

	/**
	 * 从云存储下载自动回复的文件，并解析
	 * 
	 * @param context
	 */
	public static void downloadAutoReplyMsg(final Context context) {
		// Without a pin no file name can be built, so nothing is fetched.
		if (AppConfig.getInst().mMy == null
				|| TextUtils.isEmpty(AppConfig.getInst().mMy.pin)) {
			LogUtils.e(TAG, "AppConfig.getInst().mMy.pin is null");
			return;
		}
		// The pin is lowercased here; reSetAutoReplyEntitys builds the same name, also
		// lowercased.
		AppConfig.getInst().mAutoReplyFileName = "JD_SHOP_AUTOREPLY"
				+ "_" + AppConfig.getInst().mMy.pin.toLowerCase()+".xml";
		String url = generateOutLine(AppConfig.getInst().mAutoReplyBucketName,
							AppConfig.getInst().mAutoReplyFileName);
		LogUtils.i(TAG, "url:"+url);
		if (TextUtils.isEmpty(url)){
			LogUtils.i(TAG, "url:"+url);
			return ;
		}
		TAutoReplyRequest quickReplyRequest = new TAutoReplyRequest(url);
		quickReplyRequest
				.setOnEventListener(new HttpTaskRunner.IEventListener() {

					@Override
					public void onFinished(Message msg) {
						// Runs when the request finishes. A missing file is swallowed silently,
						// which leaves mAutoReplyLocalFilePath already set and any earlier
						// entities in place. A parse that yields an empty map also keeps the
						// earlier entities.
						if (msg.obj instanceof TAutoReplyRequest) {
							TAutoReplyRequest quickReplyRequest = (TAutoReplyRequest) msg.obj;
							try {
								if (quickReplyRequest.isGetReply) {
									if (TextUtils
											.isEmpty(AppConfig
													.getInst().mAutoReplyFileName)) {
										LogUtils.e(TAG,
												"AppConfig.getInst().mAutoReplyFileName is null");
										return;
									}
									File file = App
											.getInst()
											.getFilesDir();
									if (file == null
											|| TextUtils
													.isEmpty(file.getPath())) {
										LogUtils.e(TAG,
												"App.getInst().getFilesDir() is null");
										return;
									}
									String originalFilePath = file.getPath()+ "/"
											+ AppConfig.getInst().mAutoReplyFileName;
									AppConfig.getInst().mAutoReplyLocalFilePath = null;
									AppConfig.getInst().mAutoReplyLocalFilePath = originalFilePath;
									FileInputStream fis = context
											.openFileInput(AppConfig
													.getInst().mAutoReplyFileName);
									Map<String, Object> map = new HashMap<String, Object>();
									map = IAutoReplyParser.parse(fis);
									if (map != null && !map.isEmpty()) {
										AppConfig.getInst().mAutoReplyEntitys = null;
										AppConfig.getInst().mAutoReplyEntitys = map;
									} else {
										LogUtils.e(TAG, "解析自动回复文件内容为空");
									}
								} else {
									// No reply file was obtained, so both the path and the cached
									// entities are cleared; sendAtuoReplyPackage will then call
									// reSetAutoReplyEntitys on its next run.
									AppConfig.getInst().mAutoReplyLocalFilePath = null;
									AppConfig.getInst().mAutoReplyEntitys = null;
								}
							} catch (FileNotFoundException e) {
							} catch (Exception e) {
								LogUtils.e(TAG, "read exception: ", e);
							}
						} else {
							LogUtils.i(TAG, "获取自动回复请求异常");
						}
					}
				});
		quickReplyRequest.execute();
	}

	/**
	 * 获取文件的临时路径
	 *
	 * @param bucketName
	 * @param name
	 * @return
	 */
	public static String generateOutLine(String bucketName, String name) {
		// Returns null when either name is empty or no JCSService is configured;
		// downloadAutoReplyMsg stops on an empty result.
		String outLink = null;
		if (TextUtils.isEmpty(bucketName)) {
			return outLink;
		}
		if (TextUtils.isEmpty(name)) {
			return outLink;
		}
		JCSService jssService = AppConfig.getInst().service;
		if (jssService != null) {
			outLink = jssService.createOutLink(bucketName, name,
					0);
		}
		return outLink;
	}

	/**
	 * 重新设置自动回复内容声明
	 * 
	 * 
	 */
	public static Map<String, Object> reSetAutoReplyEntitys(Context context) {
		// Fills in whichever of the local path and the file name is still unset, deriving the name
		// from the pin the same way downloadAutoReplyMsg does, then parses the file. Every failure
		// returns null.
		Map<String, Object> map = null;
		if (TextUtils.isEmpty(AppConfig.getInst().mAutoReplyLocalFilePath)) {
			File file = App.getInst().getFilesDir();
			if (file == null || TextUtils.isEmpty(file.getPath())) {
				LogUtils.e(TAG, "App.getInst().getFilesDir() is null");
				return map;
			}
			if (TextUtils.isEmpty(AppConfig
					.getInst().mAutoReplyFileName)) {
				if (AppConfig.getInst().mMy == null
						|| TextUtils.isEmpty(AppConfig.getInst().mMy.pin)) {
					LogUtils.e(TAG, "AppConfig.getInst().mMy.pin=null");
					return map;
				}
				AppConfig.getInst().mAutoReplyFileName = "JD_SHOP_AUTOREPLY"
						+ "_" + AppConfig.getInst().mMy.pin.toLowerCase()+".xml";
			}
			String path = file.getPath() + "/"
					+ AppConfig.getInst().mAutoReplyFileName;
			AppConfig.getInst().mAutoReplyLocalFilePath = path;
		}
		// The existence check uses this full path, while the read below opens the bare file name
		// through openFileInput, which looks in the app's files directory.
		File orginalFile = new File(AppConfig.getInst().mAutoReplyLocalFilePath);
		if (orginalFile == null || orginalFile.isDirectory()
				|| !orginalFile.exists()) {
			LogUtils.e(TAG, "本地文件不存在");
			return map;
		}
		try {
			FileInputStream fis = context
					.openFileInput(AppConfig.getInst().mAutoReplyFileName);
			map = IAutoReplyParser.parse(fis);
		} catch (Exception e) {
			LogUtils.e(TAG, "解析自动回复异常文件" + e);
			return map;
		}
		return map;
	}

	/**
	 * 构造自动回复的包体
	 * 
	 * @param context
	 * @param toPin
	 * @return
	 */
	public static BaseMessage sendAtuoReplyPackage(Context context,
			String toPin) {
		// Returns null whenever nothing should be sent; otherwise it returns the message built by
		// ChatMessageSendUtils. Only status 6 (leaveReplyMsg) and status 3 (muteReplyMsg) can
		// produce a reply, and neither does while the account is online on PC.
		BaseMessage baseMessage = null;
		if (context == null) {
			return baseMessage;
		}
		if (TextUtils.isEmpty(toPin)) {
			return baseMessage;
		}
		TbAccountInfo accountInfo = AppConfig.getInst().mAccountInfo;
		if (accountInfo == null) {
			LogUtils.i(TAG, "AppConfig.getInst().mAccountInfo is null");
			return baseMessage;
		}
		if (accountInfo.type == 3) { // 分组成员不能自动回复
			return baseMessage;
		}
		if (1 == accountInfo.status) { // 在线状态没有自动回复
			return baseMessage;
		} else {
			// Entities are loaded again from the local file when downloadAutoReplyMsg has not set
			// them or has cleared them.
			if (AppConfig.getInst().mAutoReplyEntitys == null) {
				AppConfig.getInst().mAutoReplyEntitys = reSetAutoReplyEntitys(context);
			}
			Map<String, Object> entitys = AppConfig.getInst().mAutoReplyEntitys;
			if (entitys == null || entitys.isEmpty()) {
				return baseMessage;
			}
			AutoReplyEntity fistConsultsEntity = (AutoReplyEntity) entitys
					.get("firstReplyMsg");
			if (6 == accountInfo.status) { // 如果是离开状态
				AutoReplyEntity leftAutoAnswerEntity = (AutoReplyEntity) entitys
						.get("leaveReplyMsg");

				if (AppConfig.getInst().mAccountInfo.isPCOnline) { // PC端在线不显示自动回复的内容
					return baseMessage;
				}
				if (leftAutoAnswerEntity == null
						|| leftAutoAnswerEntity.isEnable() == false) {
					return baseMessage;
				}

				firstConsultsTime = AppPreference.getLong(context,
						FIRST_CONSULT_TIME + toPin, 0);
				autoReplyTime = AppPreference.getLong(context, AUTO_REPLY_TIME
						+ toPin, 0);
				// dayRemainer is the number of milliseconds since midnight UTC, so a gap larger
				// than it reaches back to an earlier UTC day. For example, at 10:00 UTC
				// dayRemainer is 36,000,000. A consult at 08:00 gives 7,200,000, which is not
				// larger, so no first reply is sent. One at 23:00 the day before gives 39,600,000
				// and qualifies. A stored 0 qualifies as well.
				long dayRemainer = System.currentTimeMillis() % ONE_DAY;
				// 首次咨询不自动回复情况
				if (fistConsultsEntity != null
						&& fistConsultsEntity.isEnable()
						&& (System.currentTimeMillis() - firstConsultsTime) > dayRemainer
						&& (System.currentTimeMillis() - autoReplyTime > dayRemainer)) {
					// If the first reply is enabled but its text is empty, the status reply below
					// is not tried and null is returned.
					if (!TextUtils.isEmpty(fistConsultsEntity.getContent())) {
						baseMessage = ChatMessageSendUtils.sendTextMessage(
								fistConsultsEntity.getContent(),
								toPin, null);
						AppPreference.putLong(context, FIRST_CONSULT_TIME
								+ toPin, System.currentTimeMillis());
						// 只要成功发送是自动回复，就是标记最近是否有自动回复
						AppPreference.putLong(context, AUTO_REPLY_TIME
								+ toPin, System.currentTimeMillis());
						return baseMessage;
						// 首次咨询回复5分钟之内不自动回复情况
					}
				} else if (System.currentTimeMillis() - autoReplyTime > REPLY_INTEVAL) {
					// The status reply goes out at most once per REPLY_INTEVAL (300,000 ms) per
					// customer, counted from the last auto reply of either kind.
					if (!TextUtils.isEmpty(leftAutoAnswerEntity.getContent())) {
						baseMessage = ChatMessageSendUtils.sendTextMessage(
								leftAutoAnswerEntity.getContent(),
								toPin, null);
						// The first-consult time moves only if it was not already set today.
						// Because AUTO_REPLY_TIME is stamped below, the first reply is not sent
						// again until the next UTC day.
						if ((System.currentTimeMillis() - firstConsultsTime > dayRemainer)) {
							AppPreference.putLong(context, FIRST_CONSULT_TIME
									+ toPin, System.currentTimeMillis());
						}
						// 只要成功发送是自动回复，就是标记最近是否有自动回复
						AppPreference.putLong(context, AUTO_REPLY_TIME
								+ toPin, System.currentTimeMillis());
						return baseMessage;
					}
				}
			} else if (3 == accountInfo.status) {
				// Same rules as the leave branch, with muteReplyMsg as the status text.
				AutoReplyEntity hangupEntity = (AutoReplyEntity) entitys
						.get("muteReplyMsg");//忙碌状态
				if (AppConfig.getInst().mAccountInfo.isPCOnline) { // PC端在线不显示自动回复的内容
					return baseMessage;
				}
				if (hangupEntity == null || hangupEntity.isEnable() == false) {
					return baseMessage;
				}

				firstConsultsTime = AppPreference.getLong(context,
						FIRST_CONSULT_TIME + toPin, 0);
				autoReplyTime = AppPreference.getLong(context,
						AUTO_REPLY_TIME + toPin, 0);
				long dayRemainer = System.currentTimeMillis() % ONE_DAY;
				// 首次咨询不自动回复情况
				if (fistConsultsEntity != null
						&& fistConsultsEntity.isEnable()
						&& (System.currentTimeMillis() - firstConsultsTime) > dayRemainer
						&& (System.currentTimeMillis() - autoReplyTime > dayRemainer)) {
					if (!TextUtils.isEmpty(fistConsultsEntity.getContent())) {
						baseMessage = ChatMessageSendUtils.sendTextMessage(
								fistConsultsEntity.getContent(),
								toPin, null);
						AppPreference.putLong(context, FIRST_CONSULT_TIME
								+ toPin, System.currentTimeMillis());
						// 只要成功发送是自动回复，就是标记最近是否有自动回复
						AppPreference.putLong(context, AUTO_REPLY_TIME
								+ toPin, System.currentTimeMillis());
						return baseMessage;

						// 首次咨询回复5分钟之内不自动回复情况
					}
				} else if (System.currentTimeMillis() - autoReplyTime > REPLY_INTEVAL) {
					if (!TextUtils.isEmpty(hangupEntity.getContent())) {
						baseMessage = ChatMessageSendUtils.sendTextMessage(
								hangupEntity.getContent(),
								toPin, null);
						if ((System.currentTimeMillis() - firstConsultsTime > dayRemainer)) {
							AppPreference.putLong(context, FIRST_CONSULT_TIME
									+ toPin, System.currentTimeMillis());
						}
						// 只要成功发送是自动回复，就是标记最近是否有自动回复
						AppPreference.putLong(context, AUTO_REPLY_TIME
								+ toPin, System.currentTimeMillis());
					return baseMessage;
					} 
				}
			}
		}
		// Reached when no branch sent anything, for example an unhandled status, or a status reply
		// still inside the five-minute interval.
		return baseMessage;
	}

}
