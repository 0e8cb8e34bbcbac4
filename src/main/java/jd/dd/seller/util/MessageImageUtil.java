/*
 * Picks the source for a chat message image. A local thumbnail file comes first, then the local
 * source file, and the remote URL only when neither exists. Remote loads and most local ones go
 * through the ImageLoader singleton. Remote loads show a progress bar that a listener hides once
 * the bitmap arrives, and that listener may also hide a size label and refresh a list adapter.
 * Since those calls pass through ImageLoader's web flag, turning web loading off stops even local
 * files from being decoded there, and the placeholder resource is set instead.
 */
package jd.dd.seller.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.request.target.Target;

import jd.dd.seller.App;
import jd.dd.seller.R;
import jd.dd.seller.util.cache.ListBitmapUtils;

public class MessageImageUtil {
    public static void showMsgImage(Context context, ImageView msgImage, ProgressBar progressBar,
                                    String url, String srcPath, String smallImagePath) {
        // Passes no adapter, so a finished network load triggers no list refresh.
        showMsgImage(context, null, msgImage, progressBar, url, srcPath, smallImagePath);
    }

    public static void showMsgImage(Context context, BaseAdapter adapter, ImageView msgImage, ProgressBar progressBar,
                                    String url, String srcPath, String smallImagePath) {
        // A null view makes the whole call a no-op, including the progress bar.
        if (msgImage != null) {
            // The thumbnail is checked before the full source file.
            if (FileUtils.isFileExist(smallImagePath)) {
                showLocalImage(context, msgImage, smallImagePath, ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);
            } else if (FileUtils.isFileExist(srcPath)) {
                showLocalImage(context, msgImage, srcPath, ListBitmapUtils.THUMBALNAIL_WIDTH, ListBitmapUtils.THUMBALNAIL_HIGHT);
            } else {
                // The adapter is passed so the list can redraw after a network load. bOriginal
                // defaults to true through the six-argument overload.
                showUrlImage(context, adapter, progressBar, msgImage, url, null);
            }
        }
    }

    public static void showPreViewImage(Context context, ImageView msgImage, ProgressBar progressBar,
                                        String url, String srcPath, String smallImagePath) {
        // Unlike showMsgImage, this has no null checks, so progressBar and msgImage must be
        // non-null whenever a local file exists.
        if (FileUtils.isFileExist(smallImagePath)) {
            progressBar.setVisibility(View.GONE);
            // Passes placeholder 0 and a null listener; the not-found drawable appears if decoding
            // fails.
            ImageLoader.getInstance().displayImage(msgImage, smallImagePath, 0, R.drawable.chatting_file_msg_jpg_notfound, null);
        } else if (FileUtils.isFileExist(srcPath)) {
            progressBar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(msgImage, srcPath, 0, R.drawable.chatting_file_msg_jpg_notfound, null);
        } else {
            // bOriginal is false here, so Glide sizes the bitmap to the preview view instead of
            // the source dimensions.
            showUrlImage(context, null, progressBar, msgImage, url, null, false);
        }
    }

    public static void showUrlImage(Context context, ProgressBar progressBar, ImageView msgImage, String displayPath,
                                    final TextView picSize) {
        showUrlImage(context, null, progressBar, msgImage, displayPath, picSize);
    }

    public static void showUrlImage(Context context, final BaseAdapter adapter, final ProgressBar progressBar,
                                    ImageView msgImage, String displayPath, final TextView picSize) {
        showUrlImage(context, adapter, progressBar, msgImage, displayPath, picSize, true);
    }

    public static void showUrlImage(Context context, final BaseAdapter adapter, final ProgressBar progressBar,
                                    ImageView msgImage, String displayPath, final TextView picSize, boolean bOriginal) {
        if (progressBar != null) {
            // The bar is made visible before the request starts, and the listener hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }

        OnImageLoadListener listener = new OnImageLoadListener() {
            @Override
            public void onImageLoad(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (picSize != null) {
                    picSize.setVisibility(View.GONE);
                }
                // A memory-cache hit means the row was just bound with its image. Refreshing then
                // would rebind the rows and hit the cache again, so only loads that did not come
                // from memory trigger notifyDataSetChanged.
                if (!isFromMemoryCache && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // The undownload drawable shows while loading, and the not-found drawable shows if the
        // load fails.
        ImageLoader.getInstance().
                displayImage(msgImage, displayPath, R.drawable.chatting_file_msg_jpg_undownload, R.drawable.chatting_file_msg_jpg_notfound, listener, bOriginal);
    }

    public static void showUrlImage(Context context, final ProgressBar progressBar, ImageView msgImage, String displayPath, int wt, int ht) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // This listener only hides the progress bar; there is no size label or adapter to update.
        OnImageLoadListener listener = new OnImageLoadListener() {
            @Override
            public void onImageLoad(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        // Goes through the five-argument overload, so the bitmap is decoded at full source size.
        ImageLoader.getInstance().
                displayImage(msgImage, displayPath, R.drawable.chatting_file_msg_jpg_undownload, R.drawable.chatting_file_msg_jpg_notfound, listener);
    }

    public static void showLocalImage(ImageView msgImage, String displayPath) {
        // A missing file leaves the view untouched.
        if (FileUtils.isFileExist(displayPath)) {
            // Decodes synchronously on the calling thread, bounded by the screen size. A null
            // result shows the not-found drawable instead.
            Bitmap bitmap = ListBitmapUtils.loadBitmapFromPath(displayPath, App.getInst().getScreenWidth(),
                    App.getInst().getScreenHeight());
            if (bitmap == null) {
                msgImage.setImageResource(R.drawable.chatting_file_msg_jpg_notfound);
            } else {
                msgImage.setImageBitmap(bitmap);
            }
        }
    }

    public static void showLocalImage(Context context, ImageView msgImage, String displayPath, int wt, int ht) {
        if (FileUtils.isFileExist(displayPath)) {
            // Glide loads the file path as a URL string with no placeholder and at full source
            // size, because the five-argument overload defaults bOriginal to true.
            ImageLoader.getInstance().
                    displayImage(msgImage, displayPath, 0, R.drawable.chatting_file_msg_jpg_notfound, null);
        }
    }
}
