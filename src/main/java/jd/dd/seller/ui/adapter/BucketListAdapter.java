/*
 * Lists album buckets by name, one text row each; setBucketItems replaces the list and refreshes,
 * and until it is called the count is zero.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.util.album.Bucket;

public class BucketListAdapter extends VHAdapter {

	private ArrayList<Bucket> mData;

	public BucketListAdapter(Activity c) {
		super(c);
	}

	public int getCount() {
		// A null list counts as empty.
		return null == mData ? 0 : mData.size();
	}

	public Bucket getItem(int position) {
		return mData.get(position);
	}

	@Override
	protected View createItemView(int position, ViewGroup parent) {
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bucket_list_item, parent, false);
	}

	@Override
	protected VH createViewHolder(int position) {
		return new ViewHolder();
	}

	public void setBucketItems(ArrayList<Bucket> buckets) {
		// The caller's list is kept by reference; later edits show only after
		// notifyDataSetChanged.
		mData = buckets;
		notifyDataSetChanged();
	}

	private class ViewHolder extends VH {
		public TextView text;

		@Override
		public void setupViewItem(View view, int position) {
			// The row layout root must be a TextView.
			text = (TextView) view;
		}

		@Override
		public void fillViewItem(Object item, int position) {
			// Reads the bucket by position, not from the item argument.
			text.setText(getItem(position).name);
		}
	}
}
