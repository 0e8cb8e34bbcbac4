/*
 * Base list adapter built on the view-holder pattern: subclasses supply a row view and a holder,
 * and getView creates both only when no recycled view is offered, storing the holder as the view's
 * tag. On every getView call the holder's item is set from getItem and fillViewItem is asked to
 * bind it. Items are kept in mItems, and each mutator that changes the list calls
 * notifyDataSetChanged. items returns the live list, so edits through it are not announced.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class VHAdapter extends BaseAdapter {
	protected Activity mContext;
	protected LayoutInflater mInflater;
	/**
	 * Only the starting capacity of the list; it grows beyond 30 as needed.
	 */
	private static int LIST_CAPACITY_SIZE = 30;
	protected List<Object> mItems = new ArrayList<Object>(LIST_CAPACITY_SIZE);

	public VHAdapter(Activity c) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Adopts the caller's list by reference, so later edits by the caller change the adapter's
	 * data.
	 */
	public void setItems(ArrayList<Object> itemList) {
		mItems = itemList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (mItems.size() <= 0) {
			return null;
		}
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= mItems.size()) {
			return null;
		}
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void removeAll() {
		mItems.clear();
		notifyDataSetChanged();
	}

	public void replace(int position, Object obj) {
		if (mItems.size() <= 0) {
			return;
		}
		// Out-of-range positions are ignored without notifying.
		if (position < 0 || position >= mItems.size()) {
			return;
		}
		mItems.set(position, obj);
		notifyDataSetChanged();
	}

	public void add(Object object) {
		mItems.add(object);
		notifyDataSetChanged();
	}

	public void addList(ArrayList<Object> list) {
		// Items are appended in the given order after the existing ones.
		for (Object item : list) {
			mItems.add(item);
		}
		notifyDataSetChanged();
	}

	public void insert(int position, Object object) {
		// Negative positions clamp to the front; a position past the end throws
		// IndexOutOfBoundsException.
		if (position < 0) {
			position = 0;
		}
		mItems.add(position, object);
		notifyDataSetChanged();
	}

	public void update(Object from, Object to) {
		// indexOf uses equals; when from is absent pos is -1 and the list is left unchanged, yet
		// listeners are still notified.
		int pos = mItems.indexOf(from);
		if (pos >= 0 && pos < mItems.size()) {
			// Removes the first equal element, which is the one at pos, so the new object takes
			// its place.
			mItems.remove(from);
			mItems.add(pos, to);
		}
		notifyDataSetChanged();
	}

	public void remove(Object obj) {
		// A null object is ignored without notifying; otherwise the first equal element, if any,
		// is removed.
		if (obj != null) {
			mItems.remove(obj);
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		// Out-of-range positions are ignored, matching replace.
		if (mItems.size() <= 0) {
			return;
		}
		if (position < 0 || position >= mItems.size()) {
			return;
		}
		mItems.remove(position);
		notifyDataSetChanged();
	}

	public List<Object> items() {
		return mItems;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		VH vh = null;
		if (convertView == null) {
			vh = createViewHolder(position);
			convertView = createItemView(position, viewGroup);
			// A subclass that returns no view makes getView return null for that row.
			if (convertView == null) {
				return null;
			}
			// Views are looked up once, before the holder is stored as the tag.
			vh.setupViewItem(convertView, position);
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}
		// vh can be null if a recycled view's tag was cleared, in which case the row is returned
		// unbound.
		if (vh != null) {
			// item is stored before binding so holders can read it later, for example in click
			// handlers.
			vh.item = getItem(position);
			vh.fillViewItem(vh.item, position);
		}
		return convertView;
	}

	protected abstract View createItemView(int position, ViewGroup viewGroup);

	protected abstract VH createViewHolder(int position);

	/**
	 * Non-static, so holders can reach the adapter's mContext and mItems.
	 */
	protected abstract class VH {
		public Object item;

		public abstract void setupViewItem(View v, int position);

		public abstract void fillViewItem(Object item, int position);
	}
}
