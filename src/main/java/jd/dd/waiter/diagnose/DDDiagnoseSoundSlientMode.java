/*
 * Flags when the device is in silent mode and offers the system sound settings screen as the fix.
 */
package jd.dd.waiter.diagnose;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import jd.dd.compact.DeviceComapct;
import jd.dd.waiter.App;
import jd.dd.waiter.R;

public class DDDiagnoseSoundSlientMode extends DDBaseDiagnose {

    @Override
    public String getDiagnoseTitle() {
        return App.string(R.string.diagnose_type_sound_title);
    }

    @Override
    public String getDiagnoseContent() {
        return App.string(R.string.diagnose_type_sound_content);
    }

    @Override
    public Intent getDiagnoseResolveIntent(Context context) {
        // A plain settings action that, unlike most of the other items' intents, is not passed
        // through UIHelper.ensureContext.
        Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
        return intent;
    }

    @Override
    public boolean isWarning() {
        return DeviceComapct.isSilentMode(App.getAppContext());
    }
}
