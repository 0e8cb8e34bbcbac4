package jd.dd.waiter.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.diagnose.DDBaseDiagnose;
import jd.dd.waiter.diagnose.DDDiagnoseFragment;
import jd.dd.waiter.diagnose.DDDiagnoseTask;
import jd.dd.waiter.ui.ddbase.DDSingleFragmentActivity;
import jd.dd.waiter.ui.task.BaseAsyncTask;
import jd.dd.waiter.ui.task.IAsyncTaskListener;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

/**
 * Uses the network banner to report a background diagnosis. Starting the fragment or selecting its
 * page schedules a DDDiagnoseTask after 200 ms, and a new request replaces any pending one. The
 * number of results becomes the warning count shown in the banner. isShowLater keeps the offline
 * message in place of diagnosis output, and isClosed, set by the close icon, stops both new
 * diagnoses and the banner for the rest of this instance.
 */
public class FragmentNotificationDiagnose extends FragmentNotification implements IAsyncTaskListener,
        IFragmentPageSelectedListener {
    private static final long DELAY = 200;
    private View mRightButton;
    private boolean isClosed = false;
    private boolean isShowLater = false;
    private int mWarningSize = 0;
    private DDDiagnoseTask mDiagnoseTask;

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The delayed run is dropped if the fragment is no longer valid by the time it fires.
            if (!AsyncUtils.checkInValid(FragmentNotificationDiagnose.this)) {
                diagnose();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_diagnose, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        diagnose(DELAY);
    }

    @Override
    public void onPageSelected() {
        diagnose(DELAY);
    }

    private void diagnose(long delay) {
        if (!isClosed) {
            // Removing the pending runnable first turns quick repeated calls into one run 200 ms
            // after the last one.
            App.removeRunable(runnable);
            App.runDelay(runnable, delay);
        }

    }

    private void diagnose() {
        // A running task is cancelled before a new one starts.
        if (mDiagnoseTask != null) {
            mDiagnoseTask.cancel(true);
            mDiagnoseTask = null;
        }

        mDiagnoseTask = new DDDiagnoseTask();
        mDiagnoseTask.execute();
        mDiagnoseTask.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRightButton = view.findViewById(R.id.icon);
        ViewUtils.setViewClickListener(view, R.id.icon, this);
        // Unless offline, the banner stays hidden until a diagnose result reports warnings.
        if (!isShowLater) {
            dismiss();
        } else {
            ViewUtils.setViewVisible(mRightButton, false);
        }
    }

    @Override
    protected void showNetworkUnavailable() {
        super.showNetworkUnavailable();
        // While offline, isShowLater stops showDiagnoseMode from replacing the offline message,
        // and the close icon is hidden.
        isShowLater = true;
        ViewUtils.setViewVisible(mRightButton, false);
    }

    @Override
    protected void showNetworkAvailable() {
        super.showNetworkAvailable();
        isShowLater = false;
        // Once back online, the latest warning count is shown again unless the user closed the
        // banner.
        if (!isClosed) {
            showDiagnoseMode();
        }
    }

    @Override
    protected void dismiss() {
        super.dismiss();
        ViewUtils.setViewVisible(mRightButton, false);
    }

    protected void showDiagnoseMode() {
        if (!isShowLater) {
            // A count of 0 hides the banner; 3 results show the formatted warning text for 3 as
            // HTML, together with the close icon.
            if (mWarningSize == 0) {
                dismiss();
            } else {
                TextView view = getTitle();
                String title = App.stringWithFormat(R.string.diagnose_panel_warning, mWarningSize);
                TextViewUtils.setText(view, Html.fromHtml(title));
                ViewUtils.setViewVisible(view, true);
                ViewUtils.setViewVisible(mRightButton, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean isHandle = false;
        switch (v.getId()) {
            case R.id.icon: {
                // Closing is final for this instance: isClosed blocks later diagnose calls and
                // result display.
                isClosed = true;
                v.setVisibility(View.GONE);
                isHandle = true;
                dismiss();
            }
            break;
            case R.id.notification: {
                if (!isShowLater && !isClosed) {
                    isHandle = true;
                    Intent intent = new Intent(getActivity(), DDSingleFragmentActivity.class);
                    intent.putExtra("class", DDDiagnoseFragment.class.getName());
                    // Opens DDDiagnoseFragment inside DDSingleFragmentActivity, passing its class
                    // name and mode.
                    intent.putExtra("mode", 9);
                    getActivity().startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
        if (!isHandle) {
            // Clicks not handled here, such as the banner while offline or after closing, fall
            // back to opening settings.
            super.onClick(v);
        }
    }

    @Override
    public void onAsyncTaskResult(BaseAsyncTask target, int id, Object result) {
        if (!AsyncUtils.checkInValid(this)) {
            List<DDBaseDiagnose> ret = (List<DDBaseDiagnose>) result;
            // The warning count is the number of returned diagnosis entries; the count is kept
            // even when closed, but not shown.
            mWarningSize = CollectionUtils.size(ret);
            if (!isClosed) {
                showDiagnoseMode();
            }
        }
    }
}
