/*
 * Grid adapter for one page of smiley icons, picking the small or big cell layout from the size
 * type given at construction, which uses SmilyPageAdapter's constants. Each cell's holder shows
 * the icon resource of the SmilyEntry at its position.
 */
package jd.dd.seller.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jd.dd.seller.R;
import jd.dd.seller.ui.util.SmilyParser;

public class SmilyAdapter extends SmilyBaseAdapter {
	private int mSizeType = 0;
	static final String TAG = SmilyAdapter.class.getName();
	public SmilyAdapter(Context context, int sizeType) {
		super(context);
		mSizeType = sizeType;
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		View view = null;
		// A size type matching neither constant leaves view null, and VHAdapter.getView then
		// returns null for the cell.
		if (mSizeType == SmilyPageAdapter.SSMAL_SIZE) {
			view = mInflater.inflate(R.layout.chatting_smily_small_item, null, false);
		} else if (mSizeType == SmilyPageAdapter.SBIG_SIZE) {
			view = mInflater.inflate(R.layout.chatting_smily_big_item, null, false);
		}
		return view;
	}

	@Override
	protected VH createViewHolder(int position) {
		VH vh = new GridHolder();
		return vh;
	}

	private class GridHolder extends VH {
		ImageView icon;

		@Override
		public void setupViewItem(View v, int position) {
			icon = (ImageView) v.findViewById(R.id.chatting_smily_icon);
			// VHAdapter.getView also tags the view with this same holder right after this call.
			v.setTag(this);
		}

		@Override
		public void fillViewItem(Object obj, int position) {
			// Reads mItems directly rather than the passed obj; both refer to the same entry, and
			// any non-SmilyEntry item throws ClassCastException here.
			SmilyParser.SmilyEntry item = (SmilyParser.SmilyEntry) mItems.get(position);
			if (item == null) {
				// A null entry leaves a recycled cell showing its previous icon.
				return;
			}
			int iconID = item.mIcon;
			if(icon != null) {
				icon.setImageResource(iconID);
			}
		}

	}
}
