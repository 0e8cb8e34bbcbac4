/*
 * Shows login history entries as rows. Each row inflates item_list_login against the list without
 * attaching it to the list. The holder writes the entry's string into the view with id
 * item_list_dialog_text.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jd.dd.waiter.R;

/**
 * 登录历史记录适配器
 *
 */
public class LoginPopWinAdapter extends VHAdapter {
	public LoginPopWinAdapter(Activity context) {
		super(context);
	}

	@Override
	protected View createItemView(int position, ViewGroup viewGroup) {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		return mInflater.inflate(R.layout.item_list_login, viewGroup, false);
	}

	@Override
	protected VHAdapter.VH createViewHolder(int position) {
		return new VHMore();
	}

	private class VHMore extends VH {
		TextView item_text;

		@Override
		public void setupViewItem(View v, int position) {
			if (v != null) {
				item_text = (TextView) v.findViewById(R.id.item_list_dialog_text);
			}
		}

		@Override
		public void fillViewItem(Object entity, int position) {
			if (entity != null) {
				// Entries must be Strings. A null entry skips setText, leaving whatever text the
				// view already holds.
				String item = (String) entity;
				item_text.setText(item);
			}
		}
	}
}
