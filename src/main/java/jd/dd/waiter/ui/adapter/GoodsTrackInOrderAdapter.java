/*
 * Renders an order's tracking entries as a vertical timeline. Row 0 is highlighted with the focus
 * text colour and its own marker drawable; every other row uses the label colour and the other
 * marker. The connector above the marker is hidden on the first row and the one below it on the
 * last, so the line runs only between entries.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jd.cdyjy.jimcore.http.entities.IepOrderTrack;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.util.UI;

public class GoodsTrackInOrderAdapter extends VHAdapter {

	public GoodsTrackInOrderAdapter(Activity context) {
		super(context);
	}

	@Override
	protected View createItemView(int viewType, ViewGroup parent) {
		return mInflater.inflate(R.layout.layout_order_track_list_item, parent, false);
	}

	@Override
	protected VH createViewHolder(int type) {
		return new CategoryViewHolder();
	}

	class CategoryViewHolder extends VH {
		TextView category;
		private TextView mTitle;
		private TextView date;
		private View timelineStart;
		private View timelineEnd;
		private ImageView timelineMarker;

		public CategoryViewHolder() {
		}

		@Override
		public void setupViewItem(View view, int position) {
			mTitle = (TextView) UI.findViewById(view, R.id.content);
			date = (TextView) UI.findViewById(view, R.id.date);
			timelineStart = UI.findViewById(view, R.id.timelineStart);
			timelineEnd = UI.findViewById(view, R.id.timelineEnd);
			timelineMarker = UI.findViewById(view, R.id.timelineMarker);
		}

		@Override
		public void fillViewItem(final Object obj, int position) {
			IepOrderTrack iepOrderTrack = (IepOrderTrack) getItem(position);
			// A null item leaves the recycled row's views as they were.
			if (iepOrderTrack == null) {
				return;
			}
			int trackSize = getCount();
			mTitle.setText(iepOrderTrack.content);
			// Only position 0 gets the focus colour; every other row gets the label colour.
			mTitle.setTextColor(position == 0 ? App.color(R.color.tab_focus) : App.color(R.color.label));
			timelineMarker.setImageResource(position == 0 ? R.drawable.shape_circle_2ad2c9_radius_11 : R.drawable.shape_circle_dee1e1_radius_7);

			// With three entries, row 0 hides its top connector, row 2 hides its bottom one, and
			// row 1 shows both.
			timelineStart.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			// With a single entry, row 0 is both first and last, so both connectors are hidden.
			timelineEnd.setVisibility(position == trackSize - 1 ? View.INVISIBLE : View.VISIBLE);
			date.setText(iepOrderTrack.time);
		}
	}
}
