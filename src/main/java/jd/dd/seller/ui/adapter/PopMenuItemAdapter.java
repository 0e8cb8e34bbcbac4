/*
 * Lists image buckets as rows of a pop-up menu, showing only each bucket's name. The items
 * VHAdapter holds must be ImageBucket objects, since the holder casts each one.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jd.dd.seller.R;
import jd.dd.seller.util.album.ImageBucket;

public class PopMenuItemAdapter extends VHAdapter {


    public PopMenuItemAdapter(Activity c) {
        super(c);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        // Inflated without a parent, so the list supplies the row's layout params.
        return mInflater.inflate(R.layout.item_pop_window_menu, null, false);
    }

    @Override
    protected VHAdapter.VH createViewHolder(int position) {
        VHMore vh = new VHMore();
        return vh;
    }


    private class VHMore extends VH {
        TextView mName;
        TextView mCount;
        ImageView mImage;

        @Override
        public void setupViewItem(View v, int position) {
            // Only the title view is looked up; mCount and mImage stay null.
            mName = (TextView) v.findViewById(R.id.item_pop_window_menu_description_title);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            // Reads the item from mItems by position instead of using obj.
            ImageBucket item = (ImageBucket) mItems.get(position);
            mName.setText(item.getBucketName());
        }
    }

}
