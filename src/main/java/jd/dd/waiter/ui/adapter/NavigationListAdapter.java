/*
 * Presents a Stack of contact groups as navigation rows, one per group. Position 0 is the bottom
 * of the stack, because Stack.get follows insertion order. The adapter keeps the caller's stack
 * reference rather than a copy, so pushes and pops made by the caller appear the next time the
 * list reads it. Rows are identified by groupId.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Stack;

import jd.cdyjy.jimcore.db.dbtable.TbContactGroup;
import jd.dd.waiter.R;

public class NavigationListAdapter extends VHAdapter {

	private Stack<TbContactGroup> mNames;

	public NavigationListAdapter(Activity context, Stack<TbContactGroup> names) {
		super(context);
		mNames = names;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Together with hasStableIds returning true, this requires each groupId to be unique
		// within the stack.
		return ((TbContactGroup)getItem(position)).groupId;
	}

	@Override
	public int getCount() { return mNames.size(); }

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		return LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.layout_navigation_list_item, viewGroup, false);
	}

	@Override
	protected VH createViewHolder(int position) {
		return new ViewHolder();
	}

	private class ViewHolder extends VH {
		private TextView text;

		@Override
		public void setupViewItem(View v, int position) {
			// The root of layout_navigation_list_item must itself be a TextView, since the whole
			// row view is cast.
			text = (TextView) v;
		}

		@Override
		public void fillViewItem(Object entity, int position) {
			TbContactGroup group = (TbContactGroup)entity;
			text.setText(group.name);
		}
	}
}
