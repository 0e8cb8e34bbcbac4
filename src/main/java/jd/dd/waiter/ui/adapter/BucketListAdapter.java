/*
 * Lists album buckets as plain text rows, each showing a bucket's name, from the list passed to
 * setBucketItems.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.waiter.R;
import jd.dd.waiter.util.album.Bucket;

public class BucketListAdapter extends VHAdapter
{
    private ArrayList<Bucket> mData;

    public BucketListAdapter(Activity activity)
    {
        super(activity);
    }

    @Override
    public int getCount()
    {
        // The list is empty before setBucketItems is called and after it is given null.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Bucket getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup parent)
    {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bucket_list_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position)
    {
        return new ViewHolder();
    }

    public void setBucketItems(ArrayList<Bucket> bucketList)
    {
        // Keeps the caller's list itself, so later changes to that list appear after the next
        // notify.
        mData = bucketList;
        notifyDataSetChanged();
    }

    private class ViewHolder extends VH
    {
        public TextView text;

        @Override
        public void setupViewItem(View v, int position)
        {
            text = (TextView) v;
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            // Reads the name through getItem(position); the obj argument is not used.
            text.setText(getItem(position).name);
        }
    }
}
