/*
 * Feeds an expandable list with groups of quick-reply messages: each group row shows a group's
 * name and each child row shows one message's text, both passed through SmilyParser's
 * addSmileySpans so smiley codes render as spans. Group positions index straight into the supplied
 * list, and child positions index into that group's messsages list. Both row builders reuse a
 * recycled view through an ExpandableListHolder kept as the view's tag, so inflation and the
 * findViewById lookup happen only when a row is first created. putGroupData only swaps the list
 * reference and does not call notifyDataSetChanged itself.
 */
package jd.dd.seller.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jd.dd.seller.R;
import jd.dd.seller.ui.util.SmilyParser;
import jd.dd.seller.util.jss.quickreply.FastReplyGroup;

public class QuickReplyExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<FastReplyGroup> group;
	private LayoutInflater mChildInflater;
	private LayoutInflater mGroupInflater;

	public QuickReplyExpandableListAdapter(Context context,
			List<FastReplyGroup> group) {
		this.context = context;
		// Both inflaters come from the same system service, so the two fields hold the same kind
		// of inflater for group and child layouts.
		mChildInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.group = group;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException when either position is outside the current lists,
		// since no range check is made.
		return group.get(groupPosition).messsages.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are bare child positions, so the same id recurs in every group; hasStableIds returns
		// false to match.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ExpandableListHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = mChildInflater.inflate(
					R.layout.chatting_bottom_quick_reply_childen_item, null);
			holder = new ExpandableListHolder();
			convertView.setTag(holder);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.chatting_bottom_quick_reply_childen_item_name);
		} else {
			// The tag was set to a holder when this view was first created, so the cast holds for
			// views this adapter built.
			holder = (ExpandableListHolder) convertView.getTag();
		}

		FastReplyGroup.Message message = group.get(groupPosition).messsages
				.get(childPosition);

		// A null message keeps the recycled row's previous text rather than clearing it.
		if (null != message) {
			final CharSequence cs = SmilyParser.getInstance().addSmileySpans(
					message.message);
			holder.itemName.setText(cs);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return group.get(groupPosition).messsages.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 缓存的容器
	class ExpandableListHolder {
		ImageView itemIcon;
		TextView itemName;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ExpandableListHolder holder;
		if (convertView == null) {
			convertView = mGroupInflater.inflate(
					R.layout.chatting_bottom_quick_reply_item, null);
			holder = new ExpandableListHolder();
			convertView.setTag(holder);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.chatting_bottom_quick_reply_item_name);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}

		// This local shadows the field, which is why the list is reached through this.group.
		FastReplyGroup group = this.group.get(groupPosition);

		// As with children, a null group leaves whatever name the recycled view last showed.
		if (null != group) {
			final CharSequence cs = SmilyParser.getInstance().addSmileySpans(
					group.name);
			holder.itemName.setText(cs);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void putGroupData(List<FastReplyGroup> group) {
		// Replaces the data without notifying; counts and rows reflect the new list only after the
		// list view next asks the adapter.
		this.group = group;
	}

	/**
	 * Callback shape for a child tap that reports both the group and child positions along with
	 * the row id.
	 */
	public interface OnQuickReplyItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int groupPosition,
				int childPosition, long id);
	}
}
