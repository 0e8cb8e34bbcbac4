/*
 * Feeds a waiter spinner from its own list of IepWaiter, bypassing the base class's mItems.
 * setContacts clears the list and puts a first entry, whose pin holds the hint text, ahead of the
 * waiters. When there are no waiters it puts a lone placeholder entry instead. addContacts appends
 * without clearing. Rows are inflated TextViews, and the placeholder gets its own text colour.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.util.CollectionUtils;

public class WaiterGroupFilterSpinnerAdapter extends VHAdapter {
    private ArrayList<IepWaiter> mData = new ArrayList<>();

    public WaiterGroupFilterSpinnerAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int i, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_filter_spinner_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int i) {
        return new ViewHolder();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds check here, so an out-of-range position throws.
        return mData.get(position);
    }

    public void setContacts(List<IepWaiter> data) {
        setContacts(data, App.string(R.string.all_waiter));
    }

    /**
     * With waiters present, the first entry is inserted into the caller's own list, which must
     * accept add: [a, b] becomes [all, a, b], three rows.
     */
    public void setContacts(List<IepWaiter> data, String defaultSelectionFirstHint) {
        mData.clear();
        IepWaiter groupAll = new IepWaiter();
        groupAll.pin = defaultSelectionFirstHint;
        // 0 marks the "all" entry placed before real waiters (-1 is a waiter row, FLAG_USER).
        groupAll.id = 0L;
        if (CollectionUtils.isListNotEmpty(data)) {
            data.add(0, groupAll);
        } else {
            // -2 marks the placeholder shown when there are no waiters
            groupAll.id = -2L;
            // A fresh list is used here, so the caller's list is untouched and an empty input
            // still yields the single placeholder row.
            data = new ArrayList<>();
            data.add(groupAll);
        }
        addContacts(data);
    }


    /**
     * Appends to what is already there; a null list is ignored.
     */
    public void addContacts(List<IepWaiter> data) {
        if (data != null) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends VH {
        TextView item;

        @Override
        public void setupViewItem(View convertView, int position) {
            item = (TextView) convertView;
        }

        @Override
        public void fillViewItem(Object object, int position) {
            if (object instanceof IepWaiter) {
                IepWaiter waiter = (IepWaiter) object;

                // -2 is the placeholder from setContacts; every other id gets the normal colour.
                if(waiter.id == -2L) {
                    item.setTextColor(0xFFBABABA);
                } else {
                    item.setTextColor(0xFF666666);
                }
                item.setText(waiter.pin);
            }
        }
    }
}
