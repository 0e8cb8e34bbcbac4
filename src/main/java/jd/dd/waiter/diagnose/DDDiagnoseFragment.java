/*
 * Screen that lists the DDBaseDiagnose items currently reporting a warning. Each start, and each
 * RESULT_OK return from a settings screen, schedules a diagnosis 200 ms later. The diagnosis runs
 * DDDiagnoseTask, which calls back onAsyncTaskResult with only the warning items; these replace
 * the list data and update the count in the title. Tapping an item's right button launches that
 * item's fix intent with its request code, so returning with RESULT_OK triggers the next
 * diagnosis.
 */
package jd.dd.waiter.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import jd.dd.compact.DeviceComapct;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.IDDBaseData;
import jd.dd.waiter.ui.fragment.BaseRecyclerFragment;
import jd.dd.waiter.ui.task.BaseAsyncTask;
import jd.dd.waiter.ui.task.IAsyncTaskListener;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.DensityUtil;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

public class DDDiagnoseFragment extends BaseRecyclerFragment implements IAsyncTaskListener {

    private TextView mTvTitle;

    private DDDiagnoseTask mDiagnoseTask;

    /**
     * A single reusable runnable, so removing it before posting leaves at most one pending
     * diagnosis however often it is scheduled.
     */
    private Runnable mDelayRun = new Runnable() {
        @Override
        public void run() {
            diagnose();
        }
    };

    @Override
    protected int layoutID() {
        return R.layout.fragment_diagnose;
    }

    @Override
    protected void initViews(View baseView) {
        super.initViews(baseView);
        mTvTitle = (TextView) ViewUtils.findViewById(baseView, R.id.title);
    }

    @Override
    public void onDataChanged(List<? extends IDDBaseData> list) {
        super.onDataChanged(list);
        // Runs after the base class takes the list, so getItemCount already reflects the new
        // warnings.
        updateUI();
    }

    private void updateUI() {
        int size = getItemCount();
        String raw = App.stringWithFormat(R.string.diagnose_warning_size, size);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(raw);
        // The span covers the formatted text except its first three and last three characters,
        // drawn at 18dp in red. With a 10-character string, it styles indices 3 to 6.
        int offset = 3;
        int end = raw.length() - offset;
        ColorStateList redColors = ColorStateList.valueOf(0xFFED5565);
        spanBuilder.setSpan(new TextAppearanceSpan(null, 0, DensityUtil.dp2px(18), redColors, null), offset, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvTitle.setText(spanBuilder);
    }

    @Override
    public void onStart() {
        super.onStart();
        App.removeRunable(mDelayRun);
        App.runDelay(mDelayRun, 200);
    }

    private void diagnose() {
        // Any running task is cancelled and replaced, so only the newest diagnosis delivers
        // results.
        if (mDiagnoseTask != null) {
            mDiagnoseTask.cancel(true);
            mDiagnoseTask = null;
        }
        mDiagnoseTask = new DDDiagnoseTask();
        mDiagnoseTask.execute();
        mDiagnoseTask.setListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected boolean initNav(NavigationBar navigationBar) {
        navigationBar.setTitle(R.string.title_diagnose);
        return true;
    }

    @Override
    protected boolean handleHolderClicked(int viewId, Object data, View v) {
        boolean ret = false;
        switch (viewId) {
            // The left button is consumed without any action.
            case R.id.bt_left:
                ret = true;
                break;
            case R.id.bt_right:
                ret = true;
                // Only DDBaseDiagnose items launch; startSafeActivity gets the item's intent,
                // which is null under the base defaults, and the item's request code.
                if (data instanceof DDBaseDiagnose) {
                    DDBaseDiagnose diagnose = (DDBaseDiagnose)data;
                    Intent intent = diagnose.getDiagnoseResolveIntent(getActivity());
                    int activityCode = diagnose.getActivityResultCode();
                    DeviceComapct.startSafeActivity(getActivity(), intent, activityCode);
                }
                break;
            default:
                break;
        }
        // Clicks not handled here fall through to the base class.
        return ret || super.handleHolderClicked(viewId, data, v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return re-runs the diagnosis; other results, such as a back press,
        // leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            App.removeRunable(mDelayRun);
            App.runDelay(mDelayRun, 200);
        }
    }

    @Override
    public void onAsyncTaskResult(BaseAsyncTask target, int id, Object result) {
        // Results that arrive after the fragment is no longer valid are dropped.
        if (AsyncUtils.checkInValid(this)) {
            return;
        }
        List<DDBaseDiagnose> ret = (List<DDBaseDiagnose>) result;
        onDataChanged(ret);

    }
}
