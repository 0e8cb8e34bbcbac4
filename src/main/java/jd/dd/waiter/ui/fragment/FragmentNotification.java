/*
 * Shows a banner with network status that opens settings when tapped. onAttach registers the
 * fragment as a network listener on the App, and onDetach unregisters it. onNetworkStateChanged
 * switches between the unavailable and available states. Subclasses can override the protected
 * show and dismiss methods and reach the banner views through getTitle and getProgress. The
 * remaining BaseHelpInterface callbacks do nothing here.
 */
package jd.dd.waiter.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseHelpInterface;
import jd.dd.waiter.ui.base.BaseHelper;
import jd.dd.waiter.ui.util.NetworkListener;
import jd.dd.waiter.util.NetUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

public class FragmentNotification extends Fragment
        implements NetworkListener, BaseHelpInterface, View.OnClickListener {
    private BaseHelper mHelper;
    private TextView mNotification;
    private ProgressBar mProgress;
    private static boolean sIsProgressVisible = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The helper is created per attach and destroyed in onDetach.
        mHelper = new BaseHelper(activity, this);
        ((App) activity.getApplication()).addNetworkListener(this);
    }

    @Override
    public void onLocalLightweightNotify(Intent data) {
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {
    }

    @Override
    public void onServiceSentPacket(BaseMessage message) {
    }

    @Override
    public void onRequestDialogCancel() {

    }

    @Override
    public void onServiceCommand(int what, Object arg1, Object arg2) {
    }

    protected void showNetworkUnavailable() {
        // Offline state: the banner shows the unavailable text and the progress bar is hidden.
        TextViewUtils.setText(mNotification, App.string(R.string.diagnose_panel_netword_unavailable));
        ViewUtils.setViewVisible(mNotification, true);
        mProgress.setVisibility(View.GONE);

    }

    protected void showNetworkAvailable() {
        ViewUtils.setViewVisible(mNotification, false);
        mProgress.setVisibility(View.GONE);
    }

    protected void dismiss() {
        mNotification.setVisibility(View.GONE);
    }

    protected TextView getTitle() {
        return mNotification;
    }

    protected ProgressBar getProgress() {
        return mProgress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Subclasses inflate their own layout, which must still contain the notification and
        // progress ids used in onViewCreated.
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNotification = (TextView) view.findViewById(R.id.notification);
        mNotification.setOnClickListener(this);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        {
            // Applies the current network state at once instead of waiting for the first listener
            // callback.
            onNetworkStateChanged(NetUtils.isNetworkAvailable(getActivity()));
        }
    }

    /**
     * 网络变化通知</br> 必须要更新UI 或  getActivity().runOnUiThread
     *
     * @param isConnect
     */
    @Override
    public void onNetworkStateChanged(boolean isConnect) {
        // Network callbacks can arrive after onAttach but before the views exist, so they are
        // ignored until onViewCreated has bound both views.
        if (mNotification == null || mProgress == null) {
            return;
        }
        if (!isConnect) {
            showNetworkUnavailable();
        } else {
            showNetworkAvailable();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mHelper != null) {
            mHelper.destroy();
        }
        ((App) getActivity().getApplication()).removeNetworkListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification: {
                // Tapping the banner opens the settings screen through UIHelper.
                UIHelper.startSettingAction(getActivity());
            }
            break;
            default:
                break;
        }
    }
}
