/*
 * Backs a ViewPager that previews album images from local paths. Each page inflates the
 * image-preview layout, adds it to the container, hides its progress bar and loads the image into
 * a PhotoView. When the path is empty or no file exists there, the page shows a not-found
 * drawable. The page view itself is the key object, which isViewFromObject and destroyItem rely
 * on.
 */
package jd.dd.waiter.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;

import jd.dd.waiter.R;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.album.Image;

import uk.co.senab.photoview.PhotoView;

public class ImageSelectViewPagerAdapter extends PagerAdapter
{
    private Context mContext;
    ArrayList<Image> mPaths;

    public ImageSelectViewPagerAdapter(Context context, ArrayList<Image> paths)
    {
        mPaths = paths;
        mContext = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View ret = null;
        // A null list makes getCount return 0.
        if (mPaths != null)
        {

            ret = LayoutInflater.from(mContext).inflate(R.layout.layout_image_preview_content, null);
            // Adds the page to the container before returning it, as PagerAdapter expects of
            // instantiateItem.
            container.addView(ret);
            PhotoView imageView = (PhotoView) ret.findViewById(R.id.layout_image_preview_image);
            ProgressBar bar = (ProgressBar) ret.findViewById(R.id.layout_image_preview_pb);
            // The progress bar is hidden at once because the loading is handed to ImageLoader
            // without tracking progress here.
            bar.setVisibility(View.GONE);
            Image imageInfo = mPaths.get(position);
            String path = imageInfo.path;
            // An empty or null path shows the not-found image instead of trying to load it.
            if (TextUtils.isEmpty(path))
            {
                imageView.setImageResource(R.drawable.chatting_file_msg_jpg_notfound);
            }
            else
            {
                File file = new File(path);
                // The file is checked on disk first; a missing file shows the same not-found
                // image.
                if (file.exists())
                {
                    ImageLoader.getInstance().displayImage(imageView, path);
                }
                else
                {
                    imageView.setImageResource(R.drawable.chatting_file_msg_jpg_notfound);
                }
            }
        }

        return ret;
    }

    @Override
    public int getCount()
    {
        return mPaths == null ? 0 : mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the same view that instantiateItem added.
        container.removeView((View)object);
    }

    public ArrayList<Image> items()
    {
        // Returns the list the adapter holds, not a copy.
        return mPaths;
    }
}
