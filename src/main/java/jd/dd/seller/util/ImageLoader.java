/*
 * Wraps Glide in a singleton so callers can put an image from a URL, a file path or a resource id
 * into an ImageView, with variants for placeholder, error image, size override and listener. Every
 * URL overload first checks one shared flag. When that flag is off, no Glide request is made and
 * only the placeholder drawable or resource is shown. Any exception raised while building a
 * request is swallowed, so a failed call leaves the view as it was. The cache helpers find file
 * names through UrlImageViewHelper under the app's files directory, and both cleanup methods hand
 * off to it as well.
 */
package jd.dd.seller.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.dd.seller.util.imageloader.UrlImageViewHelper;

public class ImageLoader {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static ImageLoader mInstance = null;
    /**
     * A fixed pool of 10 threads. It is set to null once clearCacheAndExit shuts it down and is
     * never recreated.
     */
    private ExecutorService executorService;
    private Context mContext;
    /**
     * Starts as true. Only the overloads that take a URL or file path read it; the resource-id
     * overloads and loadUrlDrawable ignore it.
     */
    private boolean mIsCanLoadImgFromWeb = true;

    private ImageLoader() {
        executorService = Executors.newFixedThreadPool(10);
    }

    public static ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    public void enableLoadFromWeb(boolean b) {
        mIsCanLoadImgFromWeb = b;
    }

    public void displayImage(ImageView imageView, String url, Drawable drawable) {

        Context context = imageView.getContext();
        if (mIsCanLoadImgFromWeb) {
            try {
                // Glide.with can throw for an activity that has already been destroyed. The empty
                // catch drops that and any other exception, leaving the view unchanged.
                Glide.with(context).load(url).placeholder(drawable).into(imageView);
            } catch (Exception e) {
            }
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    public void displayImage(ImageView imageView, String url, int drawId) {

        Context context = imageView.getContext();
        if (mIsCanLoadImgFromWeb) {
            try {
                // dontAnimate shows the image without Glide's default fade-in, unlike the
                // Drawable-placeholder overload above.
                Glide.with(context).load(url).placeholder(drawId).dontAnimate().into(imageView);
            } catch (Exception e) {
            }
        } else {
            imageView.setImageResource(drawId);
        }
    }

    /**
     * Uses Glide's default sizing to the view, with no placeholder and no listener.
     */
    public void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, false);
    }

    public void displayImage(ImageView imageView, String url, int w, int h, int drawId) {
        if (mIsCanLoadImgFromWeb) {
            try {
                // override(w, h) decodes at the given pixel size instead of measuring the view.
                Glide.with(imageView.getContext()).load(url).placeholder(drawId).override(w, h).into(imageView);
            } catch (Exception e) {
            }
        } else {
            imageView.setImageResource(drawId);
        }
    }


    public void displayImage(ImageView imageView, String url, boolean bOriginal) {
        displayImage(imageView, url, bOriginal, null);
    }

    /**
     * There is no else branch, so with web loading off this overload leaves the view untouched
     * rather than showing a placeholder.
     */
    public void displayImage(ImageView imageView, String url, boolean bOriginal, RequestListener<String, GlideDrawable> listener) {
        Context context = imageView.getContext();
        if (mIsCanLoadImgFromWeb) {
            try {
                if (bOriginal) {
                    Glide.with(context)
                            .load(url).listener(listener)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .into(imageView);
                } else {
                    Glide.with(context)
                            .load(url).listener(listener)
                            .into(imageView);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 加载Bitmap
     */
    public void displayImage(ImageView imageView, String url, int drawId, RequestListener<String, Bitmap> listener) {

        Context context = imageView.getContext();
        if (mIsCanLoadImgFromWeb) {
            try {
                Glide.with(context).load(url).asBitmap().placeholder(drawId).listener(listener).into(imageView);
            } catch (Exception e) {
            }
        } else {
            imageView.setImageResource(drawId);
        }
    }

    /**
     * 加载Bitmap，使用原始尺寸
     */
    public void displayImage(ImageView imageView, String url, int pkd, int ekd, RequestListener<String, Bitmap> listener) {
        // Defaults bOriginal to true, so the bitmap is decoded at full source size.
        displayImage(imageView, url, pkd, ekd, listener, true);
    }

    /**
     * 加载Bitmap
     */
    public void displayImage(ImageView imageView, String url, int pkd, int ekd, RequestListener<String, Bitmap> listener, boolean bOriginal) {

        Context context = imageView.getContext();
        if (mIsCanLoadImgFromWeb) {
            if (bOriginal) {
                try {
                    // placeholder(pkd) shows while the request runs, and error(ekd) replaces it if
                    // the load fails.
                    Glide.with(context).load(url)
                            .asBitmap()
                            .error(ekd)
                            .placeholder(pkd)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .listener(listener).into(imageView);
                } catch (Exception e) {
                }
            } else {
                try {
                    Glide.with(context).load(url)
                            .asBitmap()
                            .error(ekd)
                            .placeholder(pkd)
                            .listener(listener).into(imageView);
                } catch (Exception e) {
                }
            }
        } else {
            // With web loading off this shows the placeholder pkd, not the error image ekd.
            imageView.setImageResource(pkd);
        }
    }

    public void displayImage(ImageView imageView, int res) {
        displayImage(imageView, res, false);
    }

    public void displayImage(ImageView imageView, int res, boolean bOriginal) {
        displayImage(imageView, res, bOriginal, null);
    }

    /**
     * Resource loads do not check the web flag, so they always go through Glide.
     */
    public void displayImage(ImageView imageView, int res, boolean bOriginal, RequestListener<Integer, GlideDrawable> listener) {
        try {
            DrawableTypeRequest<Integer> drawableTypeRequest = Glide
                    .with(imageView.getContext())
                    .load(res);
            drawableTypeRequest.listener(listener);
            if (bOriginal) {
                drawableTypeRequest.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView);
            } else {
                drawableTypeRequest.into(imageView);
            }
        } catch (Exception e) {
        }
    }

    public void loadUrlDrawable(Context context, String url, RequestListener<String, Bitmap> listener) {
        try {
            // preload fetches and decodes into Glide's cache without any view. The result reaches
            // the caller only through the listener.
            Glide.with(context).load(url).asBitmap().listener(listener).preload();
        } catch (Exception e) {
        }
    }

    /**
     * 判断图片是否缓存
     */
    public boolean isCachedFileExists(Context context, String url) {
        boolean exists = false;
        // A null or empty url returns false without touching the disk.
        if (TextUtils.isEmpty(url)) return exists;
        // Checks only whether the file named by UrlImageViewHelper exists under getFilesDir; it
        // does not consult Glide's own cache.
        File file = new File(context.getFilesDir() + "/" + UrlImageViewHelper.getFilenameForUrl(url));
        if (file.exists())
            exists = true;
        return exists;
    }

    /**
     * 获取图片流
     */
    public InputStream getImageInputStream(Context context, String url) {
        FileInputStream fs = null;
        try {
            // Returns null when the file is absent. On success the caller owns the stream and must
            // close it.
            fs = context.openFileInput(UrlImageViewHelper.getFilenameForUrl(url));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fs;
    }

    /**
     * 获取图片文件大小
     */
    public long getImageSize(Context context, String url) {
        // Stays -1 when the file cannot be opened or read.
        long size = -1;
        InputStream inputStream = null;
        try {
            // The stream opened here is closed once its size has been read.
            inputStream = getImageInputStream(context, url);
            if (inputStream != null)
                size = inputStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return size;
    }

    public void cleanup(Context context) {
        UrlImageViewHelper.cleanup(context, 0);
    }

    /**
     * 清除缓存数据，退出 线程池
     */
    public void clearCacheAndExit(Context context, boolean bShutdown) {
        UrlImageViewHelper.cleanup(context, 0);
        // Shuts the pool down only once. Nulling the field makes later calls skip this block,
        // while the cache cleanup above still runs every time.
        if (bShutdown && executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }
}
