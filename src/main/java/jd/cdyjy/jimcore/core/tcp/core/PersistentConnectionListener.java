/*
 * Turns connection callbacks into message codes on the notification service handler, mapping the
 * network layer's events onto the service's own state handling. Attempts on single addresses are
 * only written to the debug log.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import java.net.InetSocketAddress;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.utils.LogUtils;

/**
 * Forwards connection state changes to the notification service handler.
 */
public class PersistentConnectionListener implements IConnectionListener {

	private final AbstractNotificationService mService;

	public PersistentConnectionListener(AbstractNotificationService service) {
		mService = service;
	}

	/**
	 * Closing without an error posts nothing; only error, failure and success reach the handler.
	 */
	@Override
	public void connectionClosed() {
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		// Each callback only posts a message code to the service handler, so UI or reconnect logic
		// runs on that handler's thread rather than the network thread.
		mService.sendHandlerMessage(TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR);
	}

	/**
	 * A scheduled reconnect is not forwarded; the service learns of it only through the later
	 * success or failure.
	 */
	@Override
	public void reconnectingIn(int seconds) {
	}

	@Override
	public void connectionFailed(Exception e) {
		mService.sendHandlerMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED);
	}

	@Override
	public void connectionSuccessful() {
		mService.sendHandlerMessage(TcpConstant.NOTIFY_STATUS_CONNECTED_SUCCESSFUL);

	}

	/**
	 * Logs which host and resolved address answered, for tracing only; no state changes.
	 */
	@Override
	public void connectReachable(String host, String address, int port) {
		LogUtils.d("PersistentConnectionListener", "connectReachable " + host + " " + address + ":" + port);
	}

	@Override
	public void connectionException(InetSocketAddress address, Exception e) {
		LogUtils.d("PersistentConnectionListener", "connectionException " + address + " " + e);
	}

}
