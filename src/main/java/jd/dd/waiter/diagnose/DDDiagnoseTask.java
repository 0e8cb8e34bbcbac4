/*
 * Background task that holds a fixed set of five diagnostic items. It returns, in that same order,
 * the items that are not skipped and report a warning, and the fragment shows the returned list.
 */
package jd.dd.waiter.diagnose;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.ui.task.BaseNoArgsAsyncTask;
import jd.dd.waiter.util.CollectionUtils;

public class DDDiagnoseTask extends BaseNoArgsAsyncTask<List<DDBaseDiagnose>> {

    private List<DDBaseDiagnose> mDiagnoseItems;

    public DDDiagnoseTask() {
        mDiagnoseItems = new ArrayList<>();
        mDiagnoseItems.add(new DDDiagnoseSoundSlientMode());
        mDiagnoseItems.add(new DDDiagnoseUndisturbedMode());
        mDiagnoseItems.add(new DDDiagnoseNotificationDisableMode());
        mDiagnoseItems.add(new DDDiagnoseBatteryOpt());
        mDiagnoseItems.add(new DDDiagnoseWlan());
    }

    @Override
    protected List<DDBaseDiagnose> doInBackground(Void... voids) {
        List<DDBaseDiagnose> ret = new ArrayList<>();
        if (CollectionUtils.isListNotEmpty(mDiagnoseItems)) {
            for (int i = 0; i < mDiagnoseItems.size(); i++) {
                DDBaseDiagnose item = mDiagnoseItems.get(i);
                // Skip is checked before isWarning, so skipped items never run their check, and
                // all checks run on the background thread. With no warnings, the result is an
                // empty list, never null.
                if (item.isSkip()) {
                    continue;
                }
                if (item.isWarning()) {
                    ret.add(item);
                }
            }
        }
        return ret;
    }
}
