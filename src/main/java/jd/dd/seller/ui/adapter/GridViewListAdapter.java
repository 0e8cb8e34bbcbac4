/*
 * Lists chat images grouped under month headings, where each row is either a heading label or a
 * nested grid of images. A String item becomes a label and any other item is taken as a list of
 * ActivityImagePreview.ImageInfo. getItemViewType and getViewTypeCount keep the two row kinds in
 * separate recycling pools, so a label view is never reused for a grid row. Each grid row shows
 * its images through a PicturePerViewGridViewAdapter, and a tap on an image sends that image's
 * message id to the ImagePreViewListener given to the constructor.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.ui.ActivityImagePreview;
import jd.dd.seller.ui.util.MyGridView;

public class GridViewListAdapter extends VHAdapter {

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		View view = null;
		// The item's runtime type, not its position, decides the row kind, matching
		// getItemViewType.
		if (getItem(position) instanceof String) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_search_imageview_preview_label, null);
		} else {
			MyGridView imageGroup = new MyGridView(mContext);
			imageGroup.setHorizontalSpacing(5);
			// Three images per grid row, with 5 pixels between cells in both directions.
			imageGroup.setNumColumns(3);
			imageGroup.setVerticalSpacing(5);
			view = imageGroup;
		}
		return view;
	}


	@Override
	public int getItemViewType(int position) {
		// 0 is the month label row and 1 is the nested grid row; getViewTypeCount must stay at 2
		// to cover both values.
		return (getItem(position) instanceof String) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	protected VHAdapter.VH createViewHolder(int position) {
		return new VHGridViewInfo();
	}

	class VHGridViewInfo extends VHAdapter.VH implements  AdapterView.OnItemClickListener {
		TextView title;
		PicturePerViewGridViewAdapter adapter;
		GridView imageGroup;

		@Override
		public void setupViewItem(View v, int position) {
			if (GridViewListAdapter.this.getItem(position) instanceof String) {
				title = (TextView) v.findViewById(R.id.name);
			} else {
				imageGroup = (GridView) v;
				// The inner adapter is created here and replaced with a fresh one on each bind.
				if (adapter == null) {
					adapter = new PicturePerViewGridViewAdapter(GridViewListAdapter.this.mContext);
				}
				imageGroup.setAdapter(adapter);
				imageGroup.setOnItemClickListener(this);
			}
		}

		@Override
		public void fillViewItem(Object obj, int position) {
			if (obj instanceof String) {
				// The month text gets the 月 suffix, so an item "11" shows as "11月".
				title.setText((String)obj + "月");
			} else {
				// A fresh inner adapter per bind, so a reused holder shows only this row's images.
				adapter = new PicturePerViewGridViewAdapter(GridViewListAdapter.this.mContext);
				imageGroup.setAdapter(adapter);
				// Every element must be an ImageInfo, since the click handler casts inner items
				// back to that type.
				ArrayList<Object> infos = (ArrayList<Object>)obj;
				for (Object object : infos) {
					adapter.add(object);
				}
			}
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// With no listener set, taps on images are ignored.
			if (mListener != null && this.adapter != null) {
				// The position is within the inner grid, so the image comes from this row's own
				// inner adapter, and only its message id is passed on.
				ActivityImagePreview.ImageInfo info = (ActivityImagePreview.ImageInfo)this.adapter.getItem(position);
				mListener.onGridViewItemClick(info.getMsgId());
			}
		}
	}
	
	private ImagePreViewListener mListener;
	
	public GridViewListAdapter(Activity c, ImagePreViewListener listener) {
		super(c);
		mListener = listener;
	}
	
	
	public interface ImagePreViewListener {
		public void onGridViewItemClick(String msgid);
	}
}
