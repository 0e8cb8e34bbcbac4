/*
 * Fills one page's grid of smiley cells, inflating the small or big cell layout according to the
 * size type used by SmilyPageAdapter and showing each cell's SmilyEntry icon.
 */
package jd.dd.waiter.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.SmilyParser;

/**
 * 表情网格Adapter
 * 
 */
public class SmilyAdapter extends SmilyBaseAdapter {
	static final String TAG = SmilyAdapter.class.getName();

	private int mSizeType;

	public SmilyAdapter(Context context, int sizeType) {
		super(context);
		this.mSizeType = sizeType;
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		View view = null;
		// Only SSMAL_SIZE and SBIG_SIZE are matched; any other size type leaves the view null.
		if (mSizeType == SmilyPageAdapter.SSMAL_SIZE) {
			// 表情 小表情
			view = mInflater
					.inflate(R.layout.chatting_smily_small_item, null, false);
		} else if (mSizeType == SmilyPageAdapter.SBIG_SIZE) {
			// 大表情
			view = mInflater.inflate(R.layout.chatting_smily_big_item, null,
					false);
		}
		return view;
	}

	@Override
	protected VH createViewHolder(int position) {
		return new GridHolder();
	}

	private class GridHolder extends VH {

		ImageView icon;

		/*
		 * 绑定view
		 */
		@Override
		public void setupViewItem(View v, int position) {
			icon = ((ImageView) v.findViewById(R.id.chatting_smily_icon));
			// The holder is also stored as the cell view's tag.
			v.setTag(this);
		}

		@Override
		public void fillViewItem(Object obj, int position) {
			// The entry is read from mItems by position rather than from obj; a null entry leaves
			// the cell unchanged.
			SmilyParser.SmilyEntry smilyEntry = (SmilyParser.SmilyEntry) mItems.get(position);
			if (smilyEntry == null) {
				return;
			}
			int iconID = smilyEntry.mIcon;
			if (icon != null) {
				icon.setImageResource(iconID);
			}
		}
	}
}
