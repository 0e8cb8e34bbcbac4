/*
 * Feeds a spinner with contacts, each shown by one TextView row. A contact whose group id is -2 is
 * labelled by nickname or uid; any other is labelled by its group name. setContacts replaces the
 * list and addContacts appends to it.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.db.dbtable.TbContact;

public class WaiterGroupFilterSpinnerAdapter extends VHAdapter
{
    private ArrayList<TbContact> mData;

    public WaiterGroupFilterSpinnerAdapter(Activity activity)
    {
        super(activity);
        mData = new ArrayList<>();
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup)
    {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_filter_spinner_item, viewGroup, false);
    }

    @Override
    protected VHAdapter.VH createViewHolder(int position)
    {
        return new ViewHolder();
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

    public void setContacts(ArrayList<TbContact> data)
    {
        mData.clear();
        // Reuses addContacts for the copy and refresh, so the clear and the fill happen in one
        // step.
        addContacts(data);
    }

    public void addContacts(ArrayList<TbContact> data)
    {
        // A null argument adds nothing and triggers no refresh.
        if (null != data)
        {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends VH
    {
        TextView item;

        @Override
        public void setupViewItem(View v, int position)
        {
            // The row root is cast to TextView, matching the layout inflated in createItemView.
            item = (TextView) v;
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            TbContact contact = (TbContact) obj;
            String txt;
            // group id -2 marks a single contact rather than a group
            if (-2L == contact.groupId)
            {
                // Falls back to uid when the nickname is null; an empty nickname is still shown as
                // is.
                txt = null != contact.nickname? contact.nickname : contact.uid;
            }
            else
            {
                txt = contact.groupname;
            }
            item.setText(txt);
        }
    }
}
