/*
 * Shows a banner while the network is offline, plus a progress indicator that a local notification
 * switches on and off. The fragment joins the App's network listeners on attach and leaves them on
 * detach. The service callbacks it must implement do nothing here.
 */
package jd.dd.seller.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import jd.dd.seller.App;
import jd.dd.seller.R;
import jd.dd.seller.tcp.protocol.BaseMessage;
import jd.dd.seller.ui.base.BaseHelpInterface;
import jd.dd.seller.ui.base.BaseHelper;
import jd.dd.seller.ui.util.NetworkListener;
import jd.dd.seller.util.NetUtils;

public class FragmentNotification extends Fragment implements NetworkListener, BaseHelpInterface {
    private BaseHelper mHelper;
    private TextView mNotification;
    private ProgressBar mProgress;
    /**
     * Static, so the last toggle is shared by all instances and applied to any view created later.
     */
    private static boolean sIsProgressVisible;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHelper = new BaseHelper(activity, this);
        ((App) activity.getApplication()).addNetworkListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNotification = (TextView) view.findViewById(R.id.notification);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mProgress.setVisibility(sIsProgressVisible ? View.VISIBLE : View.GONE);

        // Applies the current connectivity at once instead of waiting for the next listener call.
        onNetworkStateChanged(NetUtils.isNetworkAvailable(getActivity()));
    }

    @Override
    public void onNetworkStateChanged(boolean online) {
        // The view is null until onViewCreated, yet the listener is registered in onAttach, so
        // calls that come earlier are ignored.
        if (mNotification != null) {
            mNotification.setVisibility(online ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage message) {

    }

    @Override
    public void onServiceSentPacket(BaseMessage message) {

    }

    @Override
    public void onServiceCommand(int command, Object result, Object param) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((App) getActivity().getApplication()).removeNetworkListener(this);
    }

    @Override
    public void onRequestDialogCancel() {

    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        String key = intent.getStringExtra("key");
        if ("toggle_progress".equals(key)) {
            // The value is stored even when no view exists, so onViewCreated can apply it later; a
            // missing extra means hidden.
            sIsProgressVisible = intent.getBooleanExtra("value", false);
            if (!isDetached() && mProgress != null) {
                mProgress.setVisibility(sIsProgressVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
}
