/*
 * Feeds a spinner with customer filter labels from the customer_filter string array, one text row
 * per label, and gives each position a fixed item id.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jd.dd.waiter.R;

public class CustomerFilterSpinnerAdapter extends VHAdapter
{
    private String[] mFilters;

    public CustomerFilterSpinnerAdapter(Activity activity)
    {
        super(activity);
        // Loaded once; getCount and getItem index this array directly.
        mFilters = activity.getResources().getStringArray(R.array.customer_filter);
    }

    @Override
    public Object getItem(int position)
    {
        return mFilters[position];
    }

    @Override
    public int getCount()
    {
        return mFilters.length;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are fixed by position: 0 gives -1, 1 and 2 give themselves, and any later position
        // gives 0, whatever label sits there.
        long id = 0;
        switch (position)
        {
        case 0:
            id = -1;
            break;

        case 1:
            id = 1;
            break;

        case 2:
            id = 2;
            break;

        default:
            break;
        }
        return id;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent)
    {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_spinner_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position)
    {
        return new ViewHolder();
    }

    class ViewHolder extends VH
    {
        TextView item;

        @Override
        public void setupViewItem(View v, int position)
        {
            item = (TextView) v;
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            // obj is one of the label Strings from mFilters.
            item.setText((String) obj);
        }
    }
}
