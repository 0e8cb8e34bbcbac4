/*
 * Reacts to connectivity broadcasts by asking the system for the active network and passing the
 * result to the NotificationService it was built with. If a network is present it calls
 * networkChangeNotify; if none is present it posts a connection-error message to the service's
 * handler.
 */
package jd.dd.seller.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jd.dd.seller.util.LogUtils;

public class ConnectivityReceiver extends BroadcastReceiver {

	private NotificationService mNotificationService;

	public ConnectivityReceiver(NotificationService notificationService) {
		this.mNotificationService = notificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means no network is active at all, and only that case is treated as a
		// connection error here.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			LogUtils.d("---------------------ConnectivityReceiver --------onReceive-----networkInfo != null");
			this.mNotificationService.networkChangeNotify();
		} else {
			LogUtils.d("---------------------ConnectivityReceiver --------onReceive-----networkInfo == null");
			// Any login-success message still queued on the handler is dropped first, so it is not
			// handled after the error posted next.
			this.mNotificationService.mHandler
					.removeMessages(TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS);
			// 网络异常通知，放入通知消息队列
			this.mNotificationService.mHandler
					.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR);
		}
	}
}
