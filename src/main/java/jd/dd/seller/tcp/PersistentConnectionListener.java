/*
 * Turns connection callbacks into empty messages on the notification service's handler. An error
 * close, a failure and a success each post their own TcpConstant code, while a plain close and a
 * reconnect countdown post nothing.
 */
package jd.dd.seller.tcp;

import jd.dd.seller.tcp.core.IConnectionListener;

/**
 * Forwards connection state changes to the notification service handler.
 */
public class PersistentConnectionListener implements IConnectionListener {

	/**
	 * The service is fetched through this manager on every callback rather than cached here.
	 */
	private final NetCoreManager mNetCoreMgr;

	public PersistentConnectionListener(NetCoreManager netCoreMgr) {
		mNetCoreMgr = netCoreMgr;
	}

	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		mNetCoreMgr.getNotificationService().mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR);
	}

	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void connectionFailed(Exception e) {
		mNetCoreMgr.getNotificationService().mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED);
	}

	@Override
	public void connectionSuccessful() {
		mNetCoreMgr.getNotificationService().mHandler.sendEmptyMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_SUCCESSFUL);

	}

}
