/*
 * Shows a swipeable full-screen preview of chat images, one page per ImageInfo. Each page is
 * inflated when the pager asks for it and loads either a thumbnail-sized URL or the full image.
 * setPrimaryItem records the page on screen, and showOrginal later reloads that page at full size.
 * A list dialog can save a chat message's image: SaveToLocal loads the bitmap, writes it to the
 * image save directory, registers it with the media scanner and reports success or failure back on
 * the UI thread. Tapping a page closes the hosting activity.
 */
package jd.dd.seller.ui.adapter;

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

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbChatMessages;
import jd.dd.seller.http.uploadbitmap.TBitmapUploader;
import jd.dd.seller.ui.ActivityImagePreview;
import jd.dd.seller.ui.ActivityImagePreview.ImageInfo;
import jd.dd.seller.ui.temp.ListDialog;
import jd.dd.seller.util.FileType;
import jd.dd.seller.util.FileUtils;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.MediaScanner;
import jd.dd.seller.util.MessageImageUtil;
import jd.dd.seller.util.OnImageLoadListener;
import jd.dd.seller.util.cache.ListBitmapUtils;
import jd.dd.seller.util.jss.StringUtils;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewPagerAdapter extends PagerAdapter {
    /**
     * Backing list shared with the caller; a null list makes getCount return 0, so the pager never
     * asks for pages.
     */
    ArrayList<ImageInfo> mImageInfos;
    private Context mContext;
    private TextView mOriginalText;
    /**
     * Page the pager last reported as primary; stays null until setPrimaryItem runs, and
     * showOrginal needs it set.
     */
    private View mCurrentView;

    public ViewPagerAdapter(Context context, ArrayList<ImageInfo> infos, TextView originaltext) {
        mImageInfos = infos;
        mContext = context;
        mOriginalText = originaltext;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (mImageInfos != null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_image_preview_content, null);
            container.addView(view);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.layout_image_preview_image);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.layout_image_preview_pb);
            ImageInfo info = mImageInfos.get(position);
            // Thumbnail-sized variant of the image URL, used unless the full image is required.
            String tmpUrl = TBitmapUploader.splitUrl(info.getUrl(), ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);
            // GIFs and originals load the full url without progress; others load a thumbnail
            if (StringUtils.isGif(info.getUrl()) || 1 == info.getOriginal()) {
                // The progress bar is passed as null here, so full-size loads show no progress.
                MessageImageUtil.showPreViewImage(mContext, imageView, null, info.getUrl(), info.getLocalPath(), info.getThumbnailPath());
            } else {
                MessageImageUtil.showPreViewImage(mContext, imageView, progressBar, tmpUrl, info.getLocalPath(), info.getThumbnailPath());
            }

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    ((Activity) mContext).finish();
                }
            });
        }
        return view;
    }

    @Override
    public int getCount() {
        return mImageInfos == null ? 0 : mImageInfos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the page now shown; mCurrentView follows it so later actions
        // reach the visible page.
        View tmpView = (View) object;
        if (tmpView != mCurrentView) {
            mCurrentView = (View) object;
        }
    }

    public void showOrginal(int index) {
        // Works on the view in mCurrentView, so index should be the position of the page currently
        // shown or the wrong image lands on screen.
        PhotoView view = (PhotoView) mCurrentView.findViewById(R.id.layout_image_preview_image);
        ProgressBar progressBar = (ProgressBar) mCurrentView.findViewById(R.id.layout_image_preview_pb);

        // Loads the plain URL rather than the thumbnail variant, replacing whatever
        // instantiateItem showed.
        MessageImageUtil.showUrlImage(mContext, progressBar, view, mImageInfos.get(index).getUrl(), null);
    }

    private void showListDialog(final String msgid) {
        String[] strs = mContext.getResources().getStringArray(R.array.list_dialog_picetur);
        // The dialog is about 37% of screen height; for a 1920 px screen, 1920 / 2.7 gives 711.
        int hight = (int) (App.getInst().getScreenHeight() / 2.7);
        ListDialog dialog = new ListDialog(mContext, -1, hight, new ListDialog.ListItemClick() {
            @Override
            public void onItemClick(int poisition) {
                // Looks the message up by id under the signed-in user's pin, so only that user's
                // stored messages are found.
                TbChatMessages msg = DbHelper.getChatMessageByMsgId(AppConfig.getInst().mMy.pin, msgid);
                switch (poisition) {
                    // Only the entry at position 1 saves the image; every other entry does
                    // nothing.
                    case 1:
                        if (null != msg) {
                            String url = null, path = null;
                            // A locally stored file path takes precedence. Otherwise the URL is
                            // pulled from the message HTML and swapped for the thumbnail-sized URL
                            // when no cached copy of the full image exists.
                            if (!TextUtils.isEmpty(msg.localFilePath)) {
                                path = msg.localFilePath;
                            } else {
                                url = StringUtils.getUrlFromHtml(mContext, msg.msgtext);
                                if (!ImageLoader.getInstance().isCachedFileExists(mContext, url)) {
                                    url = TBitmapUploader.splitUrl(url, ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);
                                }
                            }
                            SaveToLocal(url, path, new SaveBitmapListener() {
                                @Override
                                public void onFinish(final boolean result) {
                                    final boolean result_final = result;
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // In the preview activity, the request dialog opened
                                            // by SaveToLocal is dismissed and the result shown
                                            // there; any other context gets a toast instead.
                                            if (mContext instanceof ActivityImagePreview) {
                                                ((ActivityImagePreview) mContext).dismissRequestDialog();
                                                if (result_final) {
                                                    ((ActivityImagePreview) mContext).showMyMsg(true, "保存成功");
                                                } else {
                                                    ((ActivityImagePreview) mContext).showMyMsg(false, "图片保存失败，请重新尝试");
                                                }
                                            } else {
                                                if (result_final) {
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
                }

            }
        });
        // The dialog takes a list of Object, so the string-array entries are copied in one by one.
        ArrayList<Object> items = new ArrayList<Object>();
        for (String str : strs) {
            items.add(str);
        }
        dialog.setTitleText("图片");
        dialog.setListData(items);
        dialog.setCancleVisibility(true);
        dialog.show();
    }

    private interface SaveBitmapListener {
        void onFinish(boolean result);
    }


    /**
     * Opens the request dialog first when hosted by ActivityImagePreview; the caller's listener is
     * expected to dismiss it. The bitmap is loaded by URL only.
     */
    private void SaveToLocal(final String url, final String path, final SaveBitmapListener listener) {
        if (mContext instanceof ActivityImagePreview) {
            ((ActivityImagePreview) mContext).showRequestDialog();
        }
        ImageLoader.getInstance().loadUrlDrawable(mContext, url,
                new OnImageLoadListener() {

                    @Override
                    public void onImageLoad(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // A failed load reports false without touching the file system.
                        if (resource == null) {
                            if (listener != null) {
                                listener.onFinish(false);
                            }
                        } else {
                            // The file name comes from the URL, so saving the same URL again
                            // reuses the same path; any old file there is deleted first so it is
                            // overwritten.
                            String newPath = FileUtils.getImageSaveDir() + "/" + FileUtils.getFileName(url) + ".jpg";
                            File f = new File(newPath);
                            if (f.exists()) {
                                f.delete();
                            }
                            boolean saved = true;
                            try {
                                FileOutputStream out = new FileOutputStream(f);
                                resource.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.flush();
                                out.close();
                                // After the file is written, the media scanner is told about it
                                // with the MIME type derived from the path, so other apps can find
                                // the image.
                                MediaScanner mscanner = new MediaScanner(mContext);
                                String t = FileType.getMimeType(newPath);
                                mscanner.scanFile(newPath, t);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                saved = false;
                            } catch (IOException e) {
                                e.printStackTrace();
                                saved = false;
                            }
                            if (listener != null) {
                                listener.onFinish(saved);
                            }
                        }
                    }
                });
    }

    public ImageInfo item(int index) {
        // Returns null for a null or empty list; otherwise index must be within range or get
        // throws.
        if (mImageInfos != null && 0 != mImageInfos.size()) {
            return mImageInfos.get(index);
        } else {
            return null;
        }
    }

    public ArrayList<ImageInfo> items() {
        // Returns the adapter's own list, not a copy, so changes to it need notifyDataSetChanged
        // to reach the pager.
        return mImageInfos;
    }
}
