/*
 * Fills rows of a list dialog with text and, for richer items, an icon. A String item sets only
 * the text. Any other non-null item is read as a ListDialog.Data, whose content sets the text and
 * whose resourceId sets the icon, which is then made visible.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.seller.R;
import jd.dd.seller.ui.temp.ListDialog;

public class ListDialogAdapter extends VHAdapter {
	public ListDialogAdapter(Activity c) {
		super(c);
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(R.layout.item_list_dialog, null);
	}

	@Override
	protected VH createViewHolder(int position) {
		return new VHMore();
	}

	private class VHMore extends VH {
		
		TextView item_text;
		ImageView item_image;
		public void setupViewItem(View v, int position) {
			// A null view leaves both fields null, and a later fill would then fail.
			if (v != null) {
				item_text = (TextView) v.findViewById(R.id.item_list_dialog_text);
				item_image = (ImageView) v.findViewById(R.id.item_list_dialog_image);
			}
		}

		public void fillViewItem(Object obj, int position) {
			// A null item leaves the row showing whatever it last held.
			if (obj != null) {
				if(obj instanceof String){
					String item = (String) obj;
					item_text.setText(item);
				}else{
					// Any non-String item must be a ListDialog.Data, or this cast throws
					// ClassCastException.
					String item = ((ListDialog.Data)obj).content;
					int resourceId = ((ListDialog.Data)obj).resourceId;
					item_text.setText(item);
					item_image.setImageResource(resourceId);
					item_image.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
