/*
 * Supplies the rows of a spinner from the string array customer_filter, each shown as plain text.
 * Row ids are fixed by position and do not come from the strings.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jd.dd.seller.R;

public class CustomerFilterSpinnerAdapter extends VHAdapter {
    private String[] mFilters;

    public CustomerFilterSpinnerAdapter (Activity context) {
        super(context);
        // The row count is set once here from the resource array.
        mFilters = context.getResources().getStringArray(R.array.customer_filter);
    }

    @Override
    public Object getItem(int position) {
        return mFilters[position];
    }

    @Override
    public int getCount() {
        return mFilters.length;
    }

    @Override
    public long getItemId(int position) {
        // Position 0 maps to id -1, position 1 to 1 and position 2 to 2; any other position gets
        // 0.
        long ret = 0;
        switch (position) {
            case 0:
                ret = -1;
                break;
            case 1:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
        }
        return ret;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_spinner_item,
                parent, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    class ViewHolder extends VH {
        TextView item;

        @Override
        public void setupViewItem(View v, int position) {
            item = (TextView) v;
        }

        @Override
        public void fillViewItem(Object entity, int position) {
            // The entity is always one of the strings from mFilters.
            item.setText((String)entity);
        }
    }
}
