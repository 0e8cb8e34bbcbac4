/*
 * Callbacks that BaseActivity and BaseFragment implement as the second argument to BaseHelper's
 * constructor; subclasses override the empty bodies they need.
 */
package jd.dd.seller.ui.base;

import android.content.Intent;

import jd.dd.seller.tcp.protocol.BaseMessage;

public abstract interface BaseHelpInterface {

	// called when the request dialog is cancelled
	public abstract void onRequestDialogCancel();

	public abstract void onLocalLightweightNotify(Intent intent);

	public abstract void onServiceReceivedPacket(BaseMessage responsePacket);

	public abstract void onServiceSentPacket(BaseMessage packet);

	public abstract void onServiceCommand(int cmd, Object object1, Object object2);

}
