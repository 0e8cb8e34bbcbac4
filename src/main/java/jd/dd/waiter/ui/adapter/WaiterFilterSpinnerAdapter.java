/*
 * Feeds a spinner with waiter groups kept in its own list. getCount and getItem are overridden, so
 * the base class's mItems and its mutators play no part in what is shown. Each row is the inflated
 * TextView showing the group's groupName.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jd.cdyjy.jimcore.http.entities.IepWaiterGroup;
import jd.dd.waiter.R;

public class WaiterFilterSpinnerAdapter extends VHAdapter {
    private ArrayList<IepWaiterGroup> mData = new ArrayList<>();

    public WaiterFilterSpinnerAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the base class there is no bounds check, so an out-of-range position throws.
        return mData.get(position);
    }

    @Override
    protected View createItemView(int i, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_filter_spinner_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int i) {
        return new ViewHolder();
    }

    /**
     * Copies the groups into mData rather than keeping the caller's list; a null list throws on
     * addAll.
     */
    public void setWaiterGroups(ArrayList<IepWaiterGroup> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    class ViewHolder extends VH {
        TextView item;

        @Override
        public void setupViewItem(View convertView, int position) {
            // The layout's root view is the TextView itself.
            item = (TextView) convertView;
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            IepWaiterGroup group = (IepWaiterGroup) obj;
            item.setText(group.groupName);
        }
    }
}
