/*
 * Shows a grid of album images limited to one bucket, with each cell showing its image and checked
 * state. setImages stores the full list. A Filter then copies either all images (bucket id 0) or
 * those of the current bucket into mFilteredData, which getCount and getItem read. Selection lives
 * on the Image objects, so getSelectedImages and unselectAll scan the full list rather than the
 * filtered one.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.ImageView;

import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.album.Image;

public class PictureGalleryGridAdapter extends VHAdapter {
    private ArrayList<Image> mOriginalData;
    private ArrayList<Image> mFilteredData;
    private ArrayList<Image> mSelectedData;
    /**
     * Bucket last chosen through filteByBucketId; its default of 0 means setImages shows every
     * image until a bucket is picked.
     */
    private long mBucketId;

    private ImageLoader mImageLoader;

    public PictureGalleryGridAdapter(Activity c) {
        super(c);
        mSelectedData = new ArrayList<Image>();
        mImageLoader = ImageLoader.getInstance();
    }

    public void setImages(ArrayList<Image> images) {
        // Stores the caller's list itself; filtering then runs asynchronously with the current
        // bucket, and the grid redraws again once results are published.
        mOriginalData = images;
        notifyDataSetChanged();
        mFilter.filter(String.valueOf(mBucketId));
    }

    public ArrayList<Image> getImages() {
        return mOriginalData;
    }

    @Override
    public int getCount() {
        // Zero until the first filter result arrives.
        return mFilteredData != null ? mFilteredData.size() : 0;
    }

    @Override
    public Image getItem(int position) {
        return mFilteredData.get(position);
    }

    private Filter mFilter = new Filter() {

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            if (results != null && results.values != null) {
                // Results replace the shown list wholesale; the grid is redrawn even when there
                // are none.
                mFilteredData = (ArrayList<Image>) results.values;
            }
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint is always a bucket id written with String.valueOf, so it parses back
            // as a long.
            long bucketId = Long.parseLong(constraint.toString());
            ArrayList<Image> filteredData = new ArrayList<Image>();
            if (bucketId == 0) {// no filter
                filteredData.addAll(mOriginalData);
            } else {
                for (Image image : mOriginalData) {
                    if (image.bucketId == bucketId) {
                        filteredData.add(image);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredData;
            results.count = filteredData.size();
            return results;
        }
    };


    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.layout_picture_gallery_grid_item,
                viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    private class ViewHolder extends VH {
        private View overlay;
        private ImageView image;

        @Override
        public void setupViewItem(View v, int position) {
            overlay = v;
            image = (ImageView) v.findViewById(R.id.image);
        }

        @Override
        public void fillViewItem(Object obj, int position) {
            // Reads the image from the filtered list by position rather than using obj.
            Image item = getItem(position);
            mImageLoader.displayImage(image, item.path, R.drawable.default_product_thumbnail);
            ((Checkable) overlay).setChecked(item.isChecked());
        }
    }

    public void filteByBucketId(long bucketId) {
        mBucketId = bucketId;
        mFilter.filter(String.valueOf(bucketId));
    }

    /**
     * Reuses one list, cleared on each call, so a list returned earlier changes on the next call;
     * images are gathered from the full list in its order.
     */
    public ArrayList<Image> getSelectedImages() {
        mSelectedData.clear();
        if(mOriginalData != null) {
            for (Image image : mOriginalData) {
                if (image.isChecked()) {
                    mSelectedData.add(image);
                }
            }
        }

        return mSelectedData;
    }

    /**
     * Clears the flags without redrawing.
     */
    public void unselectAll() {
        for (Image image : mOriginalData) {
            image.setChecked(false);
        }
    }

}
