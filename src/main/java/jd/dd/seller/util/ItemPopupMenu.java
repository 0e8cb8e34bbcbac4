/*
 * Shows a dialog that lists the given strings under an optional title and passes row clicks to the
 * caller's listener.
 */
package jd.dd.seller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import jd.dd.seller.R;

public class ItemPopupMenu extends AlertDialog {

    private Activity context;
    private String[] strArray;
    private AdapterView.OnItemClickListener listViewClickListener;
    private String strTitle;

    /**
     * The theme goes to AlertDialog. The array reference is kept as is and read again in onCreate.
     */
    public ItemPopupMenu(Activity context, int theme, String title, String[] strArray, AdapterView.OnItemClickListener listener) {
        super(context, theme);
        this.context = context;
        this.strArray = strArray;
        strTitle = title;
        this.listViewClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_popup_menu);
        // When the title is null or empty, the title view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(strTitle)) {
            TextView titleTextView = (TextView) findViewById(R.id.vtitle);
            titleTextView.setText(strTitle);
        }
        ListView listView = (ListView) findViewById(R.id.vListView);
        // Rows appear in array order, so the position the click listener receives indexes straight
        // into strArray.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, R.layout.list_view_popup_menu_item, strArray);
        listView.setAdapter(adapter);
        // Without a listener the rows still show, but tapping them does nothing.
        if (listViewClickListener != null) {
            listView.setOnItemClickListener(listViewClickListener);
        }
    }
}
