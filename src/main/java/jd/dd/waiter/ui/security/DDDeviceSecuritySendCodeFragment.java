/*
 * Opens a device security check: the screen shows the phone number a code will be sent to and,
 * when its button is tapped, asks the hosting activity to replace it with
 * DDDeviceSecurityValidateFragment. The arguments hold the phone under "channel", the pin under
 * "customer" and the vid under "target". The hint comes from a format string resource parsed as
 * HTML. No request is sent from this screen.
 */
package jd.dd.waiter.ui.security;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.IFragmentSwitchListener;
import jd.dd.waiter.ui.fragment.BaseNativeFragment;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

public class DDDeviceSecuritySendCodeFragment extends BaseNativeFragment implements View.OnClickListener {


    private String phone;
    private String pin;
    private String vid;
    private TextView mTvHint;

    @Override
    protected int layoutID() {
        return R.layout.fragment_devicesecurity_sendcode;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mTvHint = ViewUtils.findViewById(rootView, R.id.tv_t1);
        ViewUtils.setViewClickListener(rootView, R.id.tv_b1, this);
    }

    @Override
    protected void initArgs(Bundle bundle) {
        super.initArgs(bundle);
        phone = bundle.getString("channel");
        pin = bundle.getString("customer");
        vid = bundle.getString("target");
    }

    @Override
    protected boolean initNav(NavigationBar mNavigationBar) {
        mNavigationBar.setTitle(R.string.title_device_security);
        mNavigationBar.setDisplayOptions(4);
        mNavigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(mNavigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // A null or empty phone becomes "" so the formatted hint never shows the text null.
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }
        String phoneStr = App.stringWithFormat(R.string.label_device_security_phone, phone);
        TextViewUtils.setText(mTvHint, Html.fromHtml(phoneStr));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_b1: {
                Activity parent = getActivity();
                // The host activity must implement IFragmentSwitchListener, otherwise the tap does
                // nothing.
                if (parent instanceof IFragmentSwitchListener) {
                    IFragmentSwitchListener listener = (IFragmentSwitchListener) parent;
                    // The unchanged arguments let the next screen read the same three keys.
                    listener.replaceToFragment(0, DDDeviceSecurityValidateFragment.class.getName(), getArguments());
                }
            }
        }
    }
}
