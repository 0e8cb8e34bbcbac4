/*
 * Adapts Glide's two request callbacks into a single onImageLoad. On failure it passes a null
 * bitmap with isFromCache false, and on success it passes the bitmap with Glide's flags.
 */
package jd.dd.waiter.util;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * One callback for both ends of an image load: the bitmap when it is ready, null when the
 * load failed. Glide still sets the result (or the error image) on the target itself.
 */
public abstract class OnImageLoadListener implements RequestListener<String, Bitmap> {

    /**
     * resource is null exactly when the load failed. isFromCache carries Glide's memory-cache
     * flag.
     */
    public abstract void onImageLoad(Bitmap resource, String url, Target<Bitmap> target, boolean isFromCache, boolean isFirstResource);

    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        onImageLoad(null, model, target, false, isFirstResource);
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        onImageLoad(resource, model, target, isFromMemoryCache, isFirstResource);
        return false;
    }
}
