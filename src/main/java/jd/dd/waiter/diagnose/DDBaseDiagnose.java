/*
 * Base diagnostic item whose list title and description come from the diagnose title and content.
 * Its defaults are no title, content or fix intent, request code 0, always warning, never skipped
 * and fixable in place; subclasses override what they need.
 */
package jd.dd.waiter.diagnose;

import android.content.Context;
import android.content.Intent;

import jd.dd.waiter.ui.ddbase.DDBaseData;

public class DDBaseDiagnose extends DDBaseData implements IDDDiagnose {

    @Override
    public String getTitle() {
        return getDiagnoseTitle();
    }

    @Override
    public CharSequence getDesc() {
        return getDiagnoseContent();
    }

    @Override
    public String getDiagnoseTitle() {
        return null;
    }

    @Override
    public String getDiagnoseContent() {
        return null;
    }

    @Override
    public Intent getDiagnoseResolveIntent(Context context) {
        return null;
    }

    @Override
    public boolean isWarning() {
        // Because the default is true, a subclass that does not override it is always listed.
        return true;
    }

    @Override
    public boolean isSkip() {
        return false;
    }

    @Override
    public int getActivityResultCode() {
        return 0;
    }

    /** 是否在这个列表中立即修复 */
    public boolean isSolveNow() {
        return true;
    }
}
