/*
 * Downloads, locates and parses the customer-service auto-reply file, and decides whether an
 * incoming chat message gets an automatic answer. downloadAutoReplyMsg and reSetAutoReplyEntitys
 * share the file name and local path kept on the AppConfig singleton. autoAnswer filters fresh
 * chat messages and calls sendAutoReplyPackage, which sends at most one reply per message from
 * AppConfig.mAutoReplyEntitys and stores per-peer send times in AppPreference to throttle repeats.
 */
package jd.dd.waiter.util.jss.autoreply;

import android.content.Context;
import android.text.TextUtils;

import com.jd.jss.sdk.service.JCSService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.utils.DateTimeUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.protocol.TAutoReplyRequest;
import jd.dd.waiter.util.ChatMessageSendUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.Md5EncryptUtil;

/**客服自动回复辅助类
 * 
 */
public class AutoReplyUtils {
	
	private static String TAG = AutoReplyUtils.class.getSimpleName();
	
	//1天时间
	public static final long ONE_DAY = 1000 * 60 * 60 * 24;
	/**
	 * One minute in milliseconds. A leave or mute reply to a peer needs strictly more than this
	 * since the last reply of the same kind.
	 */
	public static final long REPLY_INTEVAL = 60000;
	
	//每个人第一次去咨询的时间
	public static long firstConsultsTime = 0L;
	
	//第一次自动回复的时间
	public static long autoReplyTime = 0L;
	
	public static final String FIRST_CONSULT_TIME = "firstConsultTime_";
	
	public static final String AUTO_REPLY_TIME = "autoReplyTime_";
	
	/**
	 * Each prefix is joined with the peer's pin, so every peer has its own stored timestamp for
	 * each kind of reply.
	 */
	private static final String KEY_LAST_FIRST_CONSULT_REPLY_TIME_PREFIX = "lastFirstConsultReplyTime_";
	
	private static final String KEY_LAST_LEFT_REPLAY_TIME_PREFIX = "lastLeftReplyTime_";
	
	private static final String KEY_LAST_SUSPEND_REPLAY_TIME_PREFIX = "lastSuspendReplyTime_";
	
	/**
	 * Returns at once when there is no uid. The request runs asynchronously, and its callback
	 * records the local path and test-parses the downloaded file, logging when the result is
	 * empty.
	 */
	public static void downloadAutoReplyMsg(final Context context) {
		if (TextUtils.isEmpty(AppConfig.getInst().getUid())) {
			LogUtils.e(TAG, "AppConfig.getInst().mMy.pin is null");
			return;
		}
		// The name is set before the link is built because generateOutLine uses it as the file
		// name, and the callback later reads the same field.
		AppConfig.getInst().mAutoReplyFileName = Md5EncryptUtil.getJSSAutoReplyFileName();
		final String url = AutoReplyUtils.generateOutLine(AppConfig.getInst().mAutoReplyBucketName, AppConfig.getInst().mAutoReplyFileName);
		LogUtils.i(TAG, "url:" + url);
		if (TextUtils.isEmpty(url)) {
			LogUtils.i(TAG, "url:" + url);
			return;
		}

		TAutoReplyRequest quickReplyRequest = new TAutoReplyRequest(url);
        quickReplyRequest.setOnEventInThreadListener(
				new HttpTaskRunner.IEventInThreadListener() {
					@Override
					public void onFinished(Object myTask) {

						if (myTask instanceof TAutoReplyRequest) {
							TAutoReplyRequest quickReplyRequest = (TAutoReplyRequest)myTask;
							try {
								// Nothing is read unless the request reports isGetReply; otherwise
								// the callback ends without logging.
								if (quickReplyRequest.isGetReply) {
									if (TextUtils.isEmpty(AppConfig.getInst().mAutoReplyFileName)) {
										LogUtils.e(TAG, "AppConfig.getInst().mAutoReplyFileName is null");
										return;
									}
									File dir = App.getAppContext().getFilesDir();
									if (dir == null || TextUtils.isEmpty(dir.getPath())) {
										LogUtils.e(TAG, "App.getInst().getFilesDir() is null");
										return;
									}
									String originalFilePath = dir.getPath() + "/" + AppConfig.getInst().mAutoReplyFileName;
									AppConfig.getInst().mAutoReplyLocalFilePath = null;
									AppConfig.getInst().mAutoReplyLocalFilePath = originalFilePath;

									// openFileInput takes the bare name and opens it in the
									// context's private files directory. A missing file is caught
									// and ignored below.
									FileInputStream is = context.openFileInput(AppConfig.getInst().mAutoReplyFileName);
									Map<String,Object> autoReplyEntitys = new HashMap<String,Object>();
									autoReplyEntitys = IAutoReplyParser.parse(is);
									if(autoReplyEntitys == null || autoReplyEntitys.isEmpty()) {
										LogUtils.e(TAG, "解析自动回复文件内容为空");
									}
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
	
	/**生成外链
	 * @param bucketName
	 * @param fileName
	 * @return
	 */
	public static String generateOutLine(String bucketName,String fileName) {
		// Returns null when either name is empty or AppConfig has no JCSService; otherwise it
		// returns what createOutLink gives for the bucket and file.
		if(TextUtils.isEmpty(bucketName) || TextUtils.isEmpty(fileName)) {
			return null;
		}
		String url = null;
		JCSService jssService = AppConfig.getInst().service;
		if (jssService != null) {
			url = jssService.createOutLink(bucketName,
					fileName,
					0);
		}
		return url;
	}

	/** 重新解析本地的自动回复文件
	 * @param context
	 */
	public static Map<String,Object> reSetAutoReplyEntitys(final Context context) {
		// Returns null when no files directory or uid is available, when the file is absent or is
		// a directory, or when parsing throws; otherwise it returns the parser's map.
		Map<String,Object> autoReplyEntitys = null;
		// The path is built only when none is stored yet. It comes from the files directory and
		// the file name, and the name is derived first if it is empty and a uid exists.
		if (TextUtils.isEmpty(AppConfig.getInst().mAutoReplyLocalFilePath)) {
			File dir = App.getAppContext().getFilesDir();
			if (dir == null || TextUtils.isEmpty(dir.getPath())) {
				LogUtils.e(TAG, "App.getInst().getFilesDir() is null");
				return autoReplyEntitys;
			}
			if (TextUtils.isEmpty(AppConfig.getInst().mAutoReplyFileName)) {
				if (TextUtils.isEmpty(AppConfig.getInst().getUid())) {
					LogUtils.e(TAG, "AppConfig.getInst().mMy.pin=null");
					return autoReplyEntitys;
				}
				AppConfig.getInst().mAutoReplyFileName = Md5EncryptUtil.getJSSAutoReplyFileName();
			}
			AppConfig.getInst().mAutoReplyLocalFilePath = dir.getPath() + "/" + AppConfig.getInst().mAutoReplyFileName;
		}

		File oraginalFile = new File(AppConfig.getInst().mAutoReplyLocalFilePath);
		if (oraginalFile == null || oraginalFile.isDirectory() || !oraginalFile.exists()) {
			LogUtils.e(TAG, "本地文件不存在");
		} else {
			try {
				// The file is opened by name through the context, not through the path checked
				// above.
				FileInputStream is = context.openFileInput(AppConfig.getInst().mAutoReplyFileName);
				autoReplyEntitys = IAutoReplyParser.parse(is);
			}catch (Exception e) {
				LogUtils.e(TAG, "解析自动回复异常文件" +e);
			}
		}
		return autoReplyEntitys;
	}

	/**
	 * 客服自动答复逻辑
	 * 
	 * @param context
	 * @param toPin
	 * @return message
	 */
	public static BaseMessage sendAutoReplyPackage(final Context context, final String toPin, final String app) {
		// Checks run in order: context and peer present, account info present, PC not online,
		// reply config loaded; any failure returns null. Then a due first-consult reply takes
		// precedence; otherwise the account status picks one throttled reply.
		BaseMessage message = null;
		if (context == null || TextUtils.isEmpty(toPin)) {
			return message;
		}
		TbAccountInfo accountInfo = AppConfig.getInst().mAccountInfo;
		if(accountInfo == null) {
			LogUtils.i(TAG, "AppConfig.getInst().mAccountInfo is null");
			return message;
		}
		
		//PC在线不发送自动回复
		if (AppConfig.getInst().mAccountInfo.isPCOnline) {
			return message;
		}
		
		//自动回复配置文件为空,不去发送
		AutoReplyEntities replyMap = AppConfig.getInst().mAutoReplyEntitys;
		if(replyMap == null) { 
			return message;
		}
		
		long currentTime = System.currentTimeMillis();
		
		Calendar firstConsultsCal = Calendar.getInstance();
		Calendar currentCal=Calendar.getInstance();
		
		//先获得今日的初次自动答复请求
		long lastFirstConsultsReplyTime = AppPreference.getLong(context, KEY_LAST_FIRST_CONSULT_REPLY_TIME_PREFIX+toPin, 0);
		
		firstConsultsCal.setTimeInMillis(lastFirstConsultsReplyTime);
		currentCal.setTimeInMillis(currentTime);
		// Days are compared by year, month and day in the default time zone, not by 24-hour spans.
		// A reply at 23:59 and a new message at 00:01 fall on different days, so the peer is
		// answered again two minutes later.
		if(firstConsultsCal.get(Calendar.YEAR)!=currentCal.get(Calendar.YEAR) ||
			firstConsultsCal.get(Calendar.MONTH)!=currentCal.get(Calendar.MONTH) ||
			firstConsultsCal.get(Calendar.DAY_OF_MONTH)!=currentCal.get(Calendar.DAY_OF_MONTH) ) {
			
			// If this entry is disabled or empty, nothing is saved and control falls through to
			// the status replies, so the day check repeats on every message.
			AutoReplyEntity fistConsultsEntity = replyMap.firstReplyMsg;
			//第一次发送自动回复信息
			if(fistConsultsEntity!=null && fistConsultsEntity.isEnable() && !TextUtils.isEmpty(fistConsultsEntity.getContent())) { 

				message = ChatMessageSendUtils.sendReplyTextMessage(fistConsultsEntity.getContent(), toPin, null, app);
				//保存初次自动回复时间
				AppPreference.putLong(context, KEY_LAST_FIRST_CONSULT_REPLY_TIME_PREFIX+toPin, currentTime);
				return message;
			}
		}
			
		
		// Only status 6 and status 3 have replies; any other status returns null.
		if (6 == accountInfo.status) {
			long lastLeftReplyTime = AppPreference.getLong(context, KEY_LAST_LEFT_REPLAY_TIME_PREFIX +toPin, 0);
			// The interval must exceed 60000 ms. With the last reply at time t, a message at
			// t+60000 gets none and one at t+60001 gets a reply.
			AutoReplyEntity leftAutoAnswerEntity = replyMap.leaveReplyMsg;
			//离线自动回复不为空，且不间隔并且不为空
			if(leftAutoAnswerEntity != null && leftAutoAnswerEntity.isEnable() && !TextUtils.isEmpty(leftAutoAnswerEntity.getContent()) && (currentTime - lastLeftReplyTime) > REPLY_INTEVAL) {
				message = ChatMessageSendUtils.sendReplyTextMessage(leftAutoAnswerEntity.getContent(), toPin, null, app);
				//保存离线自动回复的时间
				AppPreference.putLong(context, KEY_LAST_LEFT_REPLAY_TIME_PREFIX +toPin, currentTime);
			}
		} else if (3 == accountInfo.status) {
			long lastSuspendReplyTime = AppPreference.getLong(context, KEY_LAST_SUSPEND_REPLAY_TIME_PREFIX+ toPin, 0);;
			AutoReplyEntity suspendAutoAnswerEntity = replyMap.muteReplyMsg;
			//非聊天状态自动回复不为空，且不间隔并且不为空
			if (suspendAutoAnswerEntity != null && suspendAutoAnswerEntity.isEnable() && !TextUtils.isEmpty(suspendAutoAnswerEntity.getContent()) && (currentTime - lastSuspendReplyTime) > REPLY_INTEVAL) {
				message = ChatMessageSendUtils.sendReplyTextMessage(suspendAutoAnswerEntity.getContent(), toPin, null, app);
				//保存非聊天状态自动回复的时间
				AppPreference.putLong(context, KEY_LAST_SUSPEND_REPLAY_TIME_PREFIX+ toPin, currentTime);
			}
		}
		return message;
	}

    /**客服自动回复
     * @param context
     * @param packet
     */
    public static void autoAnswer(Context context, BaseMessage packet) {
        // A message reaches sendAutoReplyPackage only when it is a chat_message, DbHelper has an
        // owner, it has a recipient pin and a sender, and its time is 0 to 60 seconds from now as
        // DateTimeUtils measures it.
        if (packet.type.equals("chat_message")) {
            if (!TextUtils.isEmpty(DbHelper.owner())) {
                if (packet.to == null || TextUtils.isEmpty(packet.to.pin)) {
                    return;
                }
                
                if (packet.from != null) {
                    final String datetime = packet.datetime;
                    long secs = DateTimeUtils.getTimeIntervalFromNowAsSeconds(packet.datetime);

                    //数据时间大于1分钟，不进行自动回复
                    if( secs<0  || secs>60 ){
                    	
                    }else{
                    	BaseMessage baseMsg = sendAutoReplyPackage(context, packet.from.pin, packet.from.app);
                    	if( baseMsg!=null )
                    	{
                    		// The broadcast goes out only when a reply was actually sent, and it
                    		// carries that message for the sender's pin.
                    		BCLocaLightweight.notifyAddChatAutoReply(context, packet.from.pin, baseMsg);
                    	}
                    }
                }
            }
        }
    }
}
