/*
 * Flags the app while the system still applies battery optimization to it, and offers the settings
 * screen for exempting it, launched with request code 3001.
 */
package jd.dd.waiter.diagnose;

import android.content.Context;
import android.content.Intent;

import jd.dd.compact.DeviceComapct;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;

public class DDDiagnoseBatteryOpt extends DDBaseDiagnose {

    @Override
    public String getDiagnoseTitle() {
        return App.string(R.string.diagnose_type_battery_title);
    }

    @Override
    public String getDiagnoseContent() {
        return App.string(R.string.diagnose_type_battery_content);
    }

    @Override
    public int getActivityResultCode() {
        return 3001;
    }

    @Override
    public Intent getDiagnoseResolveIntent(Context context) {
        // The intent comes from DeviceComapct and is passed through UIHelper.ensureContext with
        // the caller's context before it is returned.
        Intent intent = DeviceComapct.getIgnoringBatteryOptimizationsIntent(context);
        UIHelper.ensureContext(context, intent);
        return intent;
    }

    @Override
    public boolean isWarning() {
        // Checked with the application context, so the result does not depend on which screen
        // asks.
        return !DeviceComapct.isIgnoringBatteryOptimizations(App.getAppContext());
    }
}
