/*
 * Loads bitmaps from file paths or streams, shrunk by power-of-two sampling to fit a target size,
 * and keeps instance loads in an LRU cache keyed by the path. get sets its target to the screen
 * size divided by 3, or by 5 when MemoryUtil reports low memory. Each get variant checks the cache
 * before decoding and stores any result back. Static helpers write bitmaps out as PNG, copy a
 * stream to a file, save half-screen thumbnails into the thumbnail directory, and read an image's
 * full dimensions.
 */
package jd.dd.waiter.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import jd.dd.waiter.App;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.MemoryUtil;
import jd.dd.waiter.util.imageloader.LruBitmapCache;

public class ListBitmapUtils {
	private LruBitmapCache mCache;
	private Context mContext;
	private int mScreenWidth;
	private int mScreenHeight;
	private float mDensity;
	int mTargetWidth;
	int mTargetHeight;
	/**
	 * Screen divisor for get's target size; get switches it between 3 and 5 and recomputes
	 * mTargetWidth and mTargetHeight from it.
	 */
	int mSampleRatio = 3;
	public static int THUMBALNAIL_WIDTH = 540;
	public static int THUMBALNAIL_HIGHT = 960;

	static {
		// Thumbnail bounds become half the screen size that App reports when the class is first
		// loaded, replacing the 540 and 960 initial values.
		THUMBALNAIL_WIDTH = App.getScreenWidth() / 2;
		THUMBALNAIL_HIGHT = App.getScreenHeight() / 2;
	}

	public ListBitmapUtils(Context context) {
		mContext = context;
		// Cache capacity is one sixteenth of the heap size that MemoryUtil reports for this
		// context.
		mCache = new LruBitmapCache(MemoryUtil.getHeapSize(mContext) / 16);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;

		// Example: a 1080x1920 screen with ratio 3 gives a 360x640 target.
		mTargetWidth = mScreenWidth / mSampleRatio;
		mTargetHeight = mScreenHeight / mSampleRatio;
	}

	public Bitmap get(String key) {
		Bitmap bitmap = mCache.get(key);
		if (bitmap == null) {
			// The ratio is re-checked only on a cache miss, so bitmaps cached earlier keep the
			// size they were decoded at.
			if (MemoryUtil.isLowMemory(mContext)) {
				if (mSampleRatio != 5) {
					mSampleRatio = 5;
					mTargetWidth = mScreenWidth / mSampleRatio;
					mTargetHeight = mScreenHeight / mSampleRatio;
				}
			} else if (mSampleRatio != 3) {
				mSampleRatio = 3;
				mTargetWidth = mScreenWidth / mSampleRatio;
				mTargetHeight = mScreenHeight / mSampleRatio;
			}
			bitmap = loadBitmapFromPath(key, mTargetWidth, mTargetHeight);
		}
		if (bitmap != null) {
			// Runs on cache hits as well as fresh loads, putting the same bitmap back under its
			// key.
			put(key, bitmap);
		}

		return bitmap;
	}

	public Bitmap getRawBitmap(String key) {
		Bitmap bitmap = mCache.get(key);
		if (bitmap == null) {
			// Shares the cache with get, so a key already cached at get's smaller size comes back
			// at that size, not at screen size.
			bitmap = loadBitmapFromPath(key, App.getScreenWidth(), App.getScreenHeight());
		}
		if (bitmap != null) {
			put(key, bitmap);
		}

		return bitmap;
	}
	
	public Bitmap getRawBitmap(String key,int width,int hight) {
		Bitmap bitmap = mCache.get(key);
		if (bitmap == null) {
			// The width and height bound only a fresh decode; a cached bitmap is returned as
			// stored, whatever its size.
			bitmap = loadBitmapFromPath(key, width, hight);
		}
		if (bitmap != null) {
			put(key, bitmap);
		}

		return bitmap;
	}

	private void put(String key, Bitmap value) {
		mCache.put(key, value);
	}

	public void remove(String key) {
		mCache.remove(key);
	}

	public void clear() {
		mCache.evictAll();
	}

	/**
	 * 从路径中加载小图
	 * 
	 * @param filename
	 *            文件路径名称
	 * @param targetWidth
	 *            缩小至宽度
	 * @param targetHeight
	 *            缩小至高度
	 * @return 加载得到的Bitmap，失败时为null
	 */
	public static Bitmap loadBitmapFromPath(String filename, int targetWidth,
			int targetHeight) {
		Bitmap bitmap = null;
		InputStream stream = null;

		BitmapFactory.Options opt_load = null;
		// Every failure, including a missing file, is swallowed here and leaves bitmap null.
		try {
			opt_load = new BitmapFactory.Options();
			// The first pass reads only the header to fill outWidth and outHeight, so no pixels
			// are allocated.
			opt_load.inJustDecodeBounds = true;
			stream = new BufferedInputStream(new FileInputStream(filename), 8192);
			BitmapFactory.decodeStream(stream, null, opt_load);
			stream.close();
			int scale;
			// Finds the smallest shift that brings both sides within the target; e.g. 4000x3000
			// into 360x640 first fits at scale 4 (250x187), so inSampleSize is 16.
			for (scale = 0; true; scale++)
				if ((opt_load.outWidth >> scale <= targetWidth)
						&& (opt_load.outHeight >> scale <= targetHeight)) {

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = (1 << scale);
					// A new stream is opened because the bounds pass consumed and closed the first
					// one.
					stream = new BufferedInputStream(new FileInputStream(filename), 8192);
					bitmap = BitmapFactory.decodeStream(stream, null, opt);
					break;
				}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			// Closes whichever stream was opened last; if that is the already closed first stream,
			// closing it again has no effect.
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}

		return bitmap;
	}

	/**
	 * Uses the same sampling as the path version, but the stream is copied into a byte array
	 * because a plain input stream cannot be read twice.
	 */
	public static Bitmap loadBitmapFromPath(InputStream inputStream,
			int targetWidth, int targetHeight) {
		Bitmap bitmap = null;
		InputStream stream = null;

		BitmapFactory.Options opt_load = null;
		try {
			opt_load = new BitmapFactory.Options();
			opt_load.inJustDecodeBounds = true;
			// The caller stream is read once into memory and closed; each decode pass reads its
			// own copy of those bytes.
			stream = new BufferedInputStream(inputStream, 8192);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = stream.read(chunk)) != -1;)
				bytes.write(chunk, 0, n);
			// Closing the buffered wrapper also closes the caller's stream.
			stream.close();
			stream = new ByteArrayInputStream(bytes.toByteArray());
			BitmapFactory.decodeStream(stream, null, opt_load);
			stream.close();
			int scale;
			for (scale = 0; true; scale++)
				if ((opt_load.outWidth >> scale <= targetWidth)
						&& (opt_load.outHeight >> scale <= targetHeight)) {

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = (1 << scale);
					stream = new ByteArrayInputStream(bytes.toByteArray());
					bitmap = BitmapFactory.decodeStream(stream, null, opt);
					break;
				}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			if (stream != null)
				try {
					stream.close();
				} catch (IOException e) {
				}
		}

		return bitmap;
	}

	/**
	 * 保存Bitmap至文件
	 * 
	 * @param file
	 *            文件路径
	 * @param bitmap
	 *            Bitmap对象
	 */
	public static boolean saveBitmap(File file, Bitmap bitmap) {
		// Returns false without writing when either argument is null; on an IOException the partly
		// written file is deleted.
		boolean ret = false;
		if ((file != null) && (bitmap != null)) {
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				// PNG is lossless, so the quality value 0 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
				bos.flush();
				bos.close();
				ret = true;
			} catch (IOException e) {
				if (file.exists())
					file.delete();
			}
		}

		return ret;
	}

	/**
	 * 保存网络动态图至本地
	 * 
	 * @param path
	 * @param stream
	 *            网络流
	 */
	public static boolean saveGifFile(String path, InputStream stream) {
		// Copies the stream to path in 1444-byte chunks and returns true, closing the caller's
		// stream; any exception is logged and gives false.
		boolean ret = false;
		int bytesum = 0;
		int byteread = 0;
		InputStream inStream = stream;
		try {
			FileOutputStream fs = new FileOutputStream(path);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				// Running total of bytes copied, printed after each chunk.
				bytesum += byteread; // 字节数 文件大小
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			return true;
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}

		return ret;
	}

	public static String saveThumbalnailToLocal(String original_path) {
		// The output path is the thumbnail directory plus the source's file name as
		// FileUtils.getFileName gives it.
		String thumbalnail_pathString = FileUtils.getThumbnailFileDir()
				.getAbsolutePath()
				+ "/"
				+ FileUtils.getFileName(original_path);
		// A failed load passes null to saveBitmap, which returns false, so an unreadable source
		// yields a null path.
		if (!ListBitmapUtils.saveBitmap(new File(thumbalnail_pathString),
				ListBitmapUtils.loadBitmapFromPath(original_path,
						THUMBALNAIL_WIDTH, THUMBALNAIL_HIGHT))) {
			thumbalnail_pathString = null;
		}
		return thumbalnail_pathString;
	}

	public static ArrayList<String> saveThumbalnailToLocal(
			ArrayList<String> original_paths) {
		ArrayList<String> thumbalnail_paths = new ArrayList<String>();
		// The result matches the input in order and length, with null wherever a thumbnail could
		// not be saved.
		for (String path : original_paths) {
			thumbalnail_paths.add(saveThumbalnailToLocal(path));
		}
		return thumbalnail_paths;
	}

	/**
	 * Returns {width, height} by a full decode, or null when the path is empty, no file exists
	 * there or it does not decode.
	 */
	public static int[] getBtimapWidthAndHeight(String path) {
		Bitmap bitmap = null;
		int[] widthAndHeight = null;
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			widthAndHeight = new int[2];
			// Unlike the loaders above, this decodes the whole bitmap rather than only its bounds.
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null)
				return null;
			widthAndHeight[0] = bitmap.getWidth();
			widthAndHeight[1] = bitmap.getHeight();
		}
		return widthAndHeight;
	}
}
