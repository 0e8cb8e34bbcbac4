/*
 * Shows a short, centred custom toast from the toast_view layout, with a yes or no icon chosen by
 * isYesTip and the message text hidden when empty.
 */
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
     * Uses the application context so it can be called without an Activity; the returned Toast
     * lets callers cancel it early. Like any Toast it must be created on a thread with a Looper.
     */
    public static Toast showMyToast(boolean isYesTip, String aMsg) {
        View v = View.inflate(App.getAppContext(), R.layout.toast_view, null);
        TextView toastContent = (TextView) v.findViewById(R.id.toast_prompt);
        ImageView toastIcon = (ImageView) v.findViewById(R.id.toast_icon);
        Toast toast = new Toast(App.getAppContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(v);
        if (isYesTip) {
            toastIcon.setImageResource(R.drawable.icon_toast_yes);
        } else {
            toastIcon.setImageResource(R.drawable.icon_toast_no);
        }
        if (TextUtils.isEmpty(aMsg)) {
            toastContent.setVisibility(View.GONE);
        } else {
            toastContent.setVisibility(View.VISIBLE);
            toastContent.setText(aMsg);
        }
        toast.show();
        return toast;
    }
}
