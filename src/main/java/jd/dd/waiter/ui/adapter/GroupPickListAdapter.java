/*
 * Lists TbPhase groups by name. Each row is a TextView built in code: full width, wrap-content
 * height, 10dp padding on every side, a white background and centred text.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import jd.cdyjy.jimcore.db.dbtable.TbPhase;
import jd.dd.waiter.R;
import jd.dd.waiter.util.DensityUtil;

public class GroupPickListAdapter extends VHAdapter {


    public GroupPickListAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int viewType, ViewGroup parent) {
        // The view is built without an XML layout and is created from the parent's context.
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each side's padding is 10dp converted to pixels with DensityUtil.dip2px.
        textView.setPadding(DensityUtil.dip2px(parent.getContext(), 10), DensityUtil.dip2px(parent.getContext(), 10),
                DensityUtil.dip2px(parent.getContext(), 10), DensityUtil.dip2px(parent.getContext(), 10));
        textView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    @Override
    protected VH createViewHolder(int type) {
        return new ViewHolder();
    }

    private class ViewHolder extends VH {
        private TextView groupTv;

        @Override
        public void setupViewItem(View view, int position) {
            groupTv = (TextView) view;
        }

        @Override
        public void fillViewItem(final Object obj, int position) {
            // Every item is expected to be a TbPhase, and its group_name becomes the row text.
            TbPhase g = (TbPhase) obj;
            groupTv.setText(g.group_name);
        }

    }
}
