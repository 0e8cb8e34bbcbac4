/*
 * Long-running started service that hosts the push connection. On creation it installs the crash
 * handler, registers the event handler and the message broadcast receiver, and moves to the
 * foreground. Each start command passes event code 6 to the event handler. It asks to be recreated
 * after being killed and schedules its own restart when the app task is removed; destruction
 * unregisters both handlers and ends the process.
 */
package com.weltetia.jdpush;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.weltetia.jdpush.connect.MsgCenterReceiver;
import com.weltetia.jdpush.datahandle.JDPushEventHandler;
import com.weltetia.jdpush.log.Log;
import com.weltetia.jdpush.util.JdPushCrashHandler;

@SuppressLint("NewApi")
public class JDPushService extends Service {
	static final String TAG = JDPushService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can't be bound and lives only through start and stop
		// calls.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "start service and begin push connect");
		JdPushCrashHandler.getInstance().init(this);
		JDPushEventHandler.getInstance().register();
		setForeground();
		//注册广播观察类,便于获取消息
		MsgCenterReceiver.getReceiver().registBroadcastReceiver(this);
		Log.d(TAG, "service start complate");
	}

	@SuppressLint("NewApi")
    private void setForeground() {
		// A blank notification under id 1 is enough to move the service to the foreground.
		Notification notification = new NotificationCompat.Builder(this).build();
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(1, notification);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "service 杀死了");
		JDPushEventHandler.getInstance().unregister();
		//解除消息接收监听
		MsgCenterReceiver.getReceiver().unregisterReceiver(this);
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Service onStartCommand");
		JDPushEventHandler.getInstance().sentCustomerEvent(6, this);
		// START_STICKY lets the system recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		Log.d(TAG, "app progress be killed ...");
		Intent restartService = new Intent(getApplicationContext(), this.getClass());
		// A one-shot pending intent with request code 1 is fired by an alarm 1000 ms of elapsed
		// time from now, so the service starts again about a second after the task is removed.
		// ELAPSED_REALTIME does not wake a sleeping device, so the restart can come later.
		PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
		super.onTaskRemoved(rootIntent);
	}
}
