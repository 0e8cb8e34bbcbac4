package jd.dd.waiter.ui.temp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.ListDialogAdapter;

/**
 * A dialog listing choices (texts, or Data with an icon) under a title; a tap hands the
 * position to the ListItemClick and closes the dialog. An optional cancel button closes it.
 */
public class ListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    public interface ListItemClick {
        void onItemClick(int position);
    }

    /**
     * One choice with an icon.
     */
    public static class Data {
        public String content;
        public int resourceId;
    }

    private final ListItemClick mListener;
    private final TextView mTitle;
    private final Button mCancel;
    private final ListDialogAdapter mAdapter;

    public ListDialog(Context context, ListItemClick listener) {
        this(context, 0, 0, listener);
    }

    /**
     * width and height in pixels, -1 for MATCH_PARENT; 0 width is 4/5 of the screen and 0
     * height fits the list.
     */
    public ListDialog(Context context, int width, int height, ListItemClick listener) {
        super(context, R.style.CustomProgressDialog);
        mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        mTitle = new TextView(context);
        mTitle.setPadding(pad, pad, pad, pad);
        mTitle.setTextColor(0xFF333333);
        mTitle.setVisibility(View.GONE);
        layout.addView(mTitle);
        ListView list = new ListView(context);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mCancel = new Button(context);
        mCancel.setText(R.string.button_cancel);
        mCancel.setVisibility(View.GONE);
        mCancel.setOnClickListener(this);
        layout.addView(mCancel);
        setContentView(layout);

        mAdapter = new ListDialogAdapter((Activity) context);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = width == 0 ? dm.widthPixels * 4 / 5 : width;
        lp.height = height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        getWindow().setAttributes(lp);
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setCancleVisibility(boolean visible) {
        mCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The row layout, in place of the default one (it holds item_list_dialog_text).
     */
    public void setListDataCellLayout(int layoutId) {
        mAdapter.setItemLayoutRes(layoutId);
    }

    public void setListData(ArrayList<Object> data) {
        mAdapter.setItems(data);
    }

    public void setListData(String[] data) {
        mAdapter.setItems(new ArrayList<Object>(Arrays.asList((Object[]) data)));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mListener.onItemClick(position);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
