package jd.dd.waiter.util;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jd.dd.waiter.App;
import jd.dd.waiter.R;

public class ToastUtils {

    /**
     * Builds a fresh custom toast centered on screen each call; an empty message hides the text
     * and shows only the yes or no icon. Uses the app context, and Toast.show generally needs a
     * Looper thread.
     */
    public static Toast showMyToast(boolean mIsYesTip, String aMsg) {
        View v = View.inflate(App.getAppContext(), R.layout.toast_view, null);
        TextView mtoastContent = (TextView) v.findViewById(R.id.toast_prompt);
        ImageView mtoastIcon = (ImageView) v.findViewById(R.id.toast_icon);
        Toast mMyToast = new Toast(App.getAppContext());
        mMyToast.setDuration(Toast.LENGTH_SHORT);
        mMyToast.setGravity(Gravity.CENTER, 0, 0);
        mMyToast.setView(v);
        if (mIsYesTip) {
            mtoastIcon.setImageResource(R.drawable.icon_toast_yes);
        } else {
            mtoastIcon.setImageResource(R.drawable.icon_toast_no);
        }
        if (TextUtils.isEmpty(aMsg)) {
            mtoastContent.setVisibility(View.GONE);
        } else {
            mtoastContent.setVisibility(View.VISIBLE);
            mtoastContent.setText(aMsg);
        }
        mMyToast.show();
        return mMyToast;
    }
}
