/*
 * Wraps Glide to show remote or resource images in ImageView instances, and reads image files that
 * UrlImageViewHelper names in app storage. A single lazily created instance holds a flag set by
 * enableLoadFromWeb; while it is false, most URL overloads skip Glide and just show the default
 * drawable or resource. Most Glide calls sit in try blocks that drop any exception, so a failed
 * request leaves the view as it was. The isOriginal variants ask Glide for the source's full size
 * instead of the view's size.
 */
package jd.dd.waiter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jd.dd.waiter.util.imageloader.UrlImageViewHelper;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ImageLoader {

    private static ImageLoader mInstance = null;
    private Context mContext;
    private ExecutorService executorService;
    /**
     * Read on each display call, so turning it off affects later calls only, not loads already
     * started.
     */
    private boolean mIsCanLoadImgFromWeb = true;
    private ImageLoader() {
        executorService = Executors.newFixedThreadPool(10);
    }

    /**
     * Creates the shared instance on first call; the constructor also starts a pool of 10 threads.
     */
    public static ImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new ImageLoader();
        }
        return mInstance;
    }

    public void enableLoadFromWeb(boolean enable){
        mIsCanLoadImgFromWeb = enable;
    }

    public void displayImage(ImageView imageView, String url, Drawable _default) {
        Context context = imageView.getContext();
        if(mIsCanLoadImgFromWeb){
            try{
                Glide.with(context)
                        .load(url)
                        .placeholder(_default)
                        .into(imageView);
            }catch (Exception ignored){}
        }else{
            imageView.setImageDrawable(_default);
        }
    }

    /**
     * With web loading off, the default resource still goes through Glide so it gets the same
     * circle crop; that branch is not inside a try block.
     */
    public void displayCircleImage(ImageView imageView, String url, int _default){
        Context context = imageView.getContext();
        if(mIsCanLoadImgFromWeb){
            try{
                Glide.with(context)
                     .load(url)
                     .placeholder(_default)
                     .dontAnimate()
                     .bitmapTransform(new CropCircleTransformation(context))
                     .into(imageView);
            }catch (Exception ignored){}
        }else{
            Glide.with(context)
                 .load(_default)
                 .bitmapTransform(new CropCircleTransformation(context))
                 .into(imageView);
        }
    }

    public void displayCircleResource(ImageView imageView, int _default){
        if(imageView == null) return;
        Context context = imageView.getContext();
        Glide.with(context)
                .load(_default)
                .bitmapTransform(new CropCircleTransformation(context))
                .into(imageView);
    }

    /**
     * dontAnimate makes the loaded image replace the placeholder without Glide's default
     * cross-fade.
     */
    public void displayImage(ImageView imageView, String url, int _default) {
        Context context = imageView.getContext();
        if(mIsCanLoadImgFromWeb){
            try{
                Glide.with(context)
                        .load(url)
                        .placeholder(_default)
                        .dontAnimate()
                        .into(imageView);
            }catch (Exception ignored){}
        }else{
            imageView.setImageResource(_default);
        }
    }

    /**
     * Loads at the view's size with no placeholder and no listener, after getImageUrl normalises
     * the URL.
     */
    public void displayImage(ImageView imageView, String url){
        displayImage(imageView, url, false);
    }

    public void displayImage(ImageView imageView, String url, int width, int height, int _default){
        if(mIsCanLoadImgFromWeb){
            try{
                Glide.with(imageView.getContext())
                     .load(url)
                     .placeholder(_default)
                     .override(width, height)
                     .into(imageView);
            }catch (Exception ignored){}
        }else{
            imageView.setImageResource(_default);
        }
    }

    public void displayImage(ImageView imageView, String url, boolean isOriginal){
        displayImage(imageView, url, isOriginal, null);
    }

    public static String getImageUrl(String url){
        if(!TextUtils.isEmpty(url)){
            if(url.startsWith("jfs")){
                url = "http://images.example/N6/" + url;
            }
            if(url.startsWith("//")){
                url = "http:" + url;
            }
        }
        return url;
    }

    /**
     * Unlike the other URL overloads, this one normalises the URL first and, with web loading off,
     * leaves the view untouched instead of showing a default.
     */
    public void displayImage(final ImageView imageView, String url, boolean isOriginal, RequestListener<String, GlideDrawable> callback) {
        url = getImageUrl(url);
        Context context = imageView.getContext();
        boolean isCanLoad = mIsCanLoadImgFromWeb;
        DrawableTypeRequest<String> request;
        try {
            if ((isCanLoad)) {
                request = Glide.with(context)
                               .load(url);
                request.listener(callback);
                if (isOriginal) {
                    // Integer.MIN_VALUE for both sizes is Glide's marker for the original image
                    // size, so the image is decoded at full resolution rather than scaled to the
                    // view.
                    request.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                           .into(imageView);
                } else {
                    request.into(imageView);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * asBitmap makes Glide decode a static Bitmap, which is what the Bitmap-typed listener
     * receives, so an animated GIF shows one frame.
     */
    public void displayImage(ImageView imageView, String url, int _default, RequestListener<String, Bitmap> callback){
        Context context = imageView.getContext();
        if(mIsCanLoadImgFromWeb){
            try{
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .placeholder(_default)
                        .listener(callback)
                        .into(imageView);
            }catch (Exception ignored){}
        }else{
            imageView.setImageResource(_default);
        }
    }
    /**
     * Passes isOriginal as true, so this overload decodes at full size.
     */
    public void displayImage(ImageView imageView, String url, int _default, int error, RequestListener<String, Bitmap> callback) {
        displayImage(imageView, url, _default, error, callback, true);
    }

    /**
     * Delegates to the URL overload with a listener, whose plain Glide load already plays animated
     * GIFs.
     */
    public void displayGifIamge(ImageView imageView,String url,boolean isOriginal,RequestListener<String, GlideDrawable> callback) {
		getInstance().displayImage(imageView, url, isOriginal, callback);
	}
    
    /**
     * error is shown if the load fails and _default while it runs; the two branches differ only in
     * the full-size override.
     */
    public void displayImage(ImageView imageView, String url, int _default, int error, RequestListener<String, Bitmap> callback, boolean isOriginal) {
        Context context = imageView.getContext();
        if(mIsCanLoadImgFromWeb){
            if(isOriginal){
                try{
                    Glide.with(context)
                            .load(url)
                            .asBitmap()
                            .error(error)
                            .placeholder(_default)
                            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .listener(callback)
                            .into(imageView);
                }catch (Exception ignored){}
            }else{
                try{
                    Glide.with(context)
                            .load(url)
                            .asBitmap()
                            .error(error)
                            .placeholder(_default)
                            .listener(callback)
                            .into(imageView);
                }catch (Exception ignored){}
            }

        }else{
            imageView.setImageResource(_default);
        }

    }

    /**
     * Static variant that does nothing for an empty URL. With def 0 there is no placeholder and
     * the image is centre-cropped; any other def serves as both placeholder and error image,
     * without centre-crop. Both keep only the transformed result on disk and skip the memory
     * cache, so each display re-reads from disk or network.
     */
    public static void displayImage(Context context, String url, ImageView view, int def, RequestListener<String, GlideDrawable> listener){
        if(!TextUtils.isEmpty(url)){
            if(def == 0){
                Glide.with(context)
                        .load(url)
                        .crossFade()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true)
                        .listener(listener)
                        .into(view);
            }else{
                Glide.with(context)
                        .load(url)
                        .placeholder(def)
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .skipMemoryCache(true)
                        .error(def)
                        .listener(listener)
                        .into(view);
            }
        }
    }

    public void displayImage(ImageView imageView, int res) {
        displayImage(imageView, res, false);
    }

    public void displayImage(ImageView imageView, int res, boolean isOriginal) {
        displayImage(imageView, res, isOriginal, null);
    }

    /**
     * Resource variant; it ignores the web-loading flag because the image ships with the app.
     */
    public void displayImage(ImageView imageView, int res, boolean isOriginal, RequestListener<Integer, GlideDrawable> callback ) {
        Context context = imageView.getContext();
        try{
            DrawableTypeRequest<Integer> request = Glide.with(context)
                                                        .load(res);
            request.listener(callback);
            if(isOriginal){
                request.override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                       .into(imageView);
            }else{
                request.into(imageView);
            }
        }catch (Exception ignored){}
    }

    /**
     * Fetches the URL into Glide's cache without any target view; the callback hears of success or
     * failure.
     */
    public void loadUrlDrawable(Context context, String url, RequestListener<String, Bitmap> callback){
        try{
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .listener(callback)
                    .preload();
        }catch (Exception ignored){}
    }

    /**
     * Checks the app's private files directory for the file UrlImageViewHelper names for this URL;
     * an empty URL is never treated as cached.
     */
    public boolean isCachedFileExists(Context context, String url){
        if (TextUtils.isEmpty(url)){
            return false;
        } else {
            File f = new File(context.getFilesDir() + "/" + UrlImageViewHelper.getFilenameForUrl(url));
            return f.exists();
        }
    }

    /**
     * Returns null when the file doesn't exist; the caller owns the stream and must close it.
     */
    public InputStream getImageInputStream(Context context, String url){
        InputStream fis = null;
        try {
            String filename = UrlImageViewHelper.getFilenameForUrl(url);
            fis = context.openFileInput(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fis;
    }

    public long getImageSize(Context context, String url){
        long result = -1;
        InputStream fis = null;
        try {
            fis = getImageInputStream(context, url);
            if (fis != null){
                // available() is used as the file size, and the stream opened here is closed
                // once it is read. -1 means no file or an I/O failure.
                result =  fis.available();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    public void cleanup(Context context){
    	UrlImageViewHelper.cleanup(context, 0);
    }

    /**
     * With isExit true the thread pool is shut down and dropped; the singleton stays in place, so
     * later calls never create a new pool.
     */
    public void clearCacheAndExit(Context context, boolean isExit){
        UrlImageViewHelper.cleanup(context, 0);
        if(isExit && executorService != null){
            executorService.shutdown();
            executorService = null;
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1 and returns the number of bytes copied; neither
     * stream is flushed or closed here.
     */
    public static int copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[8192];
        int count = 0;
        while (true) {
            int read = is.read(bytes);
            if (read == -1){
                break;
            }
            os.write(bytes, 0, read);
            count += read;
        }
        return count;
    }
}
