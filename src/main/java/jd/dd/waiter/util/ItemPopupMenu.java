/*
 * Shows a dialog with an optional title over a list of strings and passes item clicks to a
 * listener from the caller; the views are built in onCreate from the title, items and listener
 * stored by the constructor.
 */
package jd.dd.waiter.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jd.dd.waiter.R;

public class ItemPopupMenu extends AlertDialog {

	private Activity context;
	private String strTitle;
	private String[] strArray;
	private AdapterView.OnItemClickListener listViewClickListener;

	public ItemPopupMenu(Activity context, int theme, String title, 
			String[] items, AdapterView.OnItemClickListener listener) {
		super(context, theme);
		this.context = context;
		this.strArray = items;
		this.strTitle = title;
		this.listViewClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.list_view_popup_menu);
		// A null or empty title leaves the title view as the layout defines it.
		if(!TextUtils.isEmpty(strTitle)){
			TextView titleView = (TextView)findViewById(R.id.vtitle);
			titleView.setText(strTitle);
		}
		ListView lv = (ListView)findViewById(R.id.vListView);
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				context, R.layout.list_view_popup_menu_item, strArray);
		lv.setAdapter(arrayAdapter);
		// The listener gets the clicked row's position, which indexes the items array; this class
		// never dismisses the dialog on a click.
		if (listViewClickListener != null) {
			lv.setOnItemClickListener(listViewClickListener);
		}
	}
}
