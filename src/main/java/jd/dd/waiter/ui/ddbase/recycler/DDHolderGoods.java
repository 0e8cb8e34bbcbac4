/*
 * Goods row holder that gathers its text views for DDHolderTextViewArray and supplies the goods
 * thumbnail as the default icon.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.R;

/**
 * A goods row: the texts R.id.tv_t1 .. tv_t3 and the goods picture.
 */
public class DDHolderGoods extends DDHolderTextViewArray {
    private final List<TextView> mTvList = new ArrayList<TextView>();

    public DDHolderGoods(View itemView) {
        super(itemView);
        int[] ids = {R.id.tv_t1, R.id.tv_t2, R.id.tv_t3};
        for (int id : ids) {
            View v = itemView.findViewById(id);
            // Missing ids or non-text views are skipped, so the list may hold fewer than three
            // views, kept in id order.
            if (v instanceof TextView) {
                mTvList.add((TextView) v);
            }
        }
    }

    @Override
    public List<TextView> getTextView() {
        return mTvList;
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.default_product_thumbnail;
    }
}
