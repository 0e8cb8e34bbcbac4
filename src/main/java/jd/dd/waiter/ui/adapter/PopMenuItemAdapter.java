/*
 * Lists album buckets by name in a popup menu, one row for each ImageBucket held in mItems.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.waiter.R;
import jd.dd.waiter.util.album.ImageBucket;

public class PopMenuItemAdapter extends VHAdapter {

    public PopMenuItemAdapter(Activity context) {
        super(context);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        // With a null parent, the layout attributes on the row's root element in the XML are
        // ignored.
        return mInflater.inflate(R.layout.item_pop_window_menu, null, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new VHMore();
    }

    private class VHMore extends VH {

        TextView mName;
        TextView mCount;
        ImageView mImage;

        @Override
        public void setupViewItem(View v, int position) {
            mName = (TextView) v.findViewById(R.id.item_pop_window_menu_description_title);
        }

        @Override
        public void fillViewItem(Object data, int position) {
            // The name comes from the bucket at this position in mItems, not from data.
            final ImageBucket item = (ImageBucket) mItems.get(position);
            mName.setText(item.getBucketName());
        }
    }

}
