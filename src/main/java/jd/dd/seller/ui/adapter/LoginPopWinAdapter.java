/*
 * Shows one line of text per row of the login pop-up list, reading each item as a String.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jd.dd.seller.R;

public class LoginPopWinAdapter extends VHAdapter {
	public LoginPopWinAdapter(Activity c) {
		super(c);
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(R.layout.item_list_login, null);
	}

	@Override
	protected VH createViewHolder(int position) {
		return new VHMore();
	}

	private class VHMore extends VH {
		
		TextView item_text;
		public void setupViewItem(View v, int position) {
			if (v != null) {
				// The login row layout uses the same text id as the list dialog row, so both
				// layouts must keep that id.
				item_text = (TextView) v.findViewById(R.id.item_list_dialog_text);
			}
		}

		public void fillViewItem(Object obj, int position) {
			// A null item leaves the previous text, and any non-String item throws
			// ClassCastException on the cast.
			if (obj != null) {
				String item = (String) obj;
				item_text.setText(item);
			}
		}
	}
}
