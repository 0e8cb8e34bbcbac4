/*
 * Extends the base binding for DDVHOMap rows: texts are matched to views by view id, and the icon
 * is loaded from an address through Glide.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.DDVHOMap;

/**
 * A row of several texts: each text view of {@link #getTextView()} shows the text that a
 * {@link DDVHOMap} holds under that view's id. An image address held under R.id.holder_icon is
 * loaded into the icon, with {@link #getDefaultIcon()} until it arrives or when there is none.
 */
public abstract class DDHolderTextViewArray extends DDBaseHolder {

    public DDHolderTextViewArray(View itemView) {
        super(itemView);
    }

    public abstract List<TextView> getTextView();

    public int getDefaultIcon() {
        return 0;
    }

    @Override
    public void bindData(DDBaseData data) {
        if (mIcon != null) {
            // Cancels a load still pending for the row this recycled holder showed before, so that
            // image cannot land on the new row.
            Glide.clear(mIcon);
        }
        super.bindData(data);
        if (!(data instanceof DDVHOMap)) {
            return;
        }
        SparseArray<CharSequence> extra = ((DDVHOMap) data).mExtra;
        List<TextView> views = getTextView();
        if (views != null) {
            for (TextView tv : views) {
                if (tv != null) {
                    // A missing key sets null, clearing text left by a previous row.
                    tv.setText(extra != null ? extra.get(tv.getId()) : null);
                }
            }
        }
        if (mIcon != null) {
            CharSequence url = extra != null ? extra.get(R.id.holder_icon) : null;
            if (!TextUtils.isEmpty(url)) {
                Glide.with(mIcon.getContext()).load(url.toString()).placeholder(getDefaultIcon()).into(mIcon);
            } else if (data.iconRes == 0 && getDefaultIcon() != 0) {
                // Reached without an address: the default is shown only when the row has no icon
                // of its own, since a non-zero iconRes was already set by the base bind.
                mIcon.setImageResource(getDefaultIcon());
            }
        }
    }
}
