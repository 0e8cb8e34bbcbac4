/*
 * Puts one image into a view that may or may not be an ImageView and sets the view's visibility to
 * match.
 */
package jd.dd.waiter.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Image counterpart of TextViewUtils.setTextViewVisibleIfPossiable.
 */
public class ImageViewUtils {

    /**
     * Shows the resource (when above 0) or else the drawable in the image view and makes it
     * visible; with neither, the view is hidden. False when the view is not an image view.
     */
    public static boolean setImageViewVisibleIfPossiable(View view, int defaultId, int resId, Drawable drawable) {
        // Any other view, or null, is left unchanged.
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView imageView = (ImageView) view;
        // A resource id wins over the drawable when both are given; 0 or a negative id falls
        // through to the drawable.
        if (resId > 0) {
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        } else if (drawable != null) {
            imageView.setImageDrawable(drawable);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return true;
    }
}
