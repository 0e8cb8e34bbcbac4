/*
 * Pages through image previews in a ViewPager. Each page is inflated, added to the container and
 * returned as its own key, then removed when the pager drops it. Images load through
 * MessageImageUtil at a reduced size unless they are GIFs or flagged as originals, and showOrginal
 * reloads the current page at full size. A tap closes the hosting Activity. A long press opens a
 * dialog whose first entry saves the message's image to the image folder and reports the outcome
 * on the UI thread.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.uploadbitmap.TBitmapUploader;
import jd.dd.waiter.ui.ActivityImagePreview;
import jd.dd.waiter.ui.temp.ListDialog;
import jd.dd.waiter.util.FileType;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.MediaScanner;
import jd.dd.waiter.util.MessageImageUtil;
import jd.dd.waiter.util.OnImageLoadListener;
import jd.dd.waiter.util.cache.ListBitmapUtils;
import jd.dd.waiter.util.jss.StringUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Held as given, not copied, so items() and the caller share this list.
     */
    ArrayList<ActivityImagePreview.ImageInfo> mImageInfos;
    private Context mContext;
    /**
     * Page the pager last made primary; showOrginal reads it, so it must have been set before that
     * call.
     */
    private View mCurrentView;
    private TextView mOriginalText;

    public ViewPagerAdapter(Context mContext, ArrayList<ActivityImagePreview.ImageInfo> imageInfos, TextView orginaltext) {
        this.mImageInfos = imageInfos;
        this.mContext = mContext;
        mOriginalText = orginaltext;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View tempView = null;
        if (mImageInfos != null) {
            // Inflated with no parent and added by hand, since instantiateItem must put the page
            // into the container itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_image_preview_content, null);
            container.addView(view);
            final PhotoView imageView = (PhotoView) view.findViewById(R.id.layout_image_preview_image);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.layout_image_preview_pb);
            final ActivityImagePreview.ImageInfo info = mImageInfos.get(position);

            // Reduced-size URL built from the list thumbnail width and height.
            String tmpUrl = TBitmapUploader.splitUrl(info.getUrl(), ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);

            // GIFs and images whose getOriginal() is 1 load from the plain URL with no progress
            // bar; everything else loads the reduced URL with the progress bar.
            if (StringUtils.isGif(info.getUrl()) || 1 == info.getOriginal()) {
                MessageImageUtil.showPreViewImage(mContext, imageView, null, info.getUrl(), info.getLocalPath(), info.getThumbnailPath());
            } else {
                MessageImageUtil.showPreViewImage(mContext, imageView, progressBar, tmpUrl, info.getLocalPath(), info.getThumbnailPath());
            }
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showListDialog(info.getMsgId());
                    // Returning false leaves the long click unconsumed.
                    return false;
                }
            });
            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                // Any tap on the photo closes the screen; the cast assumes the adapter was built
                // with an Activity.
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((Activity) mContext).finish();
                }
            });
            tempView = view;
        }
        // Null only when there is no image list, in which case getCount is 0 and no page is
        // requested.
        return tempView;
    }

    @Override
    public int getCount() {
        return mImageInfos == null ? 0 : mImageInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so the match is by
        // identity.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only records the view; no loading happens here.
        View tmpView = (View) object;
        if (tmpView != mCurrentView) {
            mCurrentView = (View) object;
        }
    }

    /**
     * Loads the full URL of the image at position into the views of mCurrentView, so position
     * should be the current page's index. If no primary page exists yet, mCurrentView is null and
     * this throws.
     */
    public void showOrginal(int position) {
        PhotoView imageView = (PhotoView) mCurrentView.findViewById(R.id.layout_image_preview_image);
        ProgressBar progressBar = (ProgressBar) mCurrentView.findViewById(R.id.layout_image_preview_pb);
        MessageImageUtil.showUrlImage(mContext, progressBar, imageView, mImageInfos.get(position).getUrl(), null);
    }

    private void showListDialog(final String msgid) {
        String[] strs = mContext.getResources().getStringArray(R.array.list_dialog_picetur);
        // The dialog is full width and a fraction of the screen high: a 1920-pixel screen gives
        // 1920 / 2.7 = 711 after truncation.
        int hight = (int) (App.getScreenHeight() / 2.7);
        ListDialog pop = new ListDialog(mContext, ViewGroup.LayoutParams.MATCH_PARENT,
                hight, new ListDialog.ListItemClick() {

            @Override
            public void onItemClick(int poisition) {
                // The message is fetched from the database for the current uid on every click,
                // whatever item was picked.
                TbChatMessages msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().getUid(),msgid);
                switch (poisition) {
                    // Only the first entry does anything, and the save runs only when the message
                    // is found.
                    case 0:
                        if (msg != null) {
                            String path = null;
                            String url = msg.url;
                            // Without a local file, the full URL is used if the image loader has
                            // it cached; otherwise the reduced thumbnail URL is used.
                            if (TextUtils.isEmpty(msg.localFilePath)) {
                                url = msg.url;
                                if (!ImageLoader.getInstance().isCachedFileExists(mContext, url)) {
                                    url = TBitmapUploader.splitUrl(url, ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);
                                }
                            } else {
                                path = msg.localFilePath;
                            }
                            SaveToLocal(url, path, new SaveBitmapListener() {
                                // onFinish is called from the image loader's callback. Posting
                                // through runOnUiThread keeps the dialog and toast work on the
                                // main thread, whichever thread that is.
                                @Override
                                public void onFinish(final boolean result) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only ActivityImagePreview gets the progress dialog
                                            // in SaveToLocal, so only it needs it dismissed; other
                                            // contexts get a toast.
                                            if (mContext instanceof ActivityImagePreview) {
                                                ((ActivityImagePreview) mContext).dismissRequestDialog();
                                                if (result) {
                                                    ((ActivityImagePreview) mContext).showMyMsg(true, "保存成功");
                                                } else {
                                                    ((ActivityImagePreview) mContext).showMyMsg(false, "图片保存失败，请重新尝试");
                                                }
                                            } else {
                                                if (result) {
                                                    Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(mContext, "图片保存失败，请重新尝试", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        break;
                    default:
                        break;
                }
            }
        });
        // The titles from the string array become the dialog rows in the same order, so a row
        // index matches the switch cases above.
        ArrayList<Object> datas = new ArrayList<Object>();
        for (String str : strs) {
            datas.add(str);
        }
        pop.setTitleText("图片");
        pop.setListData(datas);
        pop.setCancleVisibility(true);
        pop.show();
    }

    private void SaveToLocal(final String url, String path, final SaveBitmapListener listener) {
        // Paired with dismissRequestDialog in the save callback.
        if (mContext instanceof ActivityImagePreview) {
            ((ActivityImagePreview) mContext).showRequestDialog();
        }
        ImageLoader.getInstance().loadUrlDrawable(mContext, url, new OnImageLoadListener() {
            @Override
            public void onImageLoad(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // A failed load reports false without writing anything.
                if (resource == null) {
                    if (listener != null) {
                        listener.onFinish(false);
                    }
                } else {
                    // The file name comes from the URL, so saving the same image again deletes and
                    // rewrites the same file.
                    String newPath = FileUtils.getImageSaveDir() + "/" + FileUtils.getFileName(url) + ".jpg";
                    File f = new File(newPath);
                    if (f.exists()) {
                        f.delete();
                    }
                    boolean saved = true;
                    try {
                        FileOutputStream out = new FileOutputStream(f);
                        // PNG is lossless, so the quality of 90 is ignored.
                        resource.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                        out.close();

                        // Scanning after the stream is closed lets the media store pick up the
                        // finished file.
                        MediaScanner mscanner = new MediaScanner(mContext);
                        String mimeType = FileType.getMimeType(newPath);
                        mscanner.scanFile(newPath, mimeType);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        saved = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        saved = false;
                    }
                    // Reported as failure when writing threw an exception.
                    if (listener != null) {
                        listener.onFinish(saved);
                    }

                }
            }
        });
    }

    /**
     * Null for a missing or empty list; a position outside a non-empty list still throws.
     */
    public ActivityImagePreview.ImageInfo item(int position) {
        ActivityImagePreview.ImageInfo imageInfo = null;
        if (mImageInfos != null && mImageInfos.size() != 0) {
            imageInfo = mImageInfos.get(position);
        }
        return imageInfo;
    }

    public ArrayList<ActivityImagePreview.ImageInfo> items() {
        return mImageInfos;
    }

    /**
     * Receives whether the image was loaded and written.
     */
    private interface SaveBitmapListener {
        void onFinish(boolean result);
    }
}
