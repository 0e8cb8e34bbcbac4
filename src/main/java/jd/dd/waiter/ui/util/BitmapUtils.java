package jd.dd.waiter.ui.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jd.dd.waiter.util.FileType;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.LogUtils;

/**
 * 处理Bitmap
 */
@SuppressWarnings("unused")
public final class BitmapUtils
{
	private static final String TAG = BitmapUtils.class.getSimpleName();

	/** Decoded chat pictures by path and size, up to 1/8 of the heap. */
	private final LruCache<String, Bitmap> mRawCache;

	public BitmapUtils(Context context)
	{
		int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mRawCache = new LruCache<String, Bitmap>(maxBytes)
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * The picture at path, sampled down by powers of two while it stays at least reqWidth x
	 * reqHeight; kept in memory, so a second call for the same path and size decodes nothing.
	 * Null for an empty path or a file that is no picture.
	 */
	public Bitmap getRawBitmap(String path, int reqWidth, int reqHeight)
	{
		if (TextUtils.isEmpty(path))
		{
			return null;
		}
		String key = path + "#" + reqWidth + "x" + reqHeight;
		Bitmap bitmap = mRawCache.get(key);
		if (bitmap != null && !bitmap.isRecycled())
		{
			return bitmap;
		}
		int[] size = getBtimapWidthAndHeight(path);
		if (size == null)
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0)
		{
			while (size[0] / (opts.inSampleSize * 2) >= reqWidth && size[1] / (opts.inSampleSize * 2) >= reqHeight)
			{
				opts.inSampleSize *= 2;
			}
		}
		try
		{
			bitmap = BitmapFactory.decodeFile(path, opts);
		}
		catch (OutOfMemoryError e)
		{
			LogUtils.e(TAG, "getRawBitmap " + path, e);
			bitmap = null;
		}
		if (bitmap != null)
		{
			mRawCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * {width, height} of the picture at path, read without decoding it; null when it is no
	 * picture.
	 */
	public static int[] getBtimapWidthAndHeight(String path)
	{
		if (TextUtils.isEmpty(path) || !new File(path).isFile())
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
		{
			return null;
		}
		return new int[] { opts.outWidth, opts.outHeight };
	}

	/**
	 * The size a width x height picture is shown at: its longer side brought down to maxSize,
	 * the ratio kept. A picture within maxSize keeps its size. x is the width, y the height.
	 */
	public static PointF computerDisplayScaleSize(int maxSize, int width, int height)
	{
		float scale = 1f;
		if (width > 0 && height > 0 && Math.max(width, height) > maxSize)
		{
			scale = (float) maxSize / Math.max(width, height);
		}
		return new PointF(width * scale, height * scale);
	}

	/**
	 * The size to download an orgW x orgH picture at so that it fits in downloadW x downloadH,
	 * the ratio kept. x is the width, y the height.
	 */
	public static PointF computerDownloadScaleSize(int orgW, int orgH, int downloadW, int downloadH)
	{
		float scale = Math.min((float) downloadW / orgW, (float) downloadH / orgH);
		if (scale > 1f)
		{
			scale = 1f;
		}
		return new PointF(orgW * scale, orgH * scale);
	}

	/**
	 * 从文件中获取图片
	 */
	public static Bitmap getBitmapFromFile(final File sourceFile)
    {
		Bitmap bm = null;
        // A missing file yields null instead of an exception.
        if (sourceFile.exists())
        {
			BufferedInputStream in = null;
			try
			{
				in = new BufferedInputStream(new FileInputStream(sourceFile));
            }
            catch (FileNotFoundException e)
            {
				e.printStackTrace();
			}

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPurgeable = true;// 设定系统能适当清除解析出来的Bitmap,当系统内存不足时。
			o.inInputShareable = true;// 设定系统可以先占用Bitmap,否则就只能产生一个备份

            try
            {
				bm = BitmapFactory.decodeStream(in, null, o);
            }
            catch (OutOfMemoryError e)
            {
				// Out-of-memory is caught here, and the caller receives null.
				System.gc();
				e.printStackTrace();
            }
            catch (Exception e)
            {
				e.printStackTrace();
            }
        }
        return bm;
	}

	private static final int DEFAULT_WIDTH = 50;
	private static final int DEFAULT_HEIGHT = 50;

	/**
	 * 按指定尺寸对图片采样缩放，并保存到小图文件。
	 * <p>尺寸未指定(<=0)的时候，使用默认值DEFAULT_XXX</p>
	 */
	public static Bitmap scaleBitmap(final File sourceFile,
	        final int reqWidth, final int reqHeight) {

		if (sourceFile == null || !sourceFile.exists()) {
			return null;
		}
		
		// A zero or negative size falls back to 50.
		int actualWidth = reqWidth <= 0 ? DEFAULT_WIDTH : reqWidth;
		int actualHeight = reqHeight <= 0 ? DEFAULT_HEIGHT : reqHeight;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the image size into outWidth and outHeight, so no pixel memory
		// is used for it.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opts);

		LogUtils.d(TAG, "图片的实际大小 width=" + opts.outWidth + " height="
		        + opts.outHeight);

		// Example: a 400x300 image with an 80x80 target gives heightRatio 3 and widthRatio 5.
		int heightRatio = (int) Math.ceil(opts.outHeight
		        / actualHeight);
		int widthRatio = (int) Math.ceil(opts.outWidth / actualWidth);
		LogUtils.d(TAG, "widthRatio=" + widthRatio + "  heightRatio="
		        + heightRatio);

		// The image is subsampled only when both sides are at least twice the target. The larger
		// ratio is used so both sides end at or below it, e.g. 5 turns 400x300 into 80x60.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				opts.inSampleSize = heightRatio;
			} else {
				opts.inSampleSize = widthRatio;
			}
		}

		// This must be reset before the real decode, or decodeFile returns no bitmap.
		opts.inJustDecodeBounds = false;
		Bitmap bitmap =
		        BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opts);
		// The result always overwrites the small image file. saveBitmap does nothing if the decode
		// gave null.
		saveBitmap(FileUtils.getSmallImageFile(sourceFile), bitmap);
		return bitmap;
	}

    
	/**
	 * 调整图片尺寸到指定尺寸。
	 * @param sourceFile 原始文件
	 * @param isList true(80x80)  false(150x150)
	 */
	public static Bitmap scaleBitmap(final File sourceFile,
        final Boolean isList)
    {
    	
		Bitmap bitmap = null;
		
		// The 150x150 path runs only when a small image file already exists. It still decodes the
		// original file and replaces the small file.
		if (!isList)
		{
			File smallImageFile = FileUtils.getSmallImageFile(sourceFile);
			if (smallImageFile != null && smallImageFile.exists())
			{
				bitmap = scaleBitmap(sourceFile, 150, 150);
			}
		}
		else
		{
			if (sourceFile != null && sourceFile.exists())
			{
				bitmap = scaleBitmap(sourceFile, 80, 80);
			}
		}
		return bitmap;
    }
    
    /**
	 * 将图片以PNG格式保存到文件。
     */
	public static void saveBitmap(final File file, final Bitmap bitmap)
    {
    	if (null == file || null == bitmap) {
			return;
		}
		
		BufferedOutputStream fos = null;
		try
		{
			fos = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value 0 does not affect the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			fos.flush();
			fos.close();
		}
		catch (IOException e)
		{
			LogUtils.e(TAG, "保村图片出错", e);
			if (file.exists())
			{
				file.delete();// 删除未写完整的文件
			}
		}
    }

	public static final Bitmap scaleBitmap(final File sourceFile,
	        final File destFile, final int destWidth_, final int destHeight_)
	{
		return null;
	}

	/**
	 * Opens the image through a chooser. A missing file or a launch failure shows a toast instead
	 * of throwing.
	 */
	public static void viewImage(Context context, String path)
	{
		File src = new File(path);
		if (src.exists())
		{
			try
			{
				Intent intent = new Intent();
		        intent.setDataAndType(Uri.fromFile(src), FileType.getMimeType(path));
		        intent.setAction(Intent.ACTION_VIEW);
		        context.startActivity(Intent.createChooser(intent, null));
			}
			catch (Exception e)
			{
				Toast.makeText(context, "查看图片出错", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(context, "找不到图片" + path, Toast.LENGTH_SHORT).show();
		}
	}
}
