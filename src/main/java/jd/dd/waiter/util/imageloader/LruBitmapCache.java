/*
 * Limits cached bitmaps by their memory in bytes, counting each bitmap as row bytes times height.
 * Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 400 * 100 = 40000.
 */
package jd.dd.waiter.util.imageloader;

import android.graphics.Bitmap;

/**
 * Bitmaps in memory up to a number of bytes.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> {

    public LruBitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
