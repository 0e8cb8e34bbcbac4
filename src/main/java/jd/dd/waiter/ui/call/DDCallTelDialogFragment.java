/*
 * Shows a fixed-size dialog with a customer's avatar, name, phone and a hint line. initArguments
 * reads the values from the argument Bundle, initViews binds them to the views, and showHint can
 * replace the hint afterwards.
 */
package jd.dd.waiter.ui.call;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.dialog.BaseDialogFragment;
import jd.dd.waiter.util.DensityUtil;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.TextViewUtils;

public class DDCallTelDialogFragment extends BaseDialogFragment {
    private ImageView mHead;
    private TextView mUser;
    private TextView mPhone;
    private TextView mTvHint;

    private String customerPin;
    private String customerPhone;
    private String customerAvatar;
    private String customerHint;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The 240 by 214 dp size is converted to pixels and applied to the window each time
            // the dialog starts.
            int width = DensityUtil.dp2px(240);
            int height = DensityUtil.dp2px(214);
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        if (bundle != null) {
            // The key names differ from the fields: "customer" gives the pin, "channel" the phone,
            // "img" the avatar URL and "status" the hint. A missing key becomes "".
            customerPin = bundle.getString("customer", "");
            customerPhone = bundle.getString("channel", "");
            customerAvatar = bundle.getString("img", "");
            customerHint = bundle.getString("status", "");
        }
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        mHead = (ImageView) root.findViewById(R.id.holder_icon);
        mUser = (TextView) root.findViewById(R.id.holder_title);
        mPhone = (TextView) root.findViewById(R.id.holder_desc);
        mTvHint = (TextView) root.findViewById(R.id.tv_b1);

        TextViewUtils.setText(mUser, customerPin);
        TextViewUtils.setText(mPhone, customerPhone);
        TextViewUtils.setText(mTvHint, customerHint);

        // Without an avatar URL the default avatar resource is shown. With a URL the image is
        // loaded as a circle, with that resource as the fallback.
        if (TextUtils.isEmpty(customerAvatar)) {
            ImageLoader.getInstance().displayCircleResource(mHead, R.drawable.ic_default_avatar);
        } else {
            ImageLoader.getInstance().displayCircleImage(mHead, customerAvatar, R.drawable.ic_default_avatar);
        }
    }

    public void showHint(String hint) {
        // The hint is stored as well as shown, so a hint set before initViews is still displayed
        // when the views are bound.
        customerHint = hint;
        TextViewUtils.setText(mTvHint, customerHint);
    }
}
