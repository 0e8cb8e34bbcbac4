/*
 * Supplies ViewPager pages that each show one selected image in a zoomable PhotoView.
 * instantiateItem inflates a page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject matches pages by that identity, and destroyItem removes the same
 * view. The image list is kept as the reference passed in and is exposed through items().
 */
package jd.dd.seller.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;

import jd.dd.seller.R;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.album.Image;

import uk.co.senab.photoview.PhotoView;

public class ImageSelectViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	ArrayList<Image> mPaths;

	public ImageSelectViewPagerAdapter(Context context, ArrayList<Image> paths) {
		mPaths = paths;
		mContext = context;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With a null list, getCount returns 0, so the pager should not ask for pages; this guard
		// only returns null if it does.
		if (mPaths == null) {
			return null;
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_image_preview_content, null);
		container.addView(view);
		PhotoView imageView = (PhotoView) view
				.findViewById(R.id.layout_image_preview_image);
		ProgressBar pb = (ProgressBar) view
				.findViewById(R.id.layout_image_preview_pb);
		// The image loads straight from a local path, so the progress bar stays hidden.
		pb.setVisibility(View.GONE);
		Image state = mPaths.get(position);
		String path = state.path;
		// An empty path and a path to a missing file both show the not-found drawable instead of
		// trying to load.
		if (TextUtils.isEmpty(path)) {
			imageView.setImageResource(R.drawable.chatting_file_msg_jpg_notfound);
		} else {
			File file = new File(path);
			if (file.exists()) {
				ImageLoader.getInstance().displayImage(imageView, path);
			} else {
				imageView.setImageResource(R.drawable.chatting_file_msg_jpg_notfound);
			}
		}
		return view;
	}

	@Override
	public int getCount() {
		return mPaths == null ? 0 : mPaths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their own view, so identity comparison is enough.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	
	
	public ArrayList<Image> items() {
		return mPaths;
	}
}
