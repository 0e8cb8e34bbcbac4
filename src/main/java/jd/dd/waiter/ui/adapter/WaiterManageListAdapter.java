/*
 * Turns a list of waiter groups into a flat, filterable list of waiter rows. Each row shows the
 * waiter's share of its group's total serve count and has minus and plus buttons that change that
 * count. setWaiterGroups stores the groups and gives each waiter a weak reference back to its
 * group, which the rows need to compute their percentage. The visible rows are only rebuilt by
 * switchToGroup, so it has to run after setWaiterGroups before new data shows. Every button press
 * marks the data as edited, and callers can read or reset that flag.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;

import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.cdyjy.jimcore.http.entities.IepWaiterGroup;
import jd.dd.waiter.R;

public class WaiterManageListAdapter extends VHAdapter
{
	/**
	 * Prints at most two decimal places and drops trailing zeros, so 33.333 becomes "33.33" and
	 * 50.0 becomes "50".
	 */
	private DecimalFormat mServeRateFormat = new DecimalFormat("#.##");
	private boolean mIsDataEdited;
	/**
	 * Holds every group; mWaiter below holds only the rows of the current selection.
	 */
	private ArrayList<IepWaiterGroup> mData = new ArrayList<IepWaiterGroup>();
	private ArrayList<IepWaiter> mWaiter = new ArrayList<IepWaiter>();
	/**
	 * Set by switchToGroup; a negative id selects every group.
	 */
	private long mGroupId = -1;
	
	public WaiterManageListAdapter(Activity context)
	{
		super(context);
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
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		return inflater.inflate(R.layout.layout_waiter_manage_list_item, viewGroup, false);
	}

	@Override
	protected VH createViewHolder(int position)
	{
		return new ViewHolder();
	}

	public void setWaiterGroups(ArrayList<IepWaiterGroup> data)
	{
		this.mData.clear();
		if (data != null)
		{
			this.mData.addAll(data);

			for (IepWaiterGroup group : data)
			{
				if (group.waiters != null)
				{
					for (IepWaiter waiter : group.waiters)
					{
						// The back reference lets fillViewItem add up the counts of the whole
						// group, including waiters not currently listed.
						waiter.group = new WeakReference<IepWaiterGroup>(group);
						waiter.gid = group.groupId;
					}
				}
			}
		}

		notifyDataSetChanged();
	}

	public void setDataEdited(boolean bool)
	{
		mIsDataEdited = bool;
	}

	public boolean isDataEdited()
	{
		return mIsDataEdited;
	}

	public void switchToGroup(long groupId)
	{
		mGroupId = groupId;
		final ArrayList<IepWaiter> waiters = mWaiter;
		
		// Refills the same list instance that getCount and getItem read.
		waiters.clear();
		
		for (IepWaiterGroup group : mData)
		{
			// A negative id adds the waiters of all groups in mData order; otherwise only groups
			// with a matching groupId add theirs.
			if (0 > groupId)		// 全部
			{
				if (group.waiters != null)
				{
					waiters.addAll(group.waiters);
				}
			}
			else if (groupId == group.groupId)
			{
				if (group.waiters != null)
				{
					waiters.addAll(group.waiters);
				}
			}
		}

		notifyDataSetChanged();
	}

	class ViewHolder extends VH implements View.OnClickListener
	{
		TextView waiterNickname;
		TextView fractionOfBypass;
		ImageView minus;
		ImageView add;
		EditText receptionCount;

		@Override
		public void setupViewItem(View v, int position)
		{
			waiterNickname = (TextView) v.findViewById(R.id.waiterNickname);
			fractionOfBypass = (TextView) v.findViewById(R.id.fractionOfBypass);
			minus = (ImageView) v.findViewById(R.id.minus);
			minus.setOnClickListener(this);
			add = (ImageView) v.findViewById(R.id.add);
			add.setOnClickListener(this);
			receptionCount = (EditText)v.findViewById(R.id.receptionCount);
		}

		@Override
		public void fillViewItem(Object obj, int position)
		{
			IepWaiter waiter = (IepWaiter) getItem(position);
			
			waiterNickname.setText(waiter.nickname != null ? waiter.nickname : waiter.pin);
			
			// A count of zero shows the not-serving label instead of a percentage.
			if (0 == waiter.maxServeCount)
			{
				fractionOfBypass.setText(R.string.label_not_serve);
			}
			else
			{
				int totalServeCount = 0;
				// Sums over the full group. For example, with counts 2, 3 and 5, the waiter with 3
				// shows "30%".
				IepWaiterGroup group = waiter.group.get();
				for (IepWaiter groupWaiter : group.waiters)
				{
					totalServeCount += groupWaiter.maxServeCount;
				}
				
				fractionOfBypass.setText(0 == totalServeCount ? "0%" : String.format("%s%%", mServeRateFormat.format(waiter.maxServeCount * 100.0f / totalServeCount)));
			}
			
			receptionCount.setText(String.valueOf(waiter.maxServeCount));
		}

		@Override
		public void onClick(View v)
		{
			// Set on every press, even when clamping leaves the count unchanged.
			mIsDataEdited = true;
			// Casts the holder's item field to the waiter this row shows.
			IepWaiter waiter = (IepWaiter) item;
			switch (v.getId())
			{
				case R.id.minus:
					// Keeps the count within 0..100; pressing minus at 0 or plus at 100 changes
					// nothing.
					waiter.maxServeCount = Math.max(0, waiter.maxServeCount - 1);
					break;
				case R.id.add:
					waiter.maxServeCount = Math.min(waiter.maxServeCount + 1, 100);
					break;
			}
			// Redraws every row, because one change shifts the percentages of all members of the
			// group.
			notifyDataSetChanged();
		}
	}
}
