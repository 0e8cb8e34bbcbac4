/*
 * Posts status-bar notifications for incoming messages through the system NotificationManager,
 * with sound and vibration taken from the user settings in AppConfig. Each call builds a
 * Notification whose tap opens the given Intent, or a default Intent for ActivityFlash, carrying
 * the sender uid and the message text. notificationId both keys the PendingIntent and identifies
 * the notification, so cancel can remove it later.
 */
package jd.dd.seller.tcp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.ui.ActivityFlash;
import jd.dd.seller.util.LogUtils;

public class Notifier {

	private final static String LOGTAG = Notifier.class.getSimpleName();
	private static final int ID_NOTIFICATION = 580;
	private NotificationManager notificationManager;
	private Context context;

	public Notifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Shows a notification for an incoming message.
	 */
	public void notify(String uid, int notificationId, String title,
			String message, long msgNumber, Intent intent, boolean isPlaySound) {
		// Lights are always on; sound and vibration are added only when both the matching setting
		// and isPlaySound allow them.
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// 声音提示
		if (isNotificationSoundEnabled() && isPlaySound) {
			LogUtils.d("--",
					"---------------------------notify------isPlaySound = true");
			// The default ringtone is used only when the settings exist and ask for it; otherwise
			// the bundled raw sound is played.
			if (AppConfig.getInst().mMySetting != null
					&& AppConfig.getInst().mMySetting.isDefaultRingtone) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notification.sound = Uri
						.parse("android.resource://"
								+ this.context.getPackageName()
								+ "/"
								+ R.raw.notima);
			}
		}
		// 震动提示
		if (isNotificationVibrateEnabled() && isPlaySound) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.when = System.currentTimeMillis();

		// Intent是这条Notification在status bar展开时显示的图标点击的时候触发的对象
		Intent myintent = intent;
		if (myintent == null) {
			myintent = new Intent(this.context, ActivityFlash.class);
			myintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			myintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			myintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		// The extras are put on a caller-supplied intent as well as on the default one.
		myintent.putExtra("start_uid", uid);
		myintent.putExtra("start_content", message);
		// Using notificationId as the request code gives each id its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces its extras with the latest uid and message.
		PendingIntent contentIntent = PendingIntent.getActivity(this.context,
				notificationId, myintent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = contentIntent;

		String title_msgNumber = title;
		// A count above one is appended to the title: title A with 3 messages shows A[3条], while a
		// count of 0 or 1 leaves the title unchanged.
		if (msgNumber > 1) {
			title_msgNumber = String.format("%s[%d条]", title, msgNumber);
		}
		// setLatestEventInfo
		notification.tickerText = String.format("%s:%s", title, message);
		notification.setLatestEventInfo(this.context, title_msgNumber, message,
				contentIntent);

		// 使用notificationId作为通知识别的id
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Removes one notification, using the same id that was passed to notify.
	 */
	public void cancel(int notificationId) {
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
	}

	/**
	 * 清除所有通知
	 */
	public void cancelAll() {
		// Removes every notification this app has posted, including those not posted through
		// notify here.
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}

	/**
	 * Checks the user preferences to see if the feature to alert the user is
	 * enabled.
	 */
	private boolean isNotificationSoundEnabled() {
		return AppConfig.getInst().mMySetting.msg_notify_sound;
	}

	/**
	 * Checks the user preferences to see if the feature to alert the user is
	 * enabled.
	 */
	private boolean isNotificationVibrateEnabled() {
		return AppConfig.getInst().mMySetting.msg_notify_vibrate;
	}

	public Context getContext() {
		return context;
	}
}
