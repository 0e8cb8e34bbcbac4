/*
 * Logs each mobile data connection state change that Android telephony reports. The integer state
 * is turned into its TelephonyManager constant name, and the network class is looked up through
 * the held notification service. Nothing besides writing two debug log lines happens, and the
 * service reference is only read, never changed.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jd.cdyjy.jimcore.core.utils.LogUtils;
import jd.cdyjy.jimcore.core.utils.NetworkUtils;

public class PhoneStateChangeListener extends PhoneStateListener {
	private final static String LOGTAG = PhoneStateChangeListener.class.getSimpleName();
	/**
	 * Passed to NetworkUtils.getNetworkClass on every callback, so the class it logs is taken
	 * fresh at the time of each change.
	 */
	private final AbstractNotificationService mNotificationService;

	/**
	 * The listener only logs data state changes, with the network class the service sees.
	 */
	public PhoneStateChangeListener(AbstractNotificationService service) {
		super();
		mNotificationService = service;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		LogUtils.d(LOGTAG, "PhoneStateChangeListener->onDataConnectionStateChanged()...State =" + getState(state));
		// Logging the network class alongside the state shows whether the network changed with the
		// connection.
		LogUtils.d(LOGTAG, "PhoneStateChangeListener->onDataConnectionStateChanged()...net =" + NetworkUtils.getNetworkClass(mNotificationService));
	}

	/**
	 * Maps the four known data states to their names; any other value falls to the default and
	 * yields DATA_<UNKNOWN>, so the log never shows a raw number.
	 */
	private String getState(int netState) {
		String strNetState = "";
		switch (netState) {
		case TelephonyManager.DATA_CONNECTED:
			strNetState = "DATA_CONNECTED";
			break;
		case TelephonyManager.DATA_CONNECTING:
			strNetState = "DATA_CONNECTING";
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			strNetState = "DATA_DISCONNECTED";
			break;
		case TelephonyManager.DATA_SUSPENDED:
			strNetState = "DATA_SUSPENDED";
			break;
		default:
			strNetState = "DATA_<UNKNOWN>";
			break;
		}
		return strNetState;
	}

}
