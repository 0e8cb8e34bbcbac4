/*
 * Holds a named group of Image entries in a list created empty at construction; the name stays
 * null until setBucketName is called.
 */
package jd.dd.waiter.util.album;

import java.util.ArrayList;
import java.util.List;

public class ImageBucket {
	private String mBucketName;
	private List<Image> mImageList;

	public ImageBucket() {
		super();
		mImageList = new ArrayList<Image>();
	}

	public void setBucketName(String name) {
		mBucketName = name;
	}

	public String getBucketName() {
		return mBucketName;
	}

	public void addImage(Image img) {
		if (mImageList != null) {
			mImageList.add(img);
		}
	}

	public int getCount() {
		return mImageList != null ? mImageList.size() : 0;
	}

	/**
	 * Returns the field itself, so changes made through it change the bucket.
	 */
	public List<Image> getImageList() {
		return mImageList;
	}
}
