/*
 * Shows a grid of album images that can be narrowed to one bucket. setImages stores the full list
 * and runs the filter with the remembered bucket id. The filter builds the visible list off the UI
 * thread and publishes it into mFilteredData, which is all that getCount and getItem read. The
 * checked state lives on each Image, so a selection spans all buckets and is read back from the
 * full list.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.ImageView;

import java.util.ArrayList;

import jd.dd.waiter.R;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.album.Image;

public class PictureGalleryGridAdapter extends VHAdapter {

    private Filter mFilter = new Filter() {
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.values != null) {
                mFilteredData = (ArrayList<Image>) results.values;
            }
            notifyDataSetChanged();
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint is the bucket id as text: 0 keeps every image, and any other value
            // keeps only images with that bucketId. This reads mOriginalData, so setImages must
            // run before any filtering.
            final long bucketId = Long.parseLong(constraint.toString());
            final ArrayList<Image> filteredData = new ArrayList<Image>();
            if (bucketId == 0) {
                filteredData.addAll(mOriginalData);
            } else {
                for (Image image : mOriginalData) if (image.bucketId == bucketId) filteredData.add(image);
            }
            FilterResults results = new FilterResults();
            results.values = filteredData;
            results.count = filteredData.size();
            return results;
        }
    };
    /**
     * Stored by filteByBucketId so that a later setImages applies the same bucket again; it is 0
     * until set.
     */
    private long mBucketId;
    private ArrayList<Image> mOriginalData;
    private ArrayList<Image> mFilteredData;
    private ArrayList<Image> mSelectedData = new ArrayList<Image>();
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    public PictureGalleryGridAdapter(Activity context) {
        super(context);
    }

    public void setImages(ArrayList<Image> filteredData) {
        // Keeps the caller's list reference as the full data; the grid shows the new images only
        // once the filter publishes.
        mOriginalData = filteredData;
        notifyDataSetChanged();
        mFilter.filter(String.valueOf(mBucketId));
    }

    public ArrayList<Image> getImages() {
        return mOriginalData;
    }

    @Override
    public int getCount() {
        // Zero until the first filter result is published.
        return mFilteredData != null ? mFilteredData.size() : 0;
    }

    @Override
    public Image getItem(int position) {
        return mFilteredData.get(position);
    }

    @Override
    protected View createItemView(int position, ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_picture_gallery_grid_item, viewGroup, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new ViewHolder();
    }

    private class ViewHolder extends VH {

        private ImageView image;
        private View overlay;

        @Override
        public void setupViewItem(View v, int position) {
            // The item root is cast to Checkable in fillViewItem so that it shows the image's
            // checked flag.
            overlay = v;
            image = (ImageView) v.findViewById(R.id.image);
        }

        @Override
        public void fillViewItem(Object data, int position) {
            // The image is read from the filtered list by position rather than taken from data.
            Image image = PictureGalleryGridAdapter.this.getItem(position);
            mImageLoader.displayImage(this.image, image.path, R.drawable.default_product_thumbnail);
            ((Checkable) overlay).setChecked(image.isChecked());
        }
    }

    public void filteByBucketId(long bucketId) {
        mBucketId = bucketId;
        mFilter.filter(String.valueOf(bucketId));
    }

    /**
     * Rebuilds and returns the same reused list on every call, scanning all images rather than
     * only the current bucket. A later call therefore overwrites a list the caller is still
     * holding.
     */
    public ArrayList<Image> getSelectedImages() {
        mSelectedData.clear();
        if (mOriginalData != null) {
            for (Image image :
                    mOriginalData) {
                if (image.isChecked()) {
                    mSelectedData.add(image);
                }
            }
        }

        return mSelectedData;
    }

    /**
     * Clears the flag on every image in every bucket; setImages must have run first.
     */
    public void unselectAll() {
        for (Image image :
                mOriginalData) {
            image.setChecked(false);
        }
    }
}
