/*
 * Recycler row for one failed notification check. The constructor finds both buttons once, and
 * initListener routes their clicks to the context through the base holder. bindData stores the
 * row's data on each button, so the click handler can tell which problem was picked.
 */
package jd.dd.waiter.diagnose;

import android.view.View;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseHolder;

/**
 * Row of one found notification problem: its title and text, a skip button (R.id.bt_left) and a
 * button that opens the settings screen that fixes it (R.id.bt_right). Both buttons carry the
 * row's data in R.id.tag and click through to the screen.
 */
public class DDHolderDiagnoseWarning extends DDBaseHolder {
    private View mLeft;
    private TextView mRight;

    public DDHolderDiagnoseWarning(View itemView) {
        super(itemView);
        mLeft = itemView.findViewById(R.id.bt_left);
        mRight = (TextView) itemView.findViewById(R.id.bt_right);
    }

    @Override
    public void initListener(IContext context) {
        super.initListener(context);
        onClickListener(mLeft, context);
        onClickListener(mRight, context);
    }

    @Override
    public void bindData(DDBaseData data) {
        super.bindData(data);
        // The tags are rewritten on every bind, because a recycled row receives new data.
        mLeft.setTag(R.id.tag, data);
        mRight.setTag(R.id.tag, data);
        if (data instanceof DDBaseDiagnose) {
            // Only DDBaseDiagnose data sets the label: diagnose_solve when isSolveNow is true,
            // diagnose_open otherwise.
            mRight.setText(((DDBaseDiagnose) data).isSolveNow() ? R.string.diagnose_solve : R.string.diagnose_open);
        }
    }
}
