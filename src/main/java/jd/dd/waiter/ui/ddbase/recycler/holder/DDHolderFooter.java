package jd.dd.waiter.ui.ddbase.recycler.holder;

import android.view.View;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseHolder;

/**
 * The last row of a list that loads in pages. Its row's target is the footer status: 1 loading,
 * 2 failed, 3 more to load, 4 all loaded. The title tells the status; the progress view
 * (R.id.progress) turns while loading.
 */
public class DDHolderFooter extends DDBaseHolder {
    private final View mProgress;

    public DDHolderFooter(View itemView) {
        super(itemView);
        mProgress = itemView.findViewById(R.id.progress);
    }

    @Override
    public void bindData(DDBaseData data) {
        super.bindData(data);
        int status = data != null && data.target instanceof Integer ? (Integer) data.target : 0;
        if (mTitle != null) {
            switch (status) {
                case 1:
                    mTitle.setText(R.string.loading);
                    break;
                case 2:
                    mTitle.setText(R.string.loading_fail);
                    break;
                case 4:
                    mTitle.setText(R.string.loading_end);
                    break;
                default:
                    mTitle.setText(R.string.loading_normal);
                    break;
            }
        }
        if (mProgress != null) {
            mProgress.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        }
    }
}
