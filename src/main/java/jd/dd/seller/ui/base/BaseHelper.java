/*
 * Gives an Activity a shared set of UI services: a request dialog whose cancel can stop a running
 * HTTP task, reusable toasts, bulk cancelling of tracked tasks, activity launching, broadcast
 * receiving and a gesture-lock check. The constructor registers both receivers at once, so the
 * owner must call destroy to cancel tasks, dismiss the main dialog and unregister them. The
 * receivers are handed this helper, and the helper passes broadcast payloads on to the
 * BaseHelpInterface. onStop saves whether the app is in the foreground and when it stopped, and
 * isShowGesture later reads those values to decide whether to open the unlock screen.
 */
package jd.dd.seller.ui.base;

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

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.AppMyAccount;
import jd.dd.seller.AppPreference;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.broadcast.BCServiceNotify;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.ui.UIHelper;
import jd.dd.seller.util.DialogUtil;
import jd.dd.seller.util.ManifestUtils;

public class BaseHelper {
	/**
	 * Both register methods unregister first, so calling them again later does not leave a
	 * receiver registered twice.
	 */
	public BaseHelper(Activity activity, BaseHelpInterface helpInterface) {
		mActivity = activity;
		this.mHelperInterface = helpInterface;
		mNotifyDataChangedBroadcast = new BCLocaLightweight(this);
		mServiceNotifyBroadcast = new BCServiceNotify(this);
		registerLocalNotifyReceiver();
		registServiceNotifyBroadcast();
	}

	public void onResume() {
		if (App.getInst() != null) {
			App.getInst().mTopActivity = mActivity;
		}
	}
	/**
	 * Only mDialog is dismissed here; mDialog2 stays open unless dismissRequestDialog2 is called.
	 */
	public void destroy() {
		cancelTasker();
		dismissRequestDialog();
		unregisterLocalNotifyReceiver();
		unregistServiceNotifyBroadcast();
	}	

	/**
	 * The task is cancelled only when the user cancels a dialog; dismissing a dialog in code just
	 * drops the reference.
	 */
	public void setCancelTaskOnDialogDismiss(HttpTaskRunner task) {
		mShutdownTaskOnDialogCancel = task;
	}

	// mDialog
	public void dismissRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Clearing the reference keeps a later cancel of the reused dialog from cancelling a task
		// that has already finished.
		mShutdownTaskOnDialogCancel = null;
	}
	// mDialog
	public void showRequestDialog(HttpTaskRunner task, String prompt, boolean bCancelabe) {
		mShutdownTaskOnDialogCancel = task;
		this.showRequestDialog(null, bCancelabe);
	}

	// mDialog
	public void showRequestDialog(String prompt, boolean bCancelabe) {
		// A dialog is built only once and then reused: if it exists it is dismissed here and shown
		// again below, so the prompt only takes effect on the first call.
		if (mDialog != null) {
			mDialog.dismiss();
		} else {
			if(TextUtils.isEmpty(prompt)) {
				mDialog = DialogUtil.createRequestDialog(mActivity, null);
			}
			else {
				mDialog = DialogUtil.createRequestDialog(mActivity, prompt);
			}
			if (mDialog != null) {
				// The listener reads the field when the cancel happens, so it stops whichever task
				// was set most recently, then tells the interface.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// shutdown task when dialog cancel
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
			// Showing a dialog on a finishing activity can fail with a window error, so the show
			// is skipped, but the cancelable flag is still applied.
			if (mActivity.isFinishing() == false) {
				mDialog.show();
			}
			mDialog.setCancelable(bCancelabe);
		}
	}


	// mDialog2
	public void dismissRequestDialog2() {
		if (mDialog2 != null) {
			mDialog2.dismiss();
		}
		// Both dialogs share one task field, so dismissing either one clears the task for the
		// other as well.
		mShutdownTaskOnDialogCancel = null;
	}
	// mDialog2
	public void showRequestDialog2(HttpTaskRunner task, boolean bCancelabe) {
		mShutdownTaskOnDialogCancel = task;
		
		if (mDialog2 != null) {
			mDialog2.dismiss();
		} else {
			mDialog2 = DialogUtil.createRequestDialogNoBackground(mActivity);
			if (mDialog2 != null) {
				mDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// shutdown task when dialog cancel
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
			if (mActivity.isFinishing() == false) {
				mDialog2.show();
			}
			mDialog2.setCancelable(bCancelabe);
		}
	}

	// mToast
	public void showMsg(String msg) {
		// One toast is reused, so a new message replaces the text of the one on screen instead of
		// queueing. If anything throws, the field is reset so the next call builds a new toast.
		try {
			if (mToast == null) {
				mToast = Toast.makeText(mActivity, null, Toast.LENGTH_SHORT);
			}
			mToast.setText(msg);
			mToast.show();	
		} catch (Exception e) {
			mToast = null;
		}
	}

	// mToast
	public void cancelMsg() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
	
	// mMyToast
	public void showMyMsg(boolean bYes, String msg) {
		try {
			if (mMyToast == null) {
				// The custom view is inflated once, and its text and icon views are kept in fields
				// for later calls.
				View v = View.inflate(mActivity, R.layout.toast_view, null);
				mtoastContent = (TextView)v.findViewById(R.id.toast_prompt);
				mtoastIcon = (ImageView)v.findViewById(R.id.toast_icon);
				
				mMyToast = new Toast(mActivity);
				mMyToast.setDuration(Toast.LENGTH_SHORT);//设置Toast显示时间
				mMyToast.setGravity(Gravity.CENTER, 0, 0);
				mMyToast.setView(v);
			}
			
			if(bYes) {
				mtoastIcon.setImageResource(R.drawable.icon_toast_yes);
			}
			else {
				mtoastIcon.setImageResource(R.drawable.icon_toast_no);				
			}

			// With an empty or null message only the yes/no icon is shown.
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
	
	// mMyToast
	public void cancelMyMsg() {
		if (mMyToast != null) {
			mMyToast.cancel();
		}
	}

	//auto finish Tasker
	public void addAutoFinishTasker(HttpTaskRunner tasker) {
		// Tracked tasks are cancelled together by cancelTasker, which destroy calls.
		mTaskerList.add(tasker);
	}

	//auto finish Tasker
	public boolean removeAutoFinishTasker(HttpTaskRunner tasker) {
		// Returns true only if the task was in the list; the element is matched with equals.
		return mTaskerList.remove(tasker);
	}

	//auto finish Tasker
	public void cancelTasker() {
		// Cancelling leaves the entries in the list.
		for (HttpTaskRunner tasker : mTaskerList) {
			tasker.cancel();
		}		
	}	

	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}	

	public void openActivity(String pAction) {
		openActivity(pAction, null);
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(mActivity, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		mActivity.startActivity(intent);
	}	

	public void openActivity(String pAction, Bundle pBundle) {
		// Implicit intent resolved by action; startActivity throws ActivityNotFoundException if no
		// activity handles it.
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		mActivity.startActivity(intent);
	}
	
	//broadcast notify
	public void registerLocalNotifyReceiver() {
		// Any exception from registering is swallowed, so a failed registration just means no
		// local notifications are delivered.
		unregisterLocalNotifyReceiver();
		
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("local.notify");
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mActivity);
	        lbm.registerReceiver(mNotifyDataChangedBroadcast, filter);
		} catch (Exception e) {
		}
	}

	public void unregisterLocalNotifyReceiver() {
		try {
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mActivity);
	        lbm.unregisterReceiver(mNotifyDataChangedBroadcast);
		} catch (Exception e) {
		}
	}	

	//broadcast notify
	public void onLocalLightweightNotify(Intent intent) {
		mHelperInterface.onLocalLightweightNotify(intent);
	}

	// service notify
	public void registServiceNotifyBroadcast() {
		unregistServiceNotifyBroadcast();
		
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("service.notify");
			filter.addAction("packet.received");
			filter.addAction("packet.send");
			// In multiprocess mode the receiver is registered with the system, and only senders
			// holding the package's SERVICE_NOTIFY permission can reach it. Otherwise an
			// in-process LocalBroadcastManager is used. Unregistering checks the same flag, so it
			// takes the matching path.
			if(AppConfig.Multiprocessing) {
				mActivity.registerReceiver(mServiceNotifyBroadcast, filter, mActivity.getPackageName() + ".permission.SERVICE_NOTIFY", null);
			}
			else {
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mActivity);
				lbm.registerReceiver(mServiceNotifyBroadcast, filter);
			}
			
		} catch (Exception e) {
		}
	}	

	public void unregistServiceNotifyBroadcast() {
		try {
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered, as on the first call from registServiceNotifyBroadcast; the catch
			// absorbs it.
			if(AppConfig.Multiprocessing) {
				mActivity.unregisterReceiver(mServiceNotifyBroadcast);
			}
			else {
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mActivity);
				lbm.unregisterReceiver(mServiceNotifyBroadcast);
			}
		} catch (Exception e) {
		}
	}

	//broadcast notify
	public void onServiceNotifyBroadcast(Intent intent) {
		String action = intent.getAction();
		if(TextUtils.isEmpty(action)) {
			return;
		}
		
		if(action.equals("packet.received")) {
			// Packets travel in the "obj1" extra; if it is missing the action is ignored.
			BaseMessage packet = (BaseMessage) intent.getSerializableExtra("obj1");
			if(packet != null) {
				mHelperInterface.onServiceReceivedPacket(packet);
			}
		}
		else if(action.equals("packet.send")) {
			BaseMessage packet = (BaseMessage) intent.getSerializableExtra("obj1");
			if(packet != null) {
				mHelperInterface.onServiceSentPacket(packet);
			}
		}
		else if(action.equals("service.notify")) {
			// If "what" is missing it becomes -1, and both objects are passed on even when null.
			int what = intent.getIntExtra("what", -1);
			mHelperInterface.onServiceCommand(what, 
					intent.getSerializableExtra("obj1"), 
					intent.getSerializableExtra("obj2"));
		}		
	}

	/**
	 * Opens the unlock screen only if all of these hold: the app stopped more than LOCK_TIME ago,
	 * it was in the background at its last onStop, gesture verification is on with a password set,
	 * account info exists, and the screen is not already showing. For example, if onStop never
	 * stored a time, the default is now, so the elapsed time is about 0 and no lock is shown.
	 */
	public boolean isShowGesture(Context context) {
		boolean bIsShow = false;
		boolean isCurrentRunningForeground = AppPreference.getBoolean(mActivity, "isCurrentRunningForeground", false);
		
		long oldTime = AppPreference.getLong(mActivity, "currentTime", System.currentTimeMillis());
		
		LogUtils.d("--------------tttttttt = " + (System.currentTimeMillis() - oldTime));
		if(System.currentTimeMillis() - oldTime > AppConfig.LOCK_TIME && !isCurrentRunningForeground) {
			if(AppConfig.getInst().mMySetting != null && AppConfig.getInst().mMySetting.gesture_password_vertify && 
					!TextUtils.isEmpty(AppConfig.getInst().mMySetting.gesture_password)) {
				if(AppMyAccount.hasMyInfo(context) && !AppConfig.getInst().mIsGestureShow) {
					LogUtils.d("--------------isShowGesture = true");
					bIsShow = true;
					// Both flags are set before launching, so later resumes do not open the unlock
					// screen a second time.
					AppPreference.putBoolean(mActivity, "isCurrentRunningForeground", true);
					AppConfig.getInst().mIsGestureShow = true;
					UIHelper.startUnlockGesturePasswordActivity(context, "");
				}				
			}
		}	
		return bIsShow;
	}	
	
	public void onStop() {
		// The foreground flag is always stored, while the stop time is stored only when both names
		// are known and the top activity is not the unlock screen, so being on the lock screen
		// does not restart the lock timer.
		boolean isCurrentRunningForeground = ManifestUtils.isRunningForeground(mActivity);
		AppPreference.putBoolean(mActivity, "isCurrentRunningForeground", isCurrentRunningForeground);
		
		String packageName = ManifestUtils.getPackageName(mActivity);
		String topActivity = ManifestUtils.getTopActivityName(mActivity);
		LogUtils.d("----------------onStop--------topActivity = " + topActivity);
		if(packageName != null && topActivity != null) {
			if(!topActivity.endsWith("UnlockGesturePasswordActivity")) {
				AppPreference.putLong(mActivity, "currentTime", System.currentTimeMillis());
				LogUtils.d("----------------onStop---------");
			}
		}
	}

	/**
	 * The task to cancel when the user cancels either dialog; both show methods set it.
	 */
	private HttpTaskRunner mShutdownTaskOnDialogCancel;
	// helper interface
	BaseHelpInterface mHelperInterface;	
	Activity mActivity;
	// broadcast received
	private BCLocaLightweight mNotifyDataChangedBroadcast;
	private BCServiceNotify  mServiceNotifyBroadcast;
	//dialog
	private Dialog mDialog = null;
	private Dialog mDialog2 = null;
	//toast
	protected Toast mToast;

	/**
	 * Views inside mMyToast's custom layout, cached when that toast is first built.
	 */
	private TextView mtoastContent;
	private ImageView mtoastIcon;
	protected Toast mMyToast;
	//tasker
	protected ArrayList<HttpTaskRunner> mTaskerList = new ArrayList<HttpTaskRunner>();	
}
