/*
 * Shows chat message images in list rows and previews by choosing a source and handing it to
 * ImageLoader. A message uses its thumbnail file on disk first, then the full local file, and only
 * then the remote URL. While a URL loads, an optional progress bar is shown; the load callback
 * hides it and may also hide a size label and refresh the list adapter. A bounds-only bitmap probe
 * and a thumbnail prefetch that broadcasts completion are also offered.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.util.cache.ListBitmapUtils;

public class MessageImageUtil {
    public static void showMsgImage(Context context, ImageView imageView, final ProgressBar progressBar, String url, String localPath, String thumbnailPath) {
        MessageImageUtil.showMsgImage(context, null, imageView, progressBar, url, localPath, thumbnailPath);
    }

    /**
     * A null imageView returns at once. Both local files are drawn with the thumbnail size
     * constants. When neither file exists, the image is loaded from the URL with no size label.
     */
    public static void showMsgImage(Context context, BaseAdapter adapter, ImageView imageView, final ProgressBar progressBar, String url, String localPath, String thumbnailPath) {
        if (imageView == null) {
            return;
        }
        if (FileUtils.isFileExist(thumbnailPath)) {
            MessageImageUtil.showLocalImage(context, imageView, thumbnailPath, ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);
        } else if (FileUtils.isFileExist(localPath)) {
            MessageImageUtil.showLocalImage(context, imageView, localPath, ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);
        } else {
            MessageImageUtil.showUrlImage(context, adapter, progressBar, imageView, url, null);
        }
    }

    public static void showPreViewImage(Context context, ImageView imageView, final ProgressBar progressBar, String url, String localPath, String thumbnailPath) {
        // Goes straight to the URL loader with isOriginal false, with no adapter and no size
        // label.
        MessageImageUtil.showUrlImage(context, null, progressBar, imageView, url, null, false);
    }

    public static void showUrlImage(Context context, final ProgressBar progressBar, ImageView imageView, String url, final TextView picSize) {
        // The shorter showUrlImage overloads fill in a null adapter and then isOriginal true
        // before reaching the full form.
        MessageImageUtil.showUrlImage(context, null, progressBar, imageView, url, picSize);
    }

    public static void showUrlImage(Context context, final BaseAdapter adapter, final ProgressBar progressBar, ImageView imageView, String url,
                                    final TextView picSize) {
        MessageImageUtil.showUrlImage(context, adapter, progressBar, imageView, url, picSize, true);
    }

    public static void showUrlImage(Context context, final BaseAdapter adapter, final ProgressBar progressBar, ImageView imageView, String url,
                                    final TextView picSize, boolean isOriginal) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(imageView, url, R.drawable.chatting_file_msg_jpg_undownload, R.drawable.chatting_file_msg_jpg_notfound, new OnImageLoadListener() {
            @Override
            public void onImageLoad(Bitmap resource, String url, Target<Bitmap> target, boolean isFromCache, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (picSize != null) {
                    picSize.setVisibility(View.GONE);
                }
                // Example: with picSize given and isFromCache false, the adapter is refreshed.
                // When the bitmap came from cache or no label was given, notifyDataSetChanged is
                // skipped.
                if (picSize != null && !isFromCache) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        }, isOriginal);

    }

    /**
     * Same progress handling as the fuller form, but with no size label, no adapter and no
     * isOriginal argument.
     */
    public static void showUrlImage(Context context, final ProgressBar progressBar, final ImageView imageView, String url, int width, int hight) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ImageLoader.getInstance().displayImage(imageView, url, R.drawable.chatting_file_msg_jpg_undownload, R.drawable.chatting_file_msg_jpg_notfound, new OnImageLoadListener() {

            @Override
            public void onImageLoad(Bitmap resource, String url, Target<Bitmap> target, boolean isFromCache, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

        });
    }

    public static void showLocalImage(final ImageView imageView, final String filePath) {
        if (FileUtils.isFileExist(filePath)) {
            // Decodes on the calling thread, with the screen width and height as size arguments. A
            // file that fails to decode shows the notfound drawable, while a missing file leaves
            // the view unchanged.
            Bitmap drawable = ListBitmapUtils.loadBitmapFromPath(filePath, App.getScreenWidth(), App.getScreenHeight());
            if (drawable == null) {
                imageView.setImageResource(R.drawable.chatting_file_msg_jpg_notfound);
            } else {
                imageView.setImageBitmap(drawable);
            }
        }
    }

    public static void showLocalImage(Context context, final ImageView imageView, final String filePath, int width, int hight) {
        if (FileUtils.isFileExist(filePath)) {
            // Passes 0 where the URL loads pass the undownload drawable.
            ImageLoader.getInstance().displayImage(imageView, filePath, 0, R.drawable.chatting_file_msg_jpg_notfound, null);
        }
    }

    public static BitmapFactory.Options getBitmapOption(String path) {
        BitmapFactory.Options opts = null;
        try {
            opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth, outHeight and
            // outMimeType and allocates no pixels. An undecodable file sets outWidth to -1 rather
            // than giving null; only a thrown exception gives null.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
        } catch (Exception e) {
            opts = null;
        }
        return opts;
    }

    public static void loadUrlImage(Context context, final ProgressBar progressBar, final TbChatMessages msg) {
        // Nothing is loaded or broadcast when the network is down or thumbnail_url is empty.
        if (NetUtils.isNetworkAvailable(context)) {
            if (!TextUtils.isEmpty(msg.thumbnail_url)) {
                ImageLoader.getInstance().loadUrlDrawable(context, msg.thumbnail_url, new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, and the progress bar
                        // stays as it is.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Uses the app context from AppConfig rather than the caller's. Returning
                        // false below lets Glide still deliver the bitmap to its target.
                        BCLocaLightweight.notifyDownloadTaskerFinished(AppConfig.getInst().mAppContext, msg.thumbnail_url, msg.msgid);
                        return false;
                    }
                });
            }

        }
    }
}
