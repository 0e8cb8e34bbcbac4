/*
 * A base Activity that creates a BaseHelper in onCreate and forwards dialog, toast, task,
 * navigation and broadcast-registration calls to it. It adds itself to AppConfig's activity list
 * on create and removes itself on destroy. When the theme's swipeToFinish attribute is nonzero, it
 * wraps the window content in a SwipeToFinishLayout whose swipe callback finishes the activity. It
 * also gives the content root a default background after creation, finishes itself on local
 * notifications keyed "finish" or "start_chatting", and leaves the service packet and command
 * callbacks empty for subclasses.
 */
package jd.dd.waiter.ui.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.UnlockGesturePasswordActivity;
import jd.dd.waiter.ui.ActivityFlash;
import jd.dd.waiter.ui.util.SwipeToFinishLayout;

import me.evvedor.navigationbar.NavigationBarActivity;

/**
 * 该类为所有Activity的父类
 *
 */
public abstract class BaseActivity extends NavigationBarActivity implements BaseHelpInterface, SwipeToFinishLayout.OnSwipeListener {
    /**
     * Created in onCreate; every forwarding method below dereferences it, so none may be called
     * before onCreate has run.
     */
    BaseHelper mBaseHelper;
    /**
     * Stays null unless the theme enables swipe-to-finish, which is why setSwipeToFinishEnable
     * checks it.
     */
    private SwipeToFinishLayout mSwipeToFinishLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is passed both as the Context and as the BaseHelpInterface that receives
        // the helper's callbacks.
        mBaseHelper = new BaseHelper(this, this);
        AppConfig.getInst().addActivity(this);

        TypedValue enable = new TypedValue();
        // resolveAttribute fills enable with the theme value. A theme that does not define
        // swipeToFinish leaves data at 0, which keeps the feature off.
        getTheme().resolveAttribute(R.attr.swipeToFinish, enable, true);
        if (enable.data != 0) {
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
     * Apply swipe to finish capability for this Activity
     */
    private void applySwipeToFinish() {
        mSwipeToFinishLayout = new SwipeToFinishLayout(this);
        mSwipeToFinishLayout.setOnSwipeListener(this);
        // The decor view's first child is the activity's whole content tree. It is detached,
        // placed inside the swipe layout, and the swipe layout takes its place under the decor
        // view.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        View rootView = decorView.getChildAt(0);
        // A View can have only one parent, so addView below would throw IllegalStateException if
        // the child were still attached to the decor view.
        removeViewFromParent(rootView);
        mSwipeToFinishLayout.addView(rootView);
        decorView.addView(mSwipeToFinishLayout);
    }

    public BaseHelper getHelper() {
        return mBaseHelper;
    }

    /**
     * Does nothing for a null view or one without a parent.
     */
    public static void removeViewFromParent(View child) {
        if (child != null) {
            ViewGroup parent = (ViewGroup) child.getParent();
            if (parent != null) {
                parent.removeView(child);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Give the content root view the default window background when it has none
        ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
        // The content frame is empty when no content view has been set, so there is nothing to
        // give a background.
        if (contentFrameLayout.getChildCount() == 0) {
            return;
        }
        View parentView = contentFrameLayout.getChildAt(0);
        Drawable windowBackground = parentView.getBackground();
        // Only a view with no background of its own gets the default, so layouts that set one keep
        // it.
        if (windowBackground == null) {
            parentView.setBackgroundResource(R.drawable.window_background);
        }
    }

    public void setSwipeToFinishEnable(boolean enable) {
        if (mSwipeToFinishLayout != null) {
            mSwipeToFinishLayout.setSwipeEnable(enable);
        }
    }
    
    @Override
    protected void onDestroy() {
        // The helper is torn down and the activity leaves AppConfig's list before the framework's
        // onDestroy runs.
        mBaseHelper.destroy();
        AppConfig.getInst().removeActivity(this);
        super.onDestroy();
    }

    public void dismissRequestDialog() {
        mBaseHelper.dismissRequestDialog();
    }

    public void showRequestDialog() {
        // The overloads below fill in defaults for the helper: no message, no tasker, and
        // cancelable true.
        mBaseHelper.showRequestDialog(null, true);
    }

    public void showRequestDialog(String message) {
        mBaseHelper.showRequestDialog(message, true);
    }

    public void showRequestDialog(String message, boolean cancelable) {
        mBaseHelper.showRequestDialog(message, cancelable);
    }

    public void showRequestDialog(HttpTaskRunner tasker, String message) {
        mBaseHelper.showRequestDialog(tasker, message, true);
    }

    public void showRequestDialog(HttpTaskRunner tasker, String message, boolean cancelable) {
        mBaseHelper.showRequestDialog(tasker, message, cancelable);
    }

    public void dismissRequestDialog2() {
        mBaseHelper.dismissRequestDialog2();
    }

    public void showRequestDialog2(HttpTaskRunner tasker, boolean cancelable) {
        mBaseHelper.showRequestDialog2(tasker, cancelable);
    }

    public void showMsg(String message) {
        mBaseHelper.showMsg(message);
    }

    public void showLongMsg(String message) {
        mBaseHelper.showLongMsg(message);
    }

    public void cancelMsg() {
        mBaseHelper.cancelMsg();
    }

    public void showMyMsg(boolean error, String message) {
        mBaseHelper.showMyMsg(error, message);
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
    
    public void openActivity(Class<?> pClass) {
        mBaseHelper.openActivity(pClass, null);
    }

    public void openActivity(Class<?> pClass, Bundle pBundle) {
        mBaseHelper.openActivity(pClass, pBundle);
    }

    public boolean isShowGesture(Context context) {
        return mBaseHelper.isShowGesture(context);
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {

        String key = intent.getStringExtra("key");
        // Both keys finish the activity and drop it from AppConfig's list right away. onDestroy
        // will call removeActivity again later. The literal-first equals makes the second check
        // safe for a null key.
        if (!TextUtils.isEmpty(key) && key.equals("finish")) {
            finish();
            AppConfig.getInst().removeActivity(this);
        }
        if ("start_chatting".equals(key)) {
            finish();
            AppConfig.getInst().removeActivity(this);
        }
    }

    @Override
    public void onRequestDialogCancel() {

    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {

    }

    @Override
    public void onServiceSentPacket(BaseMessage packet) {

    }
    
    public void registerLocalNotifyReceiver() {
        mBaseHelper.registerLocalNotifyReceiver();
    }

    @Override
    public void onServiceCommand(int command, Object object, Object more) {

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
    protected void onStop() {
        // The gesture-unlock screen and ActivityFlash record "isCurrentRunningForeground" as false
        // themselves and skip the helper's onStop. Every other activity leaves that step to
        // mBaseHelper.onStop.
        if(this instanceof UnlockGesturePasswordActivity || this instanceof ActivityFlash) {
            AppPreference.putBoolean(this, "isCurrentRunningForeground", false);
        } else {
            mBaseHelper.onStop();
        }
        super.onStop();
    }

    @Override
    public void onSwipe() {
        // A completed swipe on the SwipeToFinishLayout closes the activity.
        finish();
    }
}
