/*
 * Works out thumbnail urls and image sizes for chat images. Display sizes are bounded in dp and
 * turned into px through mDensity, and download sizes only ever shrink.
 */
package jd.cdyjy.jimcore.core.utils;

import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;

/**
 * Sizes of chat images and the urls of their thumbnails.
 */
public class ImageUtils {
    /** Bounds (px) of a downloaded thumbnail, portrait. */
    public static int THUMBNAIL_WIDTH = 200;
    public static int THUMBNAIL_HEIGHT = 300;
    /** Display bounds (dp) of a thumbnail in a chat bubble. */
    public static int DISPLAY_MAX = 120;
    public static int DISPLAY_MIN = 50;
    /**
     * Multiplier from dp to px. It stays 1.0 until something sets it, and until then display sizes
     * come out in dp.
     */
    public static float mDensity = 1.0f;

    /**
     * The url of the thumbnail of an image, "s<w>x<h>_" put before its file name.
     */
    public static String splitUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int i = url.lastIndexOf('/');
        // A url with no slash, or one ending in a slash, is returned unchanged. For example,
        // ".../img/a.jpg" with 200 and 300 gives ".../img/s200x300_a.jpg".
        if (i < 0 || i == url.length() - 1) {
            return url;
        }
        return url.substring(0, i + 1) + "s" + width + "x" + height + "_" + url.substring(i + 1);
    }

    /**
     * A full http url from an url that may lack its scheme.
     */
    public static String makeUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return "http:" + url;
        }
        return "http://" + url;
    }

    /**
     * {width, height} of an image file, or null when it cannot be read.
     */
    public static int[] getBtimapWidthAndHeight(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated. An unreadable file leaves the out
        // sizes non-positive, which gives null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Display size (px) of an image: its longer side scaled into [DISPLAY_MIN, DISPLAY_MAX] dp,
     * keeping the ratio.
     */
    public static PointF computerDisplayScaleSize(int width, int height) {
        float max = DISPLAY_MAX * mDensity;
        float min = DISPLAY_MIN * mDensity;
        float w = width;
        float h = height;
        // Only the longer side is checked. At density 2, max is 240 and min is 100, so 1000x500
        // scales by 0.24 to 240x120, and 40x20 scales by 2.5 to 100x50. The shorter side may end
        // up below min.
        float longer = Math.max(w, h);
        // A zero or negative size gets a min-by-min square.
        if (longer <= 0) {
            return new PointF(min, min);
        }
        float scale = 1f;
        if (longer > max) {
            scale = max / longer;
        } else if (longer < min) {
            scale = min / longer;
        }
        return new PointF(w * scale, h * scale);
    }

    /**
     * Download size of a thumbnail: the image scaled down to fit maxWidth x maxHeight, keeping the
     * ratio.
     */
    public static PointF computerDownloadScaleSize(int width, int height, int maxWidth, int maxHeight) {
        // The smaller ratio makes both sides fit, and capping at 1 means an image is never scaled
        // up. For example, 400x300 into 200x300 takes min(0.5, 1) = 0.5 and gives 200x150.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if (scale > 1f) {
            scale = 1f;
        }
        return new PointF(width * scale, height * scale);
    }
}
