/*
 * Contract of one notification check: texts to show, flags for warning and skipping, and the
 * resolving intent with its activity result code.
 */
package jd.dd.waiter.diagnose;

import android.content.Context;
import android.content.Intent;

/**
 * One notification problem check: what it reports, whether it applies now, and the settings
 * screen that fixes it.
 */
public interface IDDDiagnose {
    String getDiagnoseTitle();

    String getDiagnoseContent();

    Intent getDiagnoseResolveIntent(Context context);

    boolean isWarning();

    boolean isSkip();

    int getActivityResultCode();
}
