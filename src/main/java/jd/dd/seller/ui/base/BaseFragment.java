/*
 * Fragment base that mirrors BaseActivity's delegation. It builds a BaseHelper from the host
 * activity in onCreate, forwards dialog, message, task and broadcast calls to it, and destroys it
 * in onDestroy. The BaseHelpInterface callbacks are empty for subclasses to override.
 */
package jd.dd.seller.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.tcp.protocol.BaseMessage;

import me.evvedor.navigationbar.NavigationBarFragment;

public class BaseFragment extends NavigationBarFragment 
implements BaseHelpInterface {
	/**
	 * Null until onCreate runs, so no forwarding method may be called before then.
	 */
	BaseHelper mBaseHelper;
	protected FragmentActivity mHostActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity from getActivity() builds the helper, and the same activity is kept in
		// mHostActivity for subclasses.
		mBaseHelper = new  BaseHelper(getActivity(), this);
		mHostActivity = getActivity();
	}
	
	@Override
	public void onDestroy() {
		mBaseHelper.destroy();
		super.onDestroy();
	}
	
	public void dismissRequestDialog() {
		mBaseHelper.dismissRequestDialog();
	}

	public void showRequestDialog() {
		mBaseHelper.showRequestDialog(null, true);
	}

	public void showRequestDialog(String str) {
		mBaseHelper.showRequestDialog(str, true);
	}
	
	public void showRequestDialog(String str, boolean cancelable) {
		mBaseHelper.showRequestDialog(str, cancelable);
	}

	public void showRequestDialog(HttpTaskRunner tasker, String str) {
		mBaseHelper.showRequestDialog(tasker, str, true);
	}

	public void showRequestDialog(HttpTaskRunner tasker, String str, boolean cancelable) {
		mBaseHelper.showRequestDialog(tasker, str, cancelable);
	}

	public void showMsg(String str) {
		mBaseHelper.showMsg(str);
	}
	
	public void cancelMsg() {
		mBaseHelper.cancelMsg();
	}
	
	public void showMyMsg(boolean autoCancel, String str) {
		mBaseHelper.showMyMsg(autoCancel, str);
	}
	
	/**
	 * Task tracking is protected here, unlike the public versions in BaseActivity, so only
	 * subclasses can register or cancel tasks.
	 */
	protected void addAutoFinishTasker(HttpTaskRunner tasker) {
		mBaseHelper.addAutoFinishTasker(tasker);
	}

	protected boolean removeAutoFinishTasker(HttpTaskRunner tasker) {
		return mBaseHelper.removeAutoFinishTasker(tasker);
	}

	protected void cancelTasker() {
		mBaseHelper.cancelTasker();
	}

	@Override
	public void onRequestDialogCancel() {
	}

	/**
	 * Unlike BaseActivity, a "finish" notify does nothing in a fragment unless a subclass
	 * overrides this.
	 */
	@Override
	public void onLocalLightweightNotify(Intent intent) {
	}

	@Override
	public void onServiceReceivedPacket(BaseMessage packet) {
	}

	@Override
	public void onServiceSentPacket(BaseMessage packet) {
	}

	@Override
	public void onServiceCommand(int cmd, Object object1, Object object2) {
	}
	
	public void registerLocalNotifyReceiver() {
		mBaseHelper.registerLocalNotifyReceiver();
	}
	
	public void unregisterLocalNotifyReceiver() {
		mBaseHelper.unregisterLocalNotifyReceiver();
	}

	public void registServiceNotifyBroadcast() {
		mBaseHelper.registServiceNotifyBroadcast();
	}
	
	public void unregistServiceNotifyBroadcast() {
		mBaseHelper.unregistServiceNotifyBroadcast();
	}

}
