/*
 * Lets the user page through album images, untick any of them and choose whether to send
 * originals, then returns the ticked ones to the caller. onContentChanged reads the Serializable
 * image list and adds a custom navigation button. Clicking that button restarts a loader, which
 * writes a 480x480 JPEG thumbnail for each ticked image that lacks one; onLoadFinished then
 * returns the list. The checked flag on each Image is shared: the checkbox handler writes it and
 * the loader reads it. mShowOriginal carries the original choice into the result.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.ImageSelectViewPagerAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.album.Image;

import me.evvedor.navigationbar.NavigationBar;

/**
 * 图片选择界面
 */
public class ActivityImageSelect extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, LoaderManager.LoaderCallbacks<ArrayList<Image>> {

	public static final String EXTRA_IMAGE_PATHES = "ImagePathes";
	public static final String EXTRA_SHOW_ORIGINAL = "ShowOriginal";

	/**
	 * The list is sent as a Serializable extra and read back with getSerializableExtra.
	 */
	public static Intent getIntent(Context context, ArrayList<Image> pathes) {
		Intent intent = new Intent(context, ActivityImageSelect.class);
		intent.putExtra(EXTRA_IMAGE_PATHES, pathes);
		return intent;
	}

	private ArrayList<Image> mImages;
	private ViewPager mViewPager;
	private ImageSelectViewPagerAdapter mPagerAdapter;
	private Button mConfirmButton;
	private CheckBox mSelectedMark, mOriginalMark;
	private Image mCurrentImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
	}

	/**
	 * Setup happens here because setContentView triggers this callback, so the layout's views can
	 * already be found.
	 */
	@Override
	public void onContentChanged() {
		NavigationBar navigationBar = getNavigationBar();
		navigationBar.setDisplayOptions(navigationBar.getDisplayOptions() | 2);
		View view = getLayoutInflater().inflate(R.layout.layout_navigation_button, null, false);
		navigationBar.setCustomView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		findViewById(R.id.navigationButton).setOnClickListener(this);
		
		mImages = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRA_IMAGE_PATHES);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mSelectedMark = (CheckBox) findViewById(R.id.selectedMark);
		mOriginalMark = (CheckBox) findViewById(R.id.originalMark);
		// Only the checkbox is set here, before its listener is attached, so no Image is changed;
		// onPageSelected(0) then syncs the box from the first image.
		mSelectedMark.setChecked(true);
		mSelectedMark.setOnCheckedChangeListener(this);
		mOriginalMark.setOnCheckedChangeListener(this);
		initData();
	}

	private void initData() {
		mPagerAdapter = new ImageSelectViewPagerAdapter(this, mImages);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		// Setting the adapter fires no page callback, so this call sets the title, mCurrentImage
		// and both boxes for page 0. With an empty list it does nothing, and mCurrentImage stays
		// null.
		onPageSelected(0);
	}

	private void showConfirmText() {
		if (mConfirmButton != null) {
			int sel_count = getSelectedCount();
			if (sel_count > 0) {
				mConfirmButton.setText("发送(" + sel_count + ")");
			} else {
				mConfirmButton.setText("发送");
			}
		}
	}

	private int getSelectedCount() {
		return mImages == null ? 0 : mImages.size();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Going back clears the shared photo fields in AppConfig, then normal key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppConfig.getInst().mPhotoPath = null;
			AppConfig.getInst().mSendPhoto = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds up FileInputStream.available() for every ticked image whose file exists, then formats
	 * the total. A file that fails to open adds nothing.
	 */
	private String getFileSizeString() {
		long size = 0;
		for (Image image : mImages) {
			if (image.isChecked()) {
				File file = new File(image.path);
				if (file.exists()) {
					FileInputStream fis;
					try {
						fis = new FileInputStream(file);
						size += fis.available();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return CommonUtil.formatSizeShow(size);
	}

	/**
	 * The same measure for one path, used for the current page's label.
	 */
	private String getFileSizeString2(String path) {
		long size = 0;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				size += fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return CommonUtil.formatSizeShow(size);
	}

	/**
	 * Kept across page changes and returned to the caller as EXTRA_SHOW_ORIGINAL.
	 */
	private boolean mShowOriginal;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ticking the original box labels it with the total size of the ticked images; clearing it
		// passes an empty size. Any other box sets the current image's checked flag, which the
		// loader later reads.
		if (mOriginalMark == buttonView) {
			mShowOriginal = isChecked;
			buttonView.setText(getString(R.string.label_original_image, isChecked ? getFileSizeString() : ""));
		} else {
			if (mCurrentImage != null) {
				mCurrentImage.setChecked(isChecked);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		if (index < mImages.size()) {
			getNavigationBar().setTitle((index + 1) + "/" + mImages.size());
			mCurrentImage = mImages.get(index);
			// The listener is removed while the box is synced, so this setChecked does not reach
			// onCheckedChanged; it is then restored.
			mSelectedMark.setOnCheckedChangeListener(null);
			mSelectedMark.setChecked(mCurrentImage.isChecked());
			mSelectedMark.setOnCheckedChangeListener(this);
			mOriginalMark.setChecked(mShowOriginal);
			// When originals are on, paging labels the box with this image's own size. Ticking the
			// box shows the total for all ticked images.
			if (mShowOriginal) {
				mOriginalMark.setText(getString(R.string.label_original_image, getFileSizeString2(mCurrentImage.path)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navigationButton:
			// restartLoader, not initLoader, so each tap builds the list again from the current
			// checked flags.
			getSupportLoaderManager().restartLoader(0, null, this);
			break;

		default:
			break;
		}
	}

	@Override
	public Loader<ArrayList<Image>> onCreateLoader(int id, Bundle args) {
		// The dialog is dismissed in onLoadFinished.
		showRequestDialog();
		return new TaskLoader<ArrayList<Image>>(this, new Callable<ArrayList<Image>>() {

			@Override
			public ArrayList<Image> call() throws Exception {
				ArrayList<Image> selectedImages = new ArrayList<Image>();
				for (Image image : mImages) {
					if (image.isChecked()) {
						selectedImages.add(image);
					}
				}
				File tempDirectory = new File(FileUtils.getDirTemporary());
				for (Image image : selectedImages) {
					// Only images without a thumbnail are rendered, so a later tap reuses earlier
					// files. Glide's get() blocks until the bitmap is ready, and the new path is
					// written back onto the shared Image.
					if (image.thumbnailPath == null) {
						Bitmap bitmap = Glide.with(ActivityImageSelect.this).load(image.path).asBitmap().into(480, 480).get();
						// File names start with the image id, so images of the same name in
						// different folders get files of their own; a null name falls back to the
						// current time in milliseconds.
						File tempFile = new File(tempDirectory, image.id + "_" + (image.name == null ? String.valueOf(System.currentTimeMillis()) : image.name));
						// Saved as JPEG at quality 80 in the temporary directory.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
						image.thumbnailPath = tempFile.getAbsolutePath();
					}
				}
				return selectedImages;
			}
		});
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<Image>> loader, ArrayList<Image> data) {
		dismissRequestDialog();
		// A null or empty result, such as when nothing is ticked, keeps the screen open and shows
		// a notice.
		if (data != null && !data.isEmpty()) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_IMAGE_PATHES, data);
			intent.putExtra(EXTRA_SHOW_ORIGINAL, mShowOriginal);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			showMsg(getString(R.string.notification_empty_image));
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<Image>> loader) {
	}

}
