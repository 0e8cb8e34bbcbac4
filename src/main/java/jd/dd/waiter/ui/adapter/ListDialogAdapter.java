/*
 * Builds the rows of a list dialog on top of VHAdapter. createItemView inflates the layout given
 * to setItemLayoutRes, or item_list_dialog when none is set. Each row's VHMore holder looks up a
 * text view and an image view by id, then fills them from either a plain String or a
 * ListDialog.Data entry. A custom layout therefore needs views with the same two ids.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.temp.ListDialog;

/**
 * 对话框列表相关的adapter,可以自定义布局文件，若不设置，则采用默认的布局
 *
 */
public class ListDialogAdapter extends VHAdapter {

	@LayoutRes
	private int mItemId;

	public ListDialogAdapter(Activity context) {
		super(context);
	}

	/**
	 * 不需要设置,则可以不调用
	 */
	public void setItemLayoutRes(@LayoutRes int itemId) {
		this.mItemId = itemId;
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		View convertView = null;
		// Zero is the field's default, so it means no custom layout was set. Only views created
		// after setItemLayoutRes run use the new layout.
		if (mItemId != 0) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(mItemId, null);
		} else {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.item_list_dialog, null);
		}
		return convertView;
	}

	@Override
	protected VHAdapter.VH createViewHolder(int position) {
		return new VHMore();
	}

	private class VHMore extends VH {
		TextView item_text;
		ImageView item_image;

		@Override
		public void setupViewItem(View v, int position) {
			if (v != null) {
				item_text = (TextView) v.findViewById(R.id.item_list_dialog_text);
				item_image = (ImageView) v.findViewById(R.id.item_list_dialog_image);
			}
		}

		@Override
		public void fillViewItem(Object entity, int position) {
			if (entity != null) {
				// A String entry sets only the text, and the image keeps the visibility declared
				// in the layout. Any other non-null entry is cast to ListDialog.Data, so an entry
				// of another type throws ClassCastException.
				if (entity instanceof String) {
					String item = (String) entity;
					item_text.setText(item);
				} else {
					String item = ((ListDialog.Data) entity).content;
					int resourceId = ((ListDialog.Data) entity).resourceId;
					item_text.setText(item);
					item_image.setImageResource(resourceId);
					// The image is shown only for Data entries, using their resourceId.
					item_image.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
