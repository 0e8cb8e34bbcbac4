/*
 * Serves as an activity-bound helper that a screen delegates to. It shows and hides two reusable
 * progress dialogs, reuses toast instances, cancels registered HTTP tasks, starts activities, and
 * forwards local and TCP service broadcasts to a BaseHelpInterface callback. The constructor
 * registers both receivers, and destroy() cancels tasks, dismisses the first dialog and
 * unregisters both receivers, so destroy() must run when the activity ends. onStop() writes the
 * foreground flag and a timestamp to preferences, and isShowGesture() later reads them to decide
 * whether to open the gesture unlock screen.
 */
package jd.dd.waiter.ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.jss.sdk.service.utils.LogUtils;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.broadcast.BCServiceNotify;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.ManifestUtils;

public class BaseHelper {

	Activity mActivity;
	BaseHelpInterface mHelperInterface;
	/**
	 * mDialog is created lazily on the first show and then reused; mDialog2 is the separate
	 * no-background variant with its own lifecycle.
	 */
	private Dialog mDialog = null;
	private Dialog mDialog2 = null;
	protected Toast mToast;
	protected Toast mLongToast;
	protected Toast mMyToast;
	private ImageView mtoastIcon;
	private TextView mtoastContent;
	/**
	 * cancelTasker() cancels these tasks but does not remove them, so an entry stays until
	 * removeAutoFinishTasker() takes it out.
	 */
	protected ArrayList<HttpTaskRunner> mTaskerList = new ArrayList<HttpTaskRunner>();
	/**
	 * Both dialogs' cancel listeners share this one field, so the most recently set task is the
	 * one cancelled, whichever dialog the user cancels.
	 */
	private HttpTaskRunner mShutdownTaskOnDialogCancel;
	private BCLocaLightweight mNotifyDataChangedBroadcast;
	private BCServiceNotify mServiceNotifyBroadcast;

	public BaseHelper(Activity context, BaseHelpInterface helpInterface) {
		this.mActivity = context;
		this.mHelperInterface = helpInterface;
		// Both receivers are built before the register calls below because those methods register
		// these exact instances.
		mNotifyDataChangedBroadcast = new BCLocaLightweight(this);
		mServiceNotifyBroadcast = new BCServiceNotify(this);

		registerLocalNotifyReceiver();
		registServiceNotifyBroadcast();
	}

	public void onResume() {
	}

	public boolean checkInvalide() {
		return AsyncUtils.checkInValid(mActivity);
	}

	public void destroy() {
		cancelTasker();
		dismissRequestDialog();
		unregisterLocalNotifyReceiver();
		unregistServiceNotifyBroadcast();
	}

	public void setCancelTaskOnDialogDismiss(HttpTaskRunner task) {
		this.mShutdownTaskOnDialogCancel = task;
	}

	/**
	 * 移除进度条
	 */
	public void dismissRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Clearing the task here means a dismissal by code never cancels it; only a user cancel
		// through the listener does.
		mShutdownTaskOnDialogCancel = null;
	}

	/**
	 * 显示进度条
	 * 
	 * @param task
	 *            加载任务
	 * @param prompt
	 *            提示文字
	 */
	public void showRequestDialog(HttpTaskRunner task, String prompt,
			boolean cancelable) {
		// The task is stored before showing so that the cancel listener, which reads the field
		// when it fires, can cancel it.
		this.mShutdownTaskOnDialogCancel = task;
		this.showRequestDialog(null, cancelable);
	}

	public void showRequestDialog(String prompt, boolean cancelable) {
		// An existing dialog is only dismissed and then shown again below, so the prompt applies
		// only when the dialog is first created and later calls keep that first text.
		if (mDialog != null) {
			mDialog.dismiss();
		} else {
			if (TextUtils.isEmpty(prompt)) {
				mDialog = DialogUtil.createRequestDialog(mActivity, null);
			} else {
				mDialog = DialogUtil.createRequestDialog(mActivity, prompt);
			}
			if (mDialog != null) {
				// The listener is attached once, but it reads mShutdownTaskOnDialogCancel at
				// cancel time, so tasks set on later calls are still honoured.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mShutdownTaskOnDialogCancel != null) {
							mShutdownTaskOnDialogCancel.cancel();
							mShutdownTaskOnDialogCancel = null;
						}
						mHelperInterface.onRequestDialogCancel();
					}
				});
			}
		}
		if (mDialog != null) {
			// Showing a dialog for a finishing activity can fail with a bad window token, so show
			// is skipped in that case.
			if (!mActivity.isFinishing())
				mDialog.show();

			// Cancelability is applied on every call, even when show was skipped, so each call can
			// change it for the reused dialog.
			mDialog.setCancelable(cancelable);
		}
	}

	/**
	 * 移除进度条
	 */
	public void dismissRequestDialog2() {
		if (mDialog2 != null) {
			mDialog2.dismiss();
		}
		// This clears the same shared task field as dismissRequestDialog(), so dismissing either
		// dialog drops the pending task for both.
		mShutdownTaskOnDialogCancel = null;
	}

	/**
	 * 没有背景的进度条
	 * 
	 * @param task
	 * @param cancelable
	 */
	public void showRequestDialog2(HttpTaskRunner task, boolean cancelable) {
		this.mShutdownTaskOnDialogCancel = task;
		if (mDialog2 != null) {
			mDialog2.dismiss();
		} else {
			mDialog2 = DialogUtil.createRequestDialogNoBackground(mActivity);
			if (mDialog2 != null) {
				mDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mShutdownTaskOnDialogCancel != null) {
							mShutdownTaskOnDialogCancel.cancel();
							mShutdownTaskOnDialogCancel = null;
						}
						mHelperInterface.onRequestDialogCancel();
					}
				});
			}
		}
		if (mDialog2 != null) {
			if (!mActivity.isFinishing())
				mDialog2.show();
			mDialog2.setCancelable(cancelable);
		}
	}

	public void showMsg(String msg) {
		try {
			// One toast is kept and its text replaced, so rapid calls update a single toast
			// instead of queueing several.
			if (mToast == null) {
				mToast = Toast.makeText(mActivity, null, Toast.LENGTH_SHORT);
			}
			mToast.setText(msg);
			mToast.show();
		} catch (Exception e) {
			// If creating or showing the toast fails, the field is reset so the next call builds a
			// fresh toast.
			mToast = null;
		}
	}

	public void showLongMsg(String msg) {
		try {
			if (mLongToast == null) {
				mLongToast = Toast
						.makeText(mActivity, null, Toast.LENGTH_LONG);
			}
			mLongToast.setText(msg);
			mLongToast.show();
		} catch (Exception e) {
			mLongToast = null;
		}
	}

	public void cancelMsg() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * 我的toast样式，isYes true 正确，为false 错误事件
	 * 
	 * @param msg
	 */
	public void showMyMsg(boolean isYes, String msg) {
		try {
			if (mMyToast == null) {
				// The custom layout is inflated once, and its icon and text views are cached in
				// fields for later calls.
				View v = View.inflate(mActivity, R.layout.toast_view, null);
				mtoastContent = (TextView) v.findViewById(R.id.toast_prompt);
				mtoastIcon = (ImageView) v.findViewById(R.id.toast_icon);
				mMyToast = new Toast(mActivity);
				mMyToast.setDuration(Toast.LENGTH_SHORT);
				mMyToast.setGravity(Gravity.CENTER, 0, 0);
				mMyToast.setView(v);
			}
			if (isYes) {
				mtoastIcon.setImageResource(R.drawable.icon_toast_yes);
			} else {
				mtoastIcon.setImageResource(R.drawable.icon_toast_no);
			}
			// An empty or null message hides the text view, leaving only the icon in the centred
			// toast.
			if (TextUtils.isEmpty(msg)) {
				mtoastContent.setVisibility(View.GONE);
			} else {
				mtoastContent.setVisibility(View.VISIBLE);
				mtoastContent.setText(msg);
			}
			mMyToast.show();
		} catch (Exception e) {
			mMyToast = null;
		}
	}

	public void cancelMyMsg() {
		if (mMyToast != null) {
			mMyToast.cancel();
		}
	}

	public void addAutoFinishTasker(HttpTaskRunner tasker) {
		mTaskerList.add(tasker);
	}

	public boolean removeAutoFinishTasker(HttpTaskRunner tasker) {
		return mTaskerList.remove(tasker);
	}

	/**
	 * Tasks stay in the list after being cancelled.
	 */
	public void cancelTasker() {
		for (HttpTaskRunner tasker : mTaskerList) {
			tasker.cancel();
		}
	}

	public void openActivity(Class<?> pClass) {
		this.openActivity(pClass, null);
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(mActivity, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		mActivity.startActivity(intent);
	}

	public void openActivity(String pAction) {
		this.openActivity(pAction, null);
	}

	public void openActivity(String pAction, Bundle pBundle) {
		// An implicit intent is resolved by action string, so nothing here checks whether any
		// activity handles it.
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		mActivity.startActivity(intent);
	}

	// /////////////////////////////////////////////////////////////
	// 内部App之间的本地的轻量级广播用来在内部页面直接进行数据的同步以及刷新
	// /////////////////////////////////////////////////////////////

	public void registerLocalNotifyReceiver() {
		// Unregistering first keeps repeated register calls from leaving the same receiver
		// registered twice.
		unregisterLocalNotifyReceiver();
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("local.notify");
			LocalBroadcastManager lbm = LocalBroadcastManager
					.getInstance(mActivity);
			lbm.registerReceiver(mNotifyDataChangedBroadcast, filter);
		} catch (Exception e) {

		}
	}

	public void unregisterLocalNotifyReceiver() {
		try {
			LocalBroadcastManager lbm = LocalBroadcastManager
					.getInstance(mActivity);
			lbm.unregisterReceiver(mNotifyDataChangedBroadcast);
		} catch (Exception e) {
		}
	}

	public void onLocalLightweightNotify(Intent intent) {
		mHelperInterface.onLocalLightweightNotify(intent);
	}

	// //////////////////////////////////////////////////////////////////////
	// TCP Service Notification
	// //////////////////////////////////////////////////////////////////////

	public void registServiceNotifyBroadcast() {
		unregistServiceNotifyBroadcast();
		try {
			// The field is rebuilt here because unregistServiceNotifyBroadcast() destroys it and
			// sets it to null.
			if (mServiceNotifyBroadcast == null)
				mServiceNotifyBroadcast = new BCServiceNotify(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction(TcpConstant.BROADCAST_SERVICE_COMMAND);
			filter.addAction(TcpConstant.BROADCAST_PACKET_RECEIVED);
			filter.addAction(TcpConstant.BROADCAST_PACKET_SEND);
			// LocalBroadcastManager only reaches receivers in the same process, so in
			// multi-process mode a system broadcast guarded by the service permission is used
			// instead.
			if (App.MULTI_PROCESS_MODEM) {
				mActivity.registerReceiver(mServiceNotifyBroadcast, filter, TcpConstant.BROADCAST_PERMISSION, null);
			} else {
				LocalBroadcastManager lbm = LocalBroadcastManager
						.getInstance(mActivity);
				lbm.registerReceiver(mServiceNotifyBroadcast, filter);
			}
		} catch (Exception e) {

		}
	}

	public void unregistServiceNotifyBroadcast() {
		try {
			if (mServiceNotifyBroadcast != null) {
				// Unregistration must follow the same branch as registration, which holds only
				// while App.MULTI_PROCESS_MODEM does not change between the two calls.
				if (App.MULTI_PROCESS_MODEM) {
					mActivity.unregisterReceiver(mServiceNotifyBroadcast);
				} else {
					LocalBroadcastManager lbm = LocalBroadcastManager
							.getInstance(mActivity);
					lbm.unregisterReceiver(mServiceNotifyBroadcast);
				}
				// After unregistering, the receiver is destroyed and cleared, and any failure in
				// these steps is silently swallowed.
				mServiceNotifyBroadcast.destroy();
				mServiceNotifyBroadcast = null;
			}
		} catch (Exception e) {
		}
	}

	public void onServiceNotifyBroadcast(Intent intent) {
		String action = intent.getAction();
		if (TextUtils.isEmpty(action))
			return;

		// Sent and received packets arrive under the "obj1" extra, and a missing packet is ignored
		// without calling back.
		if (action.equals(TcpConstant.BROADCAST_PACKET_RECEIVED)) {
			BaseMessage packet = (BaseMessage) intent
					.getSerializableExtra("obj1");
			if (packet != null) {
				mHelperInterface.onServiceReceivedPacket(packet);
			}
		} else if (action.equals(TcpConstant.BROADCAST_PACKET_SEND)) {
			BaseMessage packet = (BaseMessage) intent
					.getSerializableExtra("obj1");
			if (packet != null) {
				mHelperInterface.onServiceSentPacket(packet);
			}

		} else if (action.equals(TcpConstant.BROADCAST_SERVICE_COMMAND)) {
			// A missing "what" extra arrives as -1, and the command is forwarded even when either
			// object extra is null.
			final int what = intent.getIntExtra("what", -1);
			mHelperInterface.onServiceCommand(what,
					intent.getSerializableExtra("obj1"),
					intent.getSerializableExtra("obj2"));
		}
	}

	/**
	 * 是否弹出手势密码验证
	 */
	public boolean isShowGesture(Context context) {
		boolean isShow = false;
		/** 是否前台 */
		boolean isCurrentRunningForeground = AppPreference.getBoolean(mActivity,
				"isCurrentRunningForeground", false);
		// When no time has been stored yet, the default is the current time, so the difference is
		// about zero and no gesture is shown.
		long currentTime = System.currentTimeMillis();
		long oldTime = AppPreference.getLong(mActivity,
				"currentTime",
				System.currentTimeMillis());
		LogUtils.d("--------------tttttttt = " + (currentTime - oldTime));
		/** 验证时间 */
		long time = 600000;
		/** 匹配时间 十分钟 */
		boolean isTime = (currentTime - oldTime) > time;
		/** 距上次记录的时间是否超过十分钟 */
		if (isTime) {
			if (!isCurrentRunningForeground) {
				if (MyInfo.mConfig != null && MyInfo.mConfig.gesture_password_vertify
						&& !TextUtils.isEmpty(MyInfo.mConfig.gesture_password)
						&& MyAccountInfo.hasMyInfo()) {
					// Setting mIsGestureShow and the foreground flag before launching keeps a
					// second call from opening another unlock screen while this one is pending.
					if (!AppConfig.getInst().mIsGestureShow) {
						LogUtils.d("--------------isShowGesture = true");
						isShow = true;
						/** 当前是前台 */
						AppPreference.putBoolean(mActivity,
								"isCurrentRunningForeground",
								true);
						AppConfig.getInst().mIsGestureShow = true;
						UIHelper.startUnlockGesturePasswordActivity(context, "");
					}
				}
			}
		}
		return isShow;
	}

	public void onStop() {
		// The foreground flag saved here is what isShowGesture() reads on return, so a stop while
		// still in the foreground blocks the gesture check.
		boolean isCurrentRunningForeground = ManifestUtils
				.isRunningForeground(mActivity);
		/** 记录当前是否是前台 */
		AppPreference.putBoolean(mActivity,
				"isCurrentRunningForeground",
				isCurrentRunningForeground);
		String packageName = ManifestUtils.getPackageName(mActivity);
		String topActivity = ManifestUtils.getTopActivityName(mActivity);
		LogUtils.d("----------------onStop--------topActivity = "
				+ topActivity);
		// The timestamp is not refreshed when the top activity is the unlock screen, so opening
		// that screen does not restart the ten-minute window; a null package or top-activity name
		// also skips the stamp.
		if (packageName != null
				&& topActivity != null
				&& !topActivity
						.endsWith("UnlockGesturePasswordActivity")) {
			/** 记录当前时间 */
			AppPreference.putLong(mActivity, "currentTime",
					System.currentTimeMillis());
			LogUtils.d("----------------onStop---------");
		}
	}
}
