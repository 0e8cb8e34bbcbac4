package jd.dd.seller.tcp;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.NetUtils;

public class PhoneStateChangeListener extends PhoneStateListener {
	private final static String LOGTAG = PhoneStateChangeListener.class.getSimpleName();
	@SuppressWarnings("unused")
	private final NotificationService mNotificationService;

	/**
	 * The service is stored but never read here; the listener only logs data state changes.
	 */
	public PhoneStateChangeListener(NotificationService service) {
		super();
		mNotificationService = service;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		LogUtils.d(LOGTAG, "PhoneStateChangeListener->onDataConnectionStateChanged()...State =" + getState(state));
		// Logging the IP alongside the state shows whether the address changed with the
		// connection.
		LogUtils.d(LOGTAG, "PhoneStateChangeListener->onDataConnectionStateChanged()...IP =" + NetUtils.getIPAddress());
	}

	/**
	 * Maps a TelephonyManager data state to a readable name for logs; any value outside the four
	 * known states yields "DATA_<UNKNOWN>".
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
