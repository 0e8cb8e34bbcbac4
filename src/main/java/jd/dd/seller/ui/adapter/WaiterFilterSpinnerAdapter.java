/*
 * Feeds a spinner with waiter groups, showing each group's name in one TextView row.
 * setWaiterGroups copies the given groups into the adapter's own list and refreshes the spinner.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.http.entities.IepWaiterList;

public class WaiterFilterSpinnerAdapter extends VHAdapter
{
    private ArrayList<IepWaiterList.WaiterGroup> mData;

    public WaiterFilterSpinnerAdapter(Activity activity)
    {
        super(activity);
        // Starts empty so getCount is 0 until setWaiterGroups is called.
        mData = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup)
    {
        // The inflated row is used directly as the text view, so the row layout's root must be a
        // TextView.
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_filter_spinner_item, viewGroup, false);
    }

    @Override
    protected VHAdapter.VH createViewHolder(int position)
    {
        return new ViewHolder();
    }

    public void setWaiterGroups(ArrayList<IepWaiterList.WaiterGroup> data)
    {
        // Copies the entries into the adapter's list, so later changes to the caller's list have
        // no effect.
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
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
            IepWaiterList.WaiterGroup group = (IepWaiterList.WaiterGroup) obj;
            item.setText(group.groupName);
        }
    }
}
