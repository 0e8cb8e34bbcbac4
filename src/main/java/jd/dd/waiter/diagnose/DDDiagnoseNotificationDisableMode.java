/*
 * Flags when DeviceComapct reports notification code 1, and offers the notification settings
 * intent that DeviceComapct builds for API 16 and above; unlike the base, it is not fixed in place
 * from the list.
 */
package jd.dd.waiter.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jd.dd.compact.DeviceComapct;
import jd.dd.waiter.App;
import jd.dd.waiter.R;

public class DDDiagnoseNotificationDisableMode extends DDBaseDiagnose {

    @Override
    public String getDiagnoseTitle() {
        return App.string(R.string.diagnose_type_statusbar_title);
    }

    @Override
    public String getDiagnoseContent() {
        return App.string(R.string.diagnose_type_statusbar_content);
    }

    @Override
    public Intent getDiagnoseResolveIntent(Context context) {
        // Built from the application context rather than the caller's context.
        Intent intent = DeviceComapct.getEnableNotificationIntentAt16(App.getAppContext());
        return intent;
    }

    @Override
    public boolean isSkip() {
        // Skipped only if the base skips and the device runs API 16 or later; because the base
        // returns false, the item is always checked.
        return super.isSkip() && Build.VERSION.SDK_INT >= 16;
    }

    @Override
    public boolean isSolveNow() {
        return false;
    }

    @Override
    public boolean isWarning() {
        int code = DeviceComapct.isNotificationEnabled(App.getAppContext());
        // Any code other than 1 counts as no warning.
        return 1 == code;
    }
}
