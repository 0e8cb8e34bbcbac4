/*
 * Base for screens that hands dialogs, messages, HTTP task tracking, broadcast registration and
 * activity launching to a BaseHelper built in onCreate. It also registers each instance with
 * AppConfig from onCreate until onDestroy. When the theme's swipeToFinish attribute is nonzero, it
 * wraps the window content in a SwipeToFinishLayout whose swipe finishes the activity. On onStop,
 * the gesture unlock and flash screens only record that the app left the foreground, and all other
 * screens pass the stop to the helper. The BaseHelpInterface callbacks are empty or minimal here
 * for subclasses to override.
 */
package jd.dd.seller.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import jd.dd.seller.AppConfig;
import jd.dd.seller.AppPreference;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.lockscreen.pattern.UnlockGesturePasswordActivity;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.ui.ActivityFlash;
import jd.dd.seller.ui.util.SwipeToFinishLayout;

import me.evvedor.navigationbar.NavigationBarActivity;

public  abstract  class BaseActivity  extends NavigationBarActivity
implements BaseHelpInterface, SwipeToFinishLayout.OnSwipeListener {
	/**
	 * Created in onCreate; every delegating method below needs onCreate to have run first.
	 */
	BaseHelper mBaseHelper;

	/**
	 * swipe to finish layout
	 */
	private SwipeToFinishLayout mSwipeToFinishLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseHelper = new  BaseHelper(this, this);
		AppConfig.getInst().addActivity(this);

		TypedValue value = new  TypedValue();
		// If the theme does not define the attribute, value.data keeps its initial 0, so
		// swipe-to-finish is off unless the theme turns it on.
		getTheme().resolveAttribute(R.attr.swipeToFinish, value, true);
		if (value.data != 0) {
			applySwipeToFinish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBaseHelper.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Moves the decor view's first child into the swipe layout and puts that layout into the decor
	 * view, so the whole window content follows the swipe.
	 */
	private void applySwipeToFinish() {
		mSwipeToFinishLayout = new SwipeToFinishLayout(this);
		mSwipeToFinishLayout.setOnSwipeListener(this);
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		View decorChild = decorView.getChildAt(0);
		// The child must be detached first, because adding a view that still has a parent throws
		// IllegalStateException.
		removeViewFromParent(decorChild);
		mSwipeToFinishLayout.addView(decorChild);
		decorView.addView(mSwipeToFinishLayout);
	}

	public static void removeViewFromParent(View view) {
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
	}

	/**
	 * Gives the content root the default window background only if the layout set none; an empty
	 * content container is left alone.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewGroup rootViewContainer = (ViewGroup) findViewById(android.R.id.content);
		if (rootViewContainer.getChildCount() == 0) {
			return;
		}
		View rootView = rootViewContainer.getChildAt(0);
		if (rootView.getBackground() == null) {
			rootView.setBackgroundResource(R.drawable.window_background);
		}
	}
	
	/**
	 * mSwipeToFinishLayout exists only when the theme enabled swipe-to-finish, so call this only
	 * on such activities.
	 */
	public void setSwipeToFinishEnable(boolean flag) {
		mSwipeToFinishLayout.setSwipeEnable(flag);
	}

	@Override
	protected void onDestroy() {
		mBaseHelper.destroy();
		AppConfig.getInst().removeActivity(this);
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

	public void dismissRequestDialog2() {
		mBaseHelper.dismissRequestDialog2();
	}

	public void showRequestDialog2(HttpTaskRunner mTasker, boolean cancelable) {
		mBaseHelper.showRequestDialog2(mTasker, cancelable);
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
	
	public void cancelMyMsg() {
		mBaseHelper.cancelMyMsg();
	}
	
	public void addAutoFinishTasker(HttpTaskRunner tasker) {
		mBaseHelper.addAutoFinishTasker(tasker);
	}

	public boolean removeAutoFinishTasker(HttpTaskRunner tasker) {
		return mBaseHelper.removeAutoFinishTasker(tasker);
	}

	public void cancelTasker() {
		mBaseHelper.cancelTasker();
	}
	
	// open activity
	public void openActivity(Class<?> pClass) {
		mBaseHelper.openActivity(pClass, null);
	}
	// open activity
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		mBaseHelper.openActivity(pClass, pBundle);
	}
	/** 是否显示手势密码 */
	public boolean isShowGesture(Context context) {
		return mBaseHelper.isShowGesture(context);
	}

	@Override
	public void onRequestDialogCancel() {
	}

	@Override
	public void onLocalLightweightNotify(Intent intent) {
		String notify = intent.getStringExtra("key");
		// Only a "key" extra equal to "finish" has an effect; the activity leaves AppConfig here
		// at once, ahead of the removal in onDestroy.
		if(!TextUtils.isEmpty(notify) && notify.equals("finish")) {
			finish();
			AppConfig.getInst().removeActivity(this);
		}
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
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected  void onStop() {
		// For the unlock and flash screens the helper's stop handling is skipped, and only the
		// foreground flag is cleared.
		if(this instanceof UnlockGesturePasswordActivity
				|| this instanceof  ActivityFlash){
			AppPreference.putBoolean(this, "isCurrentRunningForeground", false);
		}else{
			mBaseHelper.onStop();
		}
		
        super.onStop();
    }
    
	@Override
	public void onSwipe() {
		finish();
	}

}
