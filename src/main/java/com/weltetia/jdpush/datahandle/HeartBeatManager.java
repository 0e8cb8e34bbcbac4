/*
 * Starts or stops a repeating wake-up alarm that broadcasts a heartbeat intent for this package.
 * The PendingIntent and AlarmManager are kept in static fields so a later call can cancel the
 * alarm.
 */
package com.weltetia.jdpush.datahandle;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.CommonUtil2;

import java.util.Calendar;

@SuppressLint("NewApi")
public class HeartBeatManager {

    private static final String logTag = HeartBeatManager.class.getSimpleName();
	private static PendingIntent heartBeatIntent;

	private static AlarmManager alarmManager;
	private static boolean isOpenHeartBeat = false;

	public static void openOrCloseHeartBeat(Context context, boolean isOpen) {
		if (isOpen) {
			Intent intent = new Intent("com.weltetia.jdpush.MSG_CENTER");
			intent.putExtra("bc_center_action_type", 0);// 心跳广播
			intent.putExtra("bc_center_action_packagename", CommonUtil2.getPackageName(context));
			// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every open,
			// so reopening replaces the alarm instead of adding one.
			heartBeatIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Fires at once, then every 300000 ms, which is five minutes.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), 300000,
					heartBeatIntent);
			isOpenHeartBeat = true;
		} else {
			isOpenHeartBeat = false;
			// Closing before any open finds no AlarmManager and only clears the flag.
			if (alarmManager != null) {
				alarmManager.cancel(heartBeatIntent);
			}
		}
		Log.i(logTag, "openOrCloseHeartBeat(): isOpenHeartBeat = " + isOpenHeartBeat);
	}
}
