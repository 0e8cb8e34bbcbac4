/*
 * Flags while NotifyUtils reports undisturbed mode and offers the in-app
 * ActivityUninterceptSetting screen to change it, keeping the base request code 0.
 */
package jd.dd.waiter.diagnose;

import android.content.Context;
import android.content.Intent;

import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ActivityUninterceptSetting;
import jd.dd.waiter.ui.UIHelper;

public class DDDiagnoseUndisturbedMode extends DDBaseDiagnose {

    @Override
    public String getDiagnoseTitle() {
        return App.string(R.string.diagnose_type_undisturbed_title);
    }

    @Override
    public String getDiagnoseContent() {
        return App.string(R.string.diagnose_type_undisturbed_content);
    }

    @Override
    public Intent getDiagnoseResolveIntent(Context context) {
        Intent intent = new Intent(context, ActivityUninterceptSetting.class);
        UIHelper.ensureContext(context, intent);
        return intent;
    }

    @Override
    public boolean isWarning() {
        return NotifyUtils.getInst().iseUndisturbed();
    }
}
