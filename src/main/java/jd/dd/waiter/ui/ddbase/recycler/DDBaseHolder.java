/*
 * Base view holder: the adapter makes it, calls initListener once with the screen, then calls
 * bindData for each row shown. The row is stored as a view tag so the screen's shared click
 * listener can tell which row was tapped. Subclasses extend bindData for views of their own.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;

/**
 * Holder of one row. It shows the row's title, description and icon in the views
 * R.id.holder_title, holder_desc and holder_icon when the layout has them, and keeps the row in
 * the R.id.tag of its main view (R.id.holder_main, else the whole row), whose clicks go to the
 * screen's click listener.
 */
public class DDBaseHolder extends RecyclerView.ViewHolder {
    protected View mMainView;
    protected TextView mTitle;
    protected TextView mDesc;
    protected ImageView mIcon;
    private IContext mContext;
    private DDBaseData mData;

    public DDBaseHolder(View itemView) {
        super(itemView);
        // Views that are missing or of the wrong type stay null and are skipped when binding, so
        // one holder fits many layouts.
        mMainView = itemView.findViewById(R.id.holder_main);
        if (mMainView == null) {
            mMainView = itemView;
        }
        View title = itemView.findViewById(R.id.holder_title);
        mTitle = title instanceof TextView ? (TextView) title : null;
        View desc = itemView.findViewById(R.id.holder_desc);
        mDesc = desc instanceof TextView ? (TextView) desc : null;
        View icon = itemView.findViewById(R.id.holder_icon);
        mIcon = icon instanceof ImageView ? (ImageView) icon : null;
    }

    public IContext getContext() {
        return mContext;
    }

    public DDBaseData getData() {
        return mData;
    }

    /** Called once, when the holder is made: wires the main view to the screen. */
    public void initListener(IContext context) {
        mContext = context;
        onClickListener(mMainView, context);
    }

    /** Sends the view's clicks and long clicks to the screen. */
    protected void onClickListener(View v, IContext context) {
        // Both listeners come from the screen, so one listener serves every row; a null context
        // sets none.
        if (v != null && context != null) {
            v.setOnClickListener(context.getOnClickListener());
            View.OnLongClickListener l = context.getOnLongClickListener();
            if (l != null) {
                v.setOnLongClickListener(l);
            }
        }
    }

    public void bindData(DDBaseData data) {
        mData = data;
        // The tag is set before the null check, so a holder bound to null also drops the tag of
        // the row it showed before.
        mMainView.setTag(R.id.tag, data);
        if (data == null) {
            return;
        }
        if (mTitle != null) {
            mTitle.setText(data.getTitle());
        }
        if (mDesc != null) {
            mDesc.setText(data.getDesc());
            // An empty description hides its view, so rows without one take no space for it.
            mDesc.setVisibility(TextUtils.isEmpty(data.getDesc()) ? View.GONE : View.VISIBLE);
        }
        // With iconRes 0 the image view is left untouched.
        if (mIcon != null && data.iconRes != 0) {
            mIcon.setImageResource(data.iconRes);
        }
    }
}
