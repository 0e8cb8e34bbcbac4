package jd.dd.seller.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 处理Bitmap
 */
@SuppressWarnings("unused")
public final class BitmapUtils
{
	private static final String TAG = BitmapUtils.class.getSimpleName();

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
