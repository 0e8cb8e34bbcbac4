/*
 * Flags any Wi-Fi sleep policy other than never and offers DeviceComapct's Wi-Fi sleep policy
 * intent, passed through UIHelper.ensureContext with the caller's context.
 */
package jd.dd.waiter.diagnose;

import android.content.Context;
import android.content.Intent;

import jd.dd.compact.DeviceComapct;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;

public class DDDiagnoseWlan extends DDBaseDiagnose {

    @Override
    public String getDiagnoseTitle() {
        return App.string(R.string.diagnose_type_wlan_title);
    }

    @Override
    public String getDiagnoseContent() {
        return App.string(R.string.diagnose_type_wlan_content);
    }

    @Override
    public Intent getDiagnoseResolveIntent(Context context) {
        Intent intent = DeviceComapct.getWifiSleepPolicyIntent(context);
        UIHelper.ensureContext(context, intent);
        return intent;
    }

    @Override
    public boolean isWarning() {
        // Checked with the application context, not the caller's.
        return !DeviceComapct.isWifiSleepPolicyNever(App.getAppContext());
    }
}
