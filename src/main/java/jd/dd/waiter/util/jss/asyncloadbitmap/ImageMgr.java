/*
 * Process-wide singleton that serves bitmaps by path from an ImageMemCache, decoding the file with
 * downsampling on a miss, and saves bitmaps to files. Cache reads and writes are synchronized on
 * the instance; save is not synchronized and does not touch the cache.
 */
package jd.dd.waiter.util.jss.asyncloadbitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps by file path: held in an {@link ImageMemCache}, read from the file on a miss, and
 * written back to files (PNG for a .png path, JPEG otherwise).
 */
public class ImageMgr {

	/** A decoded file is sampled down until its longer side is at most this many pixels. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Passed to compress for both formats; PNG is lossless and ignores it.
	 */
	private static final int JPEG_QUALITY = 80;

	private static ImageMgr sInstance;

	private final ImageMemCache mCache = new ImageMemCache();

	public static synchronized ImageMgr getInstance() {
		if (sInstance == null) {
			sInstance = new ImageMgr();
		}
		return sInstance;
	}

	private ImageMgr() {
	}

	public synchronized void put(String path, Bitmap bitmap) {
		if (TextUtils.isEmpty(path) || bitmap == null) {
			return;
		}
		mCache.put(path, bitmap);
	}

	/**
	 * The cached bitmap, or the file at path decoded and cached; null when neither exists or the
	 * file is no image.
	 */
	public synchronized Bitmap getBitmapFromCache(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap bitmap = (Bitmap) mCache.get(path);
		// A recycled cached bitmap counts as a miss and is replaced by a fresh decode.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Reads only the size; for a file that is no image, outWidth and outHeight stay -1, the
		// loop below ends at once and the real decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the longer side fits: for 4000x3000 the longer side goes 4000,
		// 2000, 1000, so the sample is 4 and the bitmap 1000x750.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			bitmap = null;
		}
		// put ignores null, so a failed decode caches nothing and the next call tries the file
		// again.
		put(path, bitmap);
		return bitmap;
	}

	/**
	 * Writes the bitmap to path; a null bitmap writes nothing. A file that could not be written
	 * whole is deleted.
	 */
	public void save(String path, Bitmap bitmap) throws IOException {
		if (TextUtils.isEmpty(path) || bitmap == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		boolean ok = false;
		try {
			// A false result deletes the partly written file in the finally block and throws
			// below; an exception from compress also deletes it and propagates.
			ok = bitmap.compress(format, JPEG_QUALITY, out);
			out.flush();
		} finally {
			out.close();
			if (!ok) {
				file.delete();
			}
		}
		if (!ok) {
			throw new IOException("cannot write image " + path);
		}
	}
}
