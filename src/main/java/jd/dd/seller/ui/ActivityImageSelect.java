/*
 * Shows a list of images received through the launch intent one page at a time, and lets the user
 * tick each image for sending and mark whether originals are wanted. The pager, both check boxes,
 * the navigation button and the loader all call back into this activity. They share the image list
 * and the current-page image. When the navigation button is tapped, a loader collects the ticked
 * images and writes a JPEG thumbnail for any image that lacks one. The activity then returns that
 * list and the original flag as an OK result.
 */
package jd.dd.seller.ui;

import android.app.Activity;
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

import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.ui.adapter.ImageSelectViewPagerAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.FileUtils;
import jd.dd.seller.util.album.Image;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityImageSelect extends BaseActivity implements CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener, LoaderManager.LoaderCallbacks<ArrayList<Image>> {
    /**
     * One key serves two ends: getIntent uses it for the input list, and onLoadFinished uses it
     * for the selected list in the result.
     */
    public static final String EXTRA_IMAGE_PATHES   = "ImagePathes";
    public static final String EXTRA_SHOW_ORIGINAL  = "ShowOriginal";

    private ViewPager mViewPager;
    private Button mConfirmButton;
    private CheckBox mSelectedMark;
    private CheckBox mOriginalMark;
    /**
     * Mirrors the original check box and is read only when the result is built.
     */
    private boolean mShowOriginal;

    private ArrayList<Image> mImages;
    private ImageSelectViewPagerAdapter mPagerAdapter;
    /**
     * The image on the visible page. The selection check box writes its state into this image.
     */
    private Image mCurrentImage;

    /**
     * The list goes in as a Serializable extra, and onContentChanged reads it back with
     * getSerializableExtra.
     */
    public static Intent getIntent(Context context, ArrayList<Image> imagePathes) {
        Intent intent = new Intent(context, ActivityImageSelect.class);
        intent.putExtra(EXTRA_IMAGE_PATHES, imagePathes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
    }

    /**
     * Called after setContentView in onCreate, so the views can be found here and all setup is
     * done in this method.
     */
    @Override
    public void onContentChanged() {
        NavigationBar navigationBar = this.getNavigationBar();

        // 2: show the custom view
        navigationBar.setDisplayOptions(navigationBar.getDisplayOptions() | 2);
        View navigationButton = getLayoutInflater().inflate(R.layout.layout_navigation_button, null, false);
        navigationBar.setCustomView(navigationButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        findViewById(R.id.navigationButton).setOnClickListener(this);

        // 显示界面
        mImages = (ArrayList<Image>) getIntent().getSerializableExtra(EXTRA_IMAGE_PATHES);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mSelectedMark = (CheckBox) findViewById(R.id.selectedMark);
        mOriginalMark = (CheckBox) findViewById(R.id.originalMark);
        // Set before the listener is attached so it fires no callback; onPageSelected(0) then
        // replaces it with the first image's own state.
        mSelectedMark.setChecked(true);
        mSelectedMark.setOnCheckedChangeListener(this);
        mOriginalMark.setOnCheckedChangeListener(this);
        initData();
    }

    private void initData() {
        mPagerAdapter = new ImageSelectViewPagerAdapter(this, mImages);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // Invoked directly so the title and selection mark match the first image at once; with
        // three images the title becomes "1/3".
        onPageSelected(0);
    }

    /**
     * Does nothing while mConfirmButton is null; with a count of 2 the label gets "(2)" appended,
     * and with 0 it shows the bare label.
     */
    private void showConfirmText() {
        if(mConfirmButton != null) {
            int sel_count = getSelectedCount();
            if(sel_count > 0) {
                // 发送(2)
                mConfirmButton.setText("\u53d1\u9001(" + sel_count + ")");
            } else {
                // 发送
                mConfirmButton.setText("\u53d1\u9001");
            }
        }
    }

    /**
     * Counts every image in the list, ticked or not, and gives 0 when the list is null.
     */
    private int getSelectedCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断keyCode 为 KEYCODE_BACK 就是返回按钮
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            // Clears the shared photo path and send flag before the default back handling runs.
            AppConfig.getInst().mPhotoPath = null;
            AppConfig.getInst().mSendPhoto = false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /* getFileSizeString - 获取文件size */
    private String getFileSizeString() {
        // Sums bytes over ticked images whose files exist, taking the size from available() on a
        // newly opened stream. Missing files add nothing, and read errors are printed and skipped.
        long size = 0;
        for(Image image : mImages) {
            if(image.isChecked()) {
                File file = new File(image.path);
                if(file.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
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

    /* checkbox回调事件 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For the original box, checking fills the label with the total size and unchecking passes
        // an empty string.
        if(mOriginalMark == buttonView) {
            mShowOriginal = isChecked;
            String label = isChecked ? getFileSizeString() : "";
            buttonView.setText(getString(R.string.label_original_image, label));
        } else if(mCurrentImage != null) {
            mCurrentImage.setChecked(isChecked);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // Indexes past the end are ignored; index 0 of five images gives the title "1/5".
        if(index < mImages.size()) {
            getNavigationBar().setTitle((index + 1) + "/" + mImages.size());
            mCurrentImage = mImages.get(index);
            // The listener is detached while syncing so that setChecked does not call
            // onCheckedChanged and write the value back into the image.
            mSelectedMark.setOnCheckedChangeListener(null);
            mSelectedMark.setChecked(mCurrentImage.isChecked());
            mSelectedMark.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /* onClick - 发送按钮回调事件 */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.navigationButton:
                // Loader id 0 is restarted, so each tap runs the task again even if an earlier run
                // has finished.
                getSupportLoaderManager().restartLoader(0, null, this);
                break;
        }
    }

    @Override
    public Loader<ArrayList<Image>> onCreateLoader(int id, Bundle args) {
        // This dialog stays up until onLoadFinished dismisses it.
        showRequestDialog();
        return new TaskLoader<>(ActivityImageSelect.this, new Callable<ArrayList<Image>>() {
            @Override
            public ArrayList<Image> call() throws Exception {
                // Keeps the ticked images in list order.
                ArrayList<Image> selectedImages = new ArrayList<>();
                for(Image image : mImages) {
                    if(image.isChecked()) {
                        selectedImages.add(image);
                    }
                }

                File tempDirectory = new File(FileUtils.getDirTemporary());
                for(Image image : selectedImages) {
                    // Only images without a thumbnail get one; get() blocks until Glide has
                    // decoded the bitmap at 480 by 480.
                    if(image.thumbnailPath == null) {
                        Bitmap bitmap = Glide.with(ActivityImageSelect.this).load(image.path).asBitmap().into(480, 480).get();
                        // Each thumbnail gets its own new file in the temporary directory, ending
                        // with the image name when there is one.
                        File tempFile = File.createTempFile("thumb", image.name == null ? null : "_" + image.name, tempDirectory);
                        // JPEG at quality 80 into the new temp file.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(tempFile));
                        // The path is stored on the shared Image object, so a later run skips this
                        // image.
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
        // A null or empty result shows a message and leaves the activity open.
        if(data == null || data.isEmpty()) {
            showMsg(getString(R.string.notification_empty_image));
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_IMAGE_PATHES, data);
        // The caller gets the selected list together with the original-image choice.
        intent.putExtra(EXTRA_SHOW_ORIGINAL, mShowOriginal);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The loader holds nothing that needs releasing here.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<Image>> loader) {

    }
}
