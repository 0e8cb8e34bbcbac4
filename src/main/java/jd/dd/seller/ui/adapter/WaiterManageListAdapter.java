/*
 * Shows the waiters of a chosen group, or of all groups, and lets the user raise or lower each
 * waiter's maximum serve count. setWaiterGroups stores the groups and links each waiter back to
 * its group. switchToGroup then builds the visible waiter list from them, so it must run after
 * setWaiterGroups for new data to appear. Each row shows the waiter's share of its group's total
 * serve count. Any +/- click sets the edited flag, which callers can read and reset.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.http.entities.IepWaiterList;

public class WaiterManageListAdapter extends VHAdapter
{
    /**
     * Set by every +/- click and cleared only through setDataEdited.
     */
    private boolean mIsDataEdited;
    /**
     * Keeps at most two decimal places, so one third is shown as 33.33.
     */
    private DecimalFormat mServeRateFormat;
    private ArrayList<IepWaiterList.WaiterGroup> mData;
    /**
     * The waiters currently listed; filled only by switchToGroup, while mData holds every group.
     */
    private ArrayList<IepWaiterList.Waiter> mWaiter;
    /**
     * Last group chosen in switchToGroup; -1 means all groups.
     */
    private long mGroupId = -1;

    public WaiterManageListAdapter(Activity activity)
    {
        super(activity);
        mServeRateFormat = new DecimalFormat("#.##");
        mData = new ArrayList<>();
        mWaiter = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return mWaiter.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mWaiter.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup)
    {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_waiter_manage_list_item, viewGroup, false);
    }

    @Override
    protected VHAdapter.VH createViewHolder(int position)
    {
        return new ViewHolder();
    }

    public void setWaiterGroups(ArrayList<IepWaiterList.WaiterGroup> data)
    {
        mData.clear();
        if (null != data)
        {
            mData.addAll(data);
            for (IepWaiterList.WaiterGroup g : data)
            {
                if (null != g.waiters)
                {
                    for (IepWaiterList.Waiter w : g.waiters)
                    {
                        // Each waiter keeps a weak link to its group so a row can add up the
                        // group's serve counts; the adapter keeps the groups themselves in mData.
                        w.group = new WeakReference<>(g);
                    }
                }
            }
        }
        // This refresh does not rebuild mWaiter; the list still shows the waiters from the last
        // switchToGroup until it is called again.
        notifyDataSetChanged();
    }

    public void setDataEdited(boolean isDataEdited)
    {
        mIsDataEdited = isDataEdited;
    }

    public boolean isDataEdited()
    {
        return mIsDataEdited;
    }

    public void switchToGroup(long groupId)
    {
        mGroupId = groupId;
        // The visible list is rebuilt in place, in the order of the groups in mData.
        ArrayList<IepWaiterList.Waiter> waiters = mWaiter;
        waiters.clear();
        for (IepWaiterList.WaiterGroup g : mData)
        {
            // a negative group id shows the waiters of all groups
            if (0 > groupId)
            {
                if (null != g.waiters)
                {
                    waiters.addAll(g.waiters);
                }
            }
            else if (groupId == g.groupId)
            {
                if (null != g.waiters)
                {
                    waiters.addAll(g.waiters);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends VH implements View.OnClickListener
    {
        ImageButton minus, add;
        TextView waiterNickname;
        TextView fractionOfBypass;
        EditText receptionCount;

        @Override
        public void setupViewItem(View v, int position)
        {
            waiterNickname = (TextView) v.findViewById(R.id.waiterNickname);
            fractionOfBypass = (TextView) v.findViewById(R.id.fractionOfBypass);
            minus = (ImageButton) v.findViewById(R.id.minus);
            minus.setOnClickListener(this);
            add = (ImageButton) v.findViewById(R.id.add);
            add.setOnClickListener(this);
            receptionCount = (EditText) v.findViewById(R.id.receptionCount);
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            // Reads the waiter by position from the visible list rather than using obj.
            IepWaiterList.Waiter waiter = (IepWaiterList.Waiter) getItem(position);

            waiterNickname.setText(null != waiter.nickname? waiter.nickname : waiter.pin);
            // A waiter with a maximum serve count of 0 is labelled as not serving, without
            // computing a share.
            if (0 == waiter.maxServeCount)
            {
                fractionOfBypass.setText(R.string.label_not_serve);
            }
            else
            {
                // share of this waiter in the group's total serve count
                int totalServeCount = 0;
                IepWaiterList.WaiterGroup group = waiter.group.get();
                for (IepWaiterList.Waiter w : group.waiters)
                {
                    totalServeCount += w.maxServeCount;
                }
                // The share is this waiter's count over the sum for the group. With counts 3, 5
                // and 2 the total is 10, and 3 * 100 / 10 gives "30%". With 1 of 3 the result is
                // "33.33%". The zero-total branch guards the division.
                fractionOfBypass.setText(0 == totalServeCount? "0%" : String.format("%s%%", mServeRateFormat.format(waiter.maxServeCount * 100.0f / totalServeCount)));
            }
            receptionCount.setText(String.valueOf(waiter.maxServeCount));
        }

        @Override
        public void onClick(View v)
        {
            mIsDataEdited = true;
            // Casts the item field held by this holder to the waiter the row shows.
            IepWaiterList.Waiter waiter = (IepWaiterList.Waiter) item;
            switch (v.getId())
            {
                case R.id.minus:
                    // Decrements but never goes below 0; a click at 0 leaves it at 0.
                    waiter.maxServeCount = Math.max(0, waiter.maxServeCount - 1);
                    break;

                case R.id.add:
                    // Increments but caps at 50; a click at 50 leaves it at 50.
                    waiter.maxServeCount = Math.min(waiter.maxServeCount + 1, 50);
                    break;
            }
            // Refreshes every row, so all percentages in the group are recomputed from the new
            // count.
            notifyDataSetChanged();
        }
    }
}
