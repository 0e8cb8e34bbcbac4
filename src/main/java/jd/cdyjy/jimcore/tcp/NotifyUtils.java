/*
 * Process-wide singleton that decides whether a chat message should raise a system notification,
 * then plays sound and vibration and posts it. getInst builds the instance lazily. initNotifyUtils
 * picks the default notification Ringtone, falls back to a bundled MediaPlayer clip when there is
 * none or setup throws, and fetches the Vibrator. notifyRemind proceeds only when the main UI is
 * hidden, the message is not the user's own, its chat is not open and isRule passes (quiet hours,
 * first-login gate, config switches, PC-online handling). It then plays an alert throttled to one
 * per 3 s, counts unread messages and posts through the inner Notifier. Notifier wraps
 * NotificationManager and keeps its own 3 s throttle for default sound and vibrate flags.
 */
package jd.cdyjy.jimcore.tcp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Calendar;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.DateTimeUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.db.dbtable.TbContactUser;
import jd.cdyjy.jimcore.db.dbtable.TbCustomer;
import jd.cdyjy.jimcore.tools.CoreCommonUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;

/**
 * <b>系统通知工具类</b>
 * 
 */
public class NotifyUtils {
	public static final String TAG = NotifyUtils.class.getSimpleName();

	/** 默认的免打扰开始时间 */
	public static final String DEFAULT_TIME_START = "22:00";// 22:00
	/** 默认的免打扰结束时间 */
	public static final String DEFAULT_TIME_END = "08:00";// 08:00

	public static final int ID_UNREAD_MSG = 1000;

	/**
	 * Base for the typed notice ids: cancelNotice adds type to it, so types 0..6 map to ids
	 * 2000..2006.
	 */
	public static final int ID_NOTIFY_MSG = 2000;

	/** 通知ID */
	private static final int ID_NOTIFICATION = 580;
	/** 全局变量 */
	private static NotifyUtils mInst = null;

	/**
	 * Created only when there is no default notification URI or ringtone setup throws;
	 * playSoundAtResource uses it only if mRingtone is null.
	 */
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private Notifier mNotifier;

	/**
	 * Vibrator pattern: wait 100 ms, then vibrate 400 ms; vibrate() passes repeat -1 so it plays
	 * once.
	 */
	private static long[] VIBRATOR_PATTERN = { 100, 400 };/* 震动模式 */
	/**
	 * Minimum gap in ms between alerts; mLastPlaySoundTime starts at 0 on the elapsedRealtime
	 * clock, so the first message plays unless the device booted less than 3 s ago.
	 */
	private final int NEW_MSG_COME_PLAY_INTERVAL = 3000;/* 提示间隔 */
	private long mLastPlaySoundTime = 0;/* 上一次播放声音时间 */

	/**
	 * Current ringtone; playSoundAtResource replaces it with a new one for each sound.
	 */
	private Ringtone mRingtone;

	/**
	 * Drops the singleton so the next getInst builds a new instance with a fresh Notifier and
	 * sound setup.
	 */
	public static void clear() {
		mInst = null;
	}

	/**
	 * Nulls the player after release so playSoundAtResource no longer uses it; any running
	 * vibration is also cancelled.
	 */
	private void releaseResource() {
		if (null != mMediaPlayer) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (null != mVibrator) {
			mVibrator.cancel();
		}
	}

	/**
	 * 获取系统通知工具类实例
	 * 
	 * @return 工具类实例
	 */
	public synchronized static NotifyUtils getInst() {
		// The synchronized static method makes concurrent first callers share one instance.
		if (mInst == null) {
			mInst = new NotifyUtils();
		}
		return mInst;
	}

	private NotifyUtils() {
		initNotifyUtils();
	}

	public void cancelForID(int id) {
		mNotifier.cancelForID(id);
	}

	private boolean isNeedToPlay() {
		long current = SystemClock.elapsedRealtime();
		boolean retVal = false;
		// The check only reads the timestamp, and playNewMsgCome updates it. Example: last at
		// 10,000 and now 12,500 gives a gap of 2500, which is not over 3000, so false; at 13,001
		// it is true.
		if (current - mLastPlaySoundTime > NEW_MSG_COME_PLAY_INTERVAL) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * 是否为免打扰时段
	 * 
	 * @return
	 */
	public boolean iseUndisturbed() {
		return unNotify();
	}

	/**
	 * 是否为免打扰时段
	 * 
	 * @return
	 */
	private boolean unNotify() {
		boolean isIntercept = false;
		// Quiet hours apply only when a config exists and has them enabled; otherwise nothing is
		// intercepted.
		if (null != MyInfo.mConfig && MyInfo.mConfig.uninterceptTimeEnable) {// 免打扰
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			String start = TextUtils.isEmpty(MyInfo.mConfig.uninterceptStartTime) ? DEFAULT_TIME_START
					: MyInfo.mConfig.uninterceptStartTime;
			String end = TextUtils.isEmpty(MyInfo.mConfig.uninterceptEndTime) ? DEFAULT_TIME_END
					: MyInfo.mConfig.uninterceptEndTime;
			// Current time becomes minutes since midnight, e.g. 23:15 gives 23*60+15 = 1395,
			// compared with start and end (by default 22:00 and 08:00).
			isIntercept = DateTimeUtils.isHHmmTimeAtRange((hour * 60 + min), start, end);
		}
		return isIntercept;
	}

	/**
	 * 是否满足提醒条件
	 * <p>
	 * 非免打扰 && 服务面初始化5s后再提醒 && 需要提醒 && 电脑在线时特殊处理
	 * 
	 * @return true 满足
	 *         <p>
	 *         false 不满足
	 */
	private boolean isRule() {
		// Quiet hours are checked first, so a message in quiet hours does not use up the single
		// first-login reminder; the gate below is still consumed before the config switches are
		// checked.
		if (unNotify()) {// 不在提醒范围
			return false;
		}

		// 初始化5s内只提醒一次
		if (GlobalUtils.mMsg5SOnceFlag) {
			// While the first-login flag is set, the first message marks the reminder as given and
			// continues; later ones return false until the flag is cleared.
			if (!GlobalUtils.mMsg5SInformed) {
				GlobalUtils.mMsg5SInformed = true;
			} else {
				return false;
			}
		}

		// MyInfo.mConfig may still be null before the config is loaded; no reminder then.
		if (null == MyInfo.mConfig || !MyInfo.mConfig.msg_notify_enabled) {// 不提醒
			return false;
		}

		// With the PC offline the reminder goes ahead; with it online, only if
		// msg_notify_pc_online is set.
		if (!GlobalUtils.mIsPcOnline) {// 电脑不在线
			return true;
		}

		if (MyInfo.mConfig.msg_notify_pc_online) {
			return true;
		}

		return false;
	}

	/**
	 * 主界面是否显示
	 * <p>
	 * 
	 * @return
	 */
	private boolean isShowMainUI() {
		return MyInfo.mMainUiShowing;
	}

	public Notifier getNotifier() {
		return mNotifier;
	}

	/**
	 * 是否拦截消息的notify标题和消息提示音与震动
	 * </p>
	 * true:拦截
	 * <p>
	 * false:不拦截
	 * </p>
	 * 
	 * @param msg
	 * @return
	 */
	public boolean isInterceptNotifyAtTbChatMessages(TbChatMessages msg) {
		// Returns the opposite of notifyRemind's gate. Because isRule consumes the first-login
		// reminder, calling this and notifyRemind for the same message lets only the first call
		// pass during that window.
		boolean ret = true;

		// isRule is last so its side effect on the first-login flags happens only when the other
		// three checks pass.
		if (!isShowMainUI() && !CoreCommonUtils.isMySendMsg(msg) && !MyInfo.isChatting(msg.app_pin) && isRule()) {
			ret = false;
		}

		return ret;
	}

	/**
	 * <B>消息提醒</B>
	 * 
	 * <pre>
	 * 内容:消息摘要
	 * 标题:[!unread!]未读消息(只有提醒时才有)
	 * </pre>
	 * 
	 * @param msg
	 *            消息内容
	 */
	public void notifyRemind(TbChatMessages msg) {
		if (!isShowMainUI() && !CoreCommonUtils.isMySendMsg(msg) && !MyInfo.isChatting(msg.app_pin) && isRule()) {
			// 提醒同时是要没有打开主面板情况下才有
			playNewMsgCome();
			/** 未读消息数 */
			long count = DbHelper.countForUnreadMsgsAllChat(MyInfo.mMy.pin);
			if (count <= 0) {
				count = 1;
			}

			String content = CoreCommonUtils.formatRawMsgContent2(App.getAppContext(), msg);

			String title = CoreCommonUtils.stringWithFormat(R.string.fmt_unread_title, count);

			String name = msg.from2;
			String app_pin = msg.app_pin;
			// Messages from the client app of the current CORE_MODE take the contact user's
			// nickname; others take the customer's. Either falls back to from2 when no row exists,
			// and to "" when empty.
			if (TcpConstant.KEY_CLIENT_APP[TcpConstant.CORE_MODE].equals(msg.app)) {
				TbContactUser info = DbHelper.getContactuser(app_pin);
				if (null != info) {
					name = info.nickname;
				}
			} else {
				TbCustomer customer = DbHelper.getCustomer(app_pin);
				if (null != customer) {
					name = customer.nickname;
				}
			}

			if (TextUtils.isEmpty(name)) {
				name = "";
			}
			String message = CoreCommonUtils.stringWithFormat(R.string.fmt_unread_detail, name, content);
			// app_pin.hashCode() 作为通知id来区分会话
			mNotifier.notify(msg.mypin, msg.app_pin, msg.app_pin.hashCode(), title, content, count);
		}
	}

	/** 新消息播放声音 */
	private void playNewMsgCome() {
		if (isNeedToPlay()) {
			// MyInfo.mConfig is non-null here because notifyRemind calls this only after isRule,
			// which returns false for a null config.
			if (MyInfo.mConfig.msg_notify_sound) {
				/* 音频播放管理 */
				playSound();
			}
			if (MyInfo.mConfig.msg_notify_vibrate) {
				/* 震动效果 */
				vibrate();
			}

			// The time is recorded even when both switches are off, so the 3 s window still
			// starts.
			mLastPlaySoundTime = SystemClock.elapsedRealtime();
		}
	}

	private void playSound() {
		playSoundAtResource(0);
	}

	public void playSoundAtResource(int resId) {
		Uri uri;
		if (resId == 0) {
			// 使用系统提示声音
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			uri = Uri.parse("android.resource://" + App.getAppContext().getPackageName() + "/" + resId);
		}
		// An existing ringtone is stopped and replaced by a new one for the chosen URI. Otherwise
		// the MediaPlayer is reset and prepared synchronously. If neither exists, nothing plays.
		if (null != mRingtone) {
			mRingtone.stop();
			Ringtone ringtone = RingtoneManager.getRingtone(App.getAppContext(), uri);
			ringtone.setStreamType(AudioManager.STREAM_NOTIFICATION);// 与系统通道一致
			ringtone.play();
			mRingtone = ringtone;
		} else if (null != mMediaPlayer) {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(App.getAppContext(), uri);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void vibrate() {
		mVibrator.vibrate(VIBRATOR_PATTERN, -1);
	}

	public void vibrateIfSwitchOpen() {
		// Reads MyInfo.mConfig directly, so the config must be loaded before this is called.
		if (MyInfo.mConfig.msg_notify_vibrate) {
			vibrate();
		}
	}

	/**
	 * 初始化消息通知
	 */
	private void initNotifyUtils() {
		mNotifier = new Notifier(App.getAppContext());
		try {
			// A null default URI, or any exception during setup, falls back to the bundled
			// R.raw.msg clip.
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (alert != null) {
				mRingtone = RingtoneManager.getRingtone(App.getAppContext(), alert);
				mRingtone.setStreamType(AudioManager.STREAM_NOTIFICATION);// 与系统通道一致
			} else {
				mMediaPlayer = MediaPlayer.create(App.getAppContext(), R.raw.msg);
			}
		} catch (Exception e) {
			// 出现异常,使用缺省内置音乐
			mMediaPlayer = MediaPlayer.create(App.getAppContext(), R.raw.msg);
		}
		mVibrator = (Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 删除 {@link #ID_NOTIFY_MSG} 类型通知
	 */
	public void cancelAllNotice() {
		// Covers types 0..6, i.e. ids 2000..2006; per-chat notifications posted with an app_pin
		// hash id are not touched.
		for (int i = 0; i <= 6; i++) {
			cancelNotice(i);
		}
	}

	public void cancelNotice(int type) {
		mNotifier.cancelForID(type + ID_NOTIFY_MSG);
	}

	/** 删除所有通知 */
	public void cancelAll() {
		mNotifier.cancelAll();
	}

	/**
	 * <b>消息提醒</b>
	 * <p>
	 * 显示自定义信息
	 * 
	 * @param mypin
	 * @param uid
	 * @param id
	 *            通知id
	 * @param title
	 *            消息通知的顶部滚动的字
	 * @param message
	 *            消息通知细节
	 * @param unreadMsgCount
	 *            未读消息数
	 */
	public void notify(String mypin, String uid, int id, String title, String message, long unreadMsgCount) {
		mNotifier.notify(mypin, uid, id, title, message, unreadMsgCount);
	}

	/**
	 * 显示指定通知
	 * 
	 * @param id
	 *            通知id
	 * @param notification
	 */
	public void showNotification(int id, Notification notification) {
		mNotifier.showNotification(id, notification);
	}

	public void showNotification(int id, String title, String message, PendingIntent pendingIntent) {
		mNotifier.showNotification(id, title, message, pendingIntent);
	}

	/**
	 * Wraps NotificationManager. Its mLastPlaySoundTime is separate from the outer one, so its
	 * sound-flag throttle runs independently of playNewMsgCome.
	 */
	private class Notifier {
		public static final boolean CANCEL_ALL_MODE = true;

		private NotificationManager mNotificationManager;
		private Context context;
		private long mLastPlaySoundTime = 0;
		private final int NEW_MSG_COME_PLAY_INTERVAL = 3000;

		private Notifier(Context context) {
			this.context = context;
			mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		private boolean isNeedToPlay() {
			long current = SystemClock.elapsedRealtime();
			boolean retVal = false;
			if (current - mLastPlaySoundTime > NEW_MSG_COME_PLAY_INTERVAL) {
				retVal = true;
			}
			return retVal;
		}

		/**
		 * 显示指定通知
		 * 
		 * @param id
		 *            通知id
		 * @param notification
		 */
		public void showNotification(int id, Notification notification) {
			mNotificationManager.notify(id, notification);

			// Posting here also restarts this throttle, so a chat notification within the next 3 s
			// gets no default sound or vibration.
			mLastPlaySoundTime = SystemClock.elapsedRealtime();
		}

		public void showNotification(int id, String title, String message, PendingIntent pendingIntent) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis()).setContentTitle(title).setContentText(message);
			Notification notification = builder.build();
			showNotification(id, notification);
		}

		/**
		 * 消息提醒接口
		 * 
		 * @param mypin
		 * @param uid
		 * @param id
		 * @param title
		 * @param message
		 * @param unreadMsgCount
		 */
		public void notify(String mypin, String uid, int id, String title, String message, long unreadMsgCount) {
			Intent in = new Intent();
			// The target activity is named by class string against this context's package.
			ComponentName componentName = new ComponentName(context, "jd.dd.waiter.ui.ActivityFlash");
			in.setComponent(componentName);
			in.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			// The chat uid and the user's own pin travel as extras under these keys.
			in.putExtra("start_uid", uid);
			in.putExtra("start_mypin", mypin);
			// Using the per-chat id as requestCode gives each chat its own PendingIntent, and
			// FLAG_UPDATE_CURRENT refreshes its extras on repeat.
			PendingIntent pi = PendingIntent.getActivity(context, id/*
																	 * requestCode为每个会话提供了唯一的id
																	 */, in, PendingIntent.FLAG_UPDATE_CURRENT);
			String new_title = title;
			// Example: title "T" with 3 unread becomes "T[3条]"; a count of 1 leaves the title
			// unchanged.
			if (unreadMsgCount > 1) {
				new_title = String.format("%s[%d条]", title, unreadMsgCount);
			}
			Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true).setContentIntent(pi).setWhen(System.currentTimeMillis())
					.setContentTitle(new_title).setContentText(message).build();
			// Defaults start as lights only; sound and vibrate are added only when the 3 s
			// throttle allows and the config switch is on.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// isSoundEnabled and isVibrateEnabled read MyInfo.mConfig, so it must be non-null when
			// a notification is built.
			if (isNeedToPlay()) {
				if (isSoundEnabled()) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				if (isVibrateEnabled()) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				mLastPlaySoundTime = SystemClock.elapsedRealtime();
			}
			// Ticker text is "title:message".
			notification.tickerText = String.format("%s:%s", title, message);
			mNotificationManager.notify(id, notification);
		}

		public void notify(String message) {
			Intent in = new Intent("jd.dd.waiter.ui.ActivityFlash");
			in.setClassName("jd.dd.waiter.ui", "jd.dd.waiter.ui.ActivityFlash");
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The fixed value -98 serves as both request code and notification id, so each call
			// replaces the previous general notice.
			PendingIntent pi = PendingIntent.getActivity(context, -98, in, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true).setContentIntent(pi).setWhen(System.currentTimeMillis())
					.setContentTitle(context.getString(R.string.ipc_core_notify_show_title)).setContentText(message)
					.build();
			notification.defaults = Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			if (isNeedToPlay()) {
				if (isSoundEnabled()) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				if (isVibrateEnabled()) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
				mLastPlaySoundTime = SystemClock.elapsedRealtime();
			}
			mNotificationManager.notify(-98, notification);
		}

		public synchronized void cancel(int id) {
			mNotificationManager.cancelAll();
		}

		public synchronized void cancelForID(int id) {
			// Removes only the notification with this id.
			mNotificationManager.cancel(id);
		}

		private boolean isSoundEnabled() {
			return MyInfo.mConfig.msg_notify_sound;
		}

		private boolean isVibrateEnabled() {
			return MyInfo.mConfig.msg_notify_vibrate;

		}

		public void cancelAll() {
			mNotificationManager.cancelAll();
		}

	}
}
