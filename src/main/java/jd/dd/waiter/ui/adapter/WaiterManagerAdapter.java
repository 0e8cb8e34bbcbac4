/*
 * Adapts groups of waiters to an ExpandableListView. Groups are parent rows, and each waiter is a
 * child row with minus and plus buttons that change its serve count. A group with no waiters shows
 * a single hint child instead. A click updates both the waiter's count and its group's
 * maxGroupServeCount by the same delta, and the rows use that group total as the denominator of
 * their percentage. getChangedWaiters lists waiters whose count differs from
 * maxServeCountOriginally, and applyChangedWaiters commits the current counts as the new
 * originals. Static comparators sort IeqAllPhases groups by groupid and their sps by order. Each
 * waiter's group reference must be set before a row is bound or clicked.
 */
package jd.dd.waiter.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.cdyjy.jimcore.http.entities.IepWaiterGroup;
import jd.cdyjy.jimcore.http.entities.IeqAllPhases;
import jd.dd.waiter.R;
import jd.dd.waiter.util.CollectionUtils;

public class WaiterManagerAdapter extends BaseExpandableListAdapter implements View.OnClickListener
{
	private DecimalFormat mServeRateFormat = new DecimalFormat("#.##");
	private Context mContext;
	private LayoutInflater mChildInflater;
	private LayoutInflater mGroupInflater;

	private List<IepWaiterGroup> mGroups;
	private final int TYPE_CHILD_WAITER = 0;  // 子节点是客服
	private final int TYPE_CHILD_HINT = 1;    // 子节点是提示文本
	/**
	 * Used to collapse every group when putGroupData replaces the data.
	 */
	private ExpandableListView mExpandableListView;

	public WaiterManagerAdapter(Context context, ExpandableListView listView,List<IepWaiterGroup> plugins)
	{
		super();
		this.mContext = context;
		mChildInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mGroups = plugins;
		this.mExpandableListView = listView;
	}

	@Override
	public void onClick(View v)
	{
		// bindData stores the row's waiter under R.id.tag, so a recycled row acts on the waiter it
		// shows now; views with any other tag are ignored.
		final Object tag = v.getTag(R.id.tag);
		if (tag instanceof IepWaiter) {
			final IepWaiter waiter = (IepWaiter) tag;
			// The delta drives the group total. A plus at 100 gives 0 and leaves the total alone,
			// while a minus from 4 to 3 gives -1.
			final int lastSize = waiter.maxServeCount;
			switch (v.getId())
			{
				case R.id.minus:
					waiter.maxServeCount = Math.max(0, waiter.maxServeCount - 1);
					break;
				case R.id.add:
					waiter.maxServeCount = Math.min(waiter.maxServeCount + 1, 100);
					break;
			}
			final int changedSize = waiter.maxServeCount - lastSize;
			final IepWaiterGroup group = waiter.group.get();
			// Keeping the group total in step here means bindData never has to add up the
			// children.
			group.maxGroupServeCount += changedSize;
			notifyDataSetChanged();
		}
	}

	/**
	 * 找到所有变化的客服
	 */
	public List<IepWaiter> getChangedWaiters() {
		// Skips null groups and returns an empty list when no count differs from its original.
		final List<IepWaiter> ret = new ArrayList<IepWaiter>();
		final int size = CollectionUtils.size(mGroups);
		for (int i = 0; i < size; ++ i) {
			final IepWaiterGroup g = mGroups.get(i);
			if (g != null) {
				final ArrayList<IepWaiter> waiters = g.waiters;
				final int waiterSize = CollectionUtils.size(waiters);
				for (int j = 0; j < waiterSize; ++ j) {
					final IepWaiter waiter = waiters.get(j);
					if (waiter.maxServeCountOriginally != waiter.maxServeCount) {
						ret.add(waiter);
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Afterwards getChangedWaiters returns an empty list until a count changes again.
	 */
	public void applyChangedWaiters() {
		final int size = CollectionUtils.size(mGroups);
		for (int i = 0; i < size; ++ i) {
			final IepWaiterGroup g = mGroups.get(i);
			if (g != null) {
				final ArrayList<IepWaiter> waiters = g.waiters;
				final int waiterSize = CollectionUtils.size(waiters);
				for (int j = 0; j < waiterSize; ++ j) {
					final IepWaiter waiter = waiters.get(j);
					if (waiter.maxServeCountOriginally != waiter.maxServeCount) {
						waiter.maxServeCountOriginally = waiter.maxServeCount;
					}
				}
			}
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		final IepWaiterGroup group = CollectionUtils.objectAtIndex(mGroups, groupPosition);
		IepWaiter waiter = null;
		if (null != group) {
			// Returns null when the group lookup yields null.
			waiter = CollectionUtils.objectAtIndex(group.waiters, childPosition);
		}
		return waiter;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		// Ids are plain positions; hasStableIds returns false, so the list does not rely on them
		// across data changes.
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition)
	{
		final IepWaiterGroup group = CollectionUtils.objectAtIndex(mGroups, groupPosition);
		// Chooses which of the two layouts getChildTypeCount declares. A null group, or one whose
		// isEmpty() is true, gets the hint.
		return null != group && !group.isEmpty() ? TYPE_CHILD_WAITER : TYPE_CHILD_HINT;
	}

	private View getChildViewAsWaiter(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		ExpandableListHolder holder;
		if (view == null)
		{
			view = mChildInflater.inflate(R.layout.layout_waiter_manage_list_item, null);
			holder = new ExpandableListHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (ExpandableListHolder) view.getTag();
		}
		
		// Binds nothing if the group lookup yields null, leaving the row as it was.
		final IepWaiterGroup group = CollectionUtils.objectAtIndex(mGroups, groupPosition);
		if (null != group) {
			final IepWaiter waiter = CollectionUtils.objectAtIndex(group.waiters, childPosition);
			holder.bindData(waiter);
		}
		
		return view;
	}

	private View getChildViewAsHint(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		if (view == null)
		{
			// The hint layout is static, so after inflation a reused view needs no binding.
			view = mChildInflater.inflate(R.layout.layout_waiter_manage_list_item_hint, null);
			ExpandableListEmptyHolder holder = new ExpandableListEmptyHolder(view);
			view.setTag(holder);
		}
		else
		{
			ExpandableListEmptyHolder holder = (ExpandableListEmptyHolder) view.getTag();
		}
		return view;
	}
	
	@Override
	public int getChildTypeCount() {
		return 2;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent)
	{
		View ret;
		// Dispatching on type makes a recycled view match the layout inflated for that type.
		final int type = getChildType(groupPosition, childPosition);
		switch (type) {
		case TYPE_CHILD_WAITER:
			ret = getChildViewAsWaiter(groupPosition, childPosition, isLastChild, view, parent);
			break;
		case TYPE_CHILD_HINT:
		default:
			ret = getChildViewAsHint(groupPosition, childPosition, isLastChild, view, parent);
			break;
		}
		return ret;
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		final IepWaiterGroup group = CollectionUtils.objectAtIndex(mGroups, groupPosition);
		int size = 0;
		if (null != group) {
			size = CollectionUtils.size(group.waiters);
		}
		// Reports at least one child so that an empty group still shows its hint. For example, 0
		// waiters gives 1 row and 3 waiters gives 3 rows.
		return Math.max(1, size);	// 1 for be hint
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return mGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return CollectionUtils.size(mGroups);
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent)
	{
		ExpandableListGroupHolder holder;
		if (view == null)
		{
			// Group rows reuse the quick reply item layout, and bindData fills its icon and name.
			view = mGroupInflater.inflate(R.layout.chatting_bottom_quick_reply_item, null);
			holder = new ExpandableListGroupHolder(view);
			view.setTag(holder);
		}
		else
		{
			holder = (ExpandableListGroupHolder) view.getTag();
		}
		
		final IepWaiterGroup group = mGroups.get(groupPosition);
		if (null != group) {
			holder.bindData(group, isExpanded);
		}
		
		return view;
	}

	/**
	 * 设置当前的模型
	 * 
	 * @param plugins
	 */
	public void putGroupData(List<IepWaiterGroup> plugins)
	{
		this.mGroups = plugins;
		// Collapsing every index stops the expansion state of the old data from carrying over to
		// new groups at the same positions.
		for (int i = 0; i < mGroups.size(); i++)
		{
			IepWaiterGroup plugin = mGroups.get(i);
			mExpandableListView.collapseGroup(i);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * child比较器;
	 */
	public static class ChildComparator implements Comparator<IeqAllPhases.Sp>
	{
		@Override
		public int compare(IeqAllPhases.Sp lhs, IeqAllPhases.Sp rhs)
		{
			// Ascending by order. With orders 3 and 1 the result is positive, so the phase with
			// order 1 comes first.
			return null == lhs ? 0 : lhs.order - rhs.order;
		}
	}

	/**
	 * group比较器
	 */
	public static class GroupComparator implements Comparator<IeqAllPhases.Group>
	{
		@Override
		public int compare(IeqAllPhases.Group lhs, IeqAllPhases.Group rhs)
		{
			/**
			 * 分别对lhs和rhs的children进行排序
			 */
			if (null != lhs)
			{
				// Comparing also sorts each side's sps in place, so sorting a group list orders
				// every group's children too.
				Collections.sort(lhs.sps, new ChildComparator());
			}
			if (null != rhs)
			{
				Collections.sort(rhs.sps, new ChildComparator());
			}
			// Ascending by groupid, computed by subtraction like ChildComparator.
			return null == lhs ? 0 : lhs.groupid - rhs.groupid;
		}
	}

	class ExpandableListHolder
	{
		TextView waiterNickname;
		TextView fractionOfBypass;
		ImageView minus;
		ImageView add;
		EditText receptionCount;

		public ExpandableListHolder(View v)
		{
			waiterNickname = (TextView) v.findViewById(R.id.waiterNickname);
			fractionOfBypass = (TextView) v.findViewById(R.id.fractionOfBypass);
			minus = (ImageView) v.findViewById(R.id.minus);
			// Both buttons route to the adapter's onClick, which finds the waiter through the view
			// tag.
			minus.setOnClickListener(WaiterManagerAdapter.this);
			add = (ImageView) v.findViewById(R.id.add);
			add.setOnClickListener(WaiterManagerAdapter.this);
			receptionCount = (EditText) v.findViewById(R.id.receptionCount);
		}
		
		public void bindData(IepWaiter waiter){
			// Rebinds the tags on every bind so a recycled row's buttons point at this waiter.
			add.setTag(R.id.tag, waiter);
			minus.setTag(R.id.tag, waiter);
			waiterNickname.setText(waiter.nickname != null ? waiter.nickname : waiter.pin);
			
			if (0 == waiter.maxServeCount)
			{
				fractionOfBypass.setText(R.string.label_not_serve);
			}
			else
			{
				final IepWaiterGroup group = waiter.group.get();
				// Reads the running total kept by onClick instead of summing. With a total of 8, a
				// waiter with 2 shows 2*100/8 = "25%".
				int totalServeCount = group.maxGroupServeCount;
				
				fractionOfBypass.setText(0 == totalServeCount ? "0%" : String.format("%s%%", mServeRateFormat.format(waiter.maxServeCount * 100.0f / totalServeCount)));
			}
			
			receptionCount.setText(String.valueOf(waiter.maxServeCount));
		}
	}

	class ExpandableListEmptyHolder
	{
		TextView hint;
		
		public ExpandableListEmptyHolder(View v) {
			super();
			// In the hint layout, the text view carries the waiterNickname id.
			hint = (TextView) v.findViewById(R.id.waiterNickname);
		}
	}

	class ExpandableListGroupHolder
	{
		ImageView itemIcon;
		TextView itemName;

		public ExpandableListGroupHolder(View v)
		{
			itemIcon = (ImageView) v.findViewById(R.id.chatting_bottom_quick_reply_item_icon);
			itemName = (TextView) v.findViewById(R.id.chatting_bottom_quick_reply_item_name);
		}
		
		public void bindData(IepWaiterGroup group, boolean isExpanded) {
			itemName.setText(group.groupName);
			
			if (null != itemIcon) 
			{
				// The icon's selected state follows whether the group is expanded.
				itemIcon.setSelected(isExpanded);
			}
		}
	}

	/**
	 * 二级节点点击事件监听器接口
	 */
	public interface OnPhaseItemClickListener
	{
		/**
		 * Receives clicks on second-level rows, with the group and child positions and the row id.
		 */
		void onItemClick(AdapterView<?> parent, View v, int groupPosition, int childPosition, long id);
	}
}
