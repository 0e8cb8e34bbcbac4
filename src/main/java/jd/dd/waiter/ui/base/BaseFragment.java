/*
 * A base Fragment that creates a BaseHelper in onCreate for the host activity, forwards dialog,
 * toast and task calls to it, and destroys it in onDestroy. It also manages a title-bar
 * ProgressBar. initActionBarAtCustomerView inflates or takes a custom title view, sets its title,
 * finds its progress bar and installs the view on the navigation bar. A local notification keyed
 * "toggle_progress" then shows or hides the bar. The visibility flag is static, so all
 * BaseFragment instances share it and a bar attached later starts in the last toggled state.
 */
package jd.dd.waiter.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.R;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarFragment;

public class BaseFragment extends NavigationBarFragment implements BaseHelpInterface {
    BaseHelper mBaseHelper;
    /**
     * Captured from getActivity() in onCreate; it is null until then.
     */
    protected FragmentActivity mHostActivity;
    private ProgressBar mProgressBar;
    /**
     * Shared by every instance, not per fragment: toggling it in one fragment also sets the
     * initial state of bars registered later in others.
     */
    private static boolean sIsProgressVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is bound to the activity the fragment is attached to at onCreate time, with
        // this fragment as the callback interface.
        mBaseHelper = new BaseHelper(getActivity(), this);
        mHostActivity = getActivity();
    }

    public BaseHelper helper() {
        return mBaseHelper;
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
     * Set loading ProgressBar for ActionBar
     * 
     *  
     */
    public void setLoadingProgressBar(ProgressBar bar) {
        mProgressBar = bar;
        if (mProgressBar != null) {
            // Applies the shared flag immediately, so a newly registered bar matches the last
            // toggle.
            mProgressBar.setVisibility(sIsProgressVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set title to actionbar customer view
     * 
     *  
     * @param layoutId
     *            root layout id of actionbar customer view
     * @param contactName
     *            string resource for the title
     */
    public void initActionBarAtCustomerView(int layoutId, int contactName) {
        View customerView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
        initActionBarAtCustomerView(customerView, contactName);
    }
    
    /**
     * Set title to actionbar customer view
     * 
     *  
     * @param customerView
     *            actionbar customer view
     * @param contactName
     *            string resource for the title
     */
    public void initActionBarAtCustomerView(View customerView, int contactName) {
        if (customerView != null) {
            ViewUtils.setTitleAtId(customerView, R.id.title_title, contactName, null);
            // The bar is looked up by R.id.title_progress and handed to setLoadingProgressBar,
            // which skips visibility changes for a null bar.
            mProgressBar = (ProgressBar) ViewUtils.findViewById(customerView, R.id.title_progress);
            setLoadingProgressBar(mProgressBar);
            NavigationBar actionbar = getNavigationBar();
            // Without a navigation bar the title and progress bar are still set up, but the custom
            // view is not installed anywhere.
            if (actionbar != null) {
                actionbar.setDisplayOptions(2);
                actionbar.setCustomView(customerView);
            }
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        if (intent != null) {
            String key = intent.getStringExtra("key");
            // If this fragment has no bar yet, the notification is ignored entirely and the shared
            // flag is not updated. A missing "value" extra counts as false.
            if ("toggle_progress".equals(key) && mProgressBar != null) {
                sIsProgressVisible = intent.getBooleanExtra("value", false);
                // A detached fragment still records the new state in the shared flag but leaves
                // its view alone.
                if (!isDetached()) {
                    mProgressBar.setVisibility(sIsProgressVisible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * The service packet and command callbacks are empty here for subclasses to override.
     */
    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {

    }

    @Override
    public void onServiceSentPacket(BaseMessage packet) {
        
    }
    
    @Override
    public void onServiceCommand(int command, Object object, Object more) {
        
    }
    
    /**
     * These register and unregister the helper's receivers that deliver the callbacks above, so
     * each register call needs a matching unregister.
     */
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
