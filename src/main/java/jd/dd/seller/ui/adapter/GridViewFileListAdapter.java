/*
 * Lists files grouped under month headings, where each row is either a heading label or a nested
 * grid of files. A String item becomes a label and any other item is taken as a list of File
 * objects. getItemViewType and getViewTypeCount keep the two row kinds in separate recycling
 * pools, so a label view is never reused for a grid row. Each grid row shows its files through a
 * FilePerViewGridViewAdapter, and a tap on a file passes that File to the FilePreViewListener
 * given to the constructor.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.ui.util.MyGridView;

public class GridViewFileListAdapter extends VHAdapter {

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
			// Four files per grid row, with 5 pixels between cells in both directions.
			imageGroup.setNumColumns(4);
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
		GridView grid;
		FilePerViewGridViewAdapter adapter;

		@Override
		public void setupViewItem(View v, int position) {
			if (GridViewFileListAdapter.this.getItem(position) instanceof String) {
				title = (TextView) v.findViewById(R.id.name);
			} else {
				GridView imageGroup = (GridView) v;
				grid = imageGroup;
				// One inner adapter per holder; fillViewItem replaces it on each bind.
				if (adapter == null) {
					adapter = new FilePerViewGridViewAdapter(GridViewFileListAdapter.this.mContext);
				}
				imageGroup.setAdapter(adapter);
				imageGroup.setOnItemClickListener(this);
			}
		}

		@Override
		public void fillViewItem(Object obj, int position) {
			if (obj instanceof String) {
				// The month text gets the 月 suffix, so an item "3" shows as "3月".
				title.setText((String)obj + "月");
			} else {
				// A fresh inner adapter is used on every bind, so a recycled row shows only
				// this group's files.
				ArrayList<Object> infos = (ArrayList<Object>)obj;
				adapter = new FilePerViewGridViewAdapter(GridViewFileListAdapter.this.mContext);
				grid.setAdapter(adapter);
				for (Object object : infos) {
					adapter.add(object);
				}
			}
		}
		
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// With no listener set, taps on files are ignored.
			if (mListener != null && this.adapter != null) {
				// The position is within the inner grid, so the File comes from this row's own
				// inner adapter.
				File info = (File)this.adapter.getItem(position);
				mListener.onGridViewItemClick(info);
			}
		}
	}
	
	private FilePreViewListener mListener;
	
	public GridViewFileListAdapter(Activity c, FilePreViewListener listener) {
		super(c);
		mListener = listener;
	}
	
	
	public interface FilePreViewListener {
		public void onGridViewItemClick(File info);
	}
}
