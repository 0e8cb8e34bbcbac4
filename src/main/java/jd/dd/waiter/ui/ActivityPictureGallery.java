/*
 * Lets the user pick images from the device's external media store and returns them to the caller
 * as this activity's result. A cursor loader queries the store, and resovleImageQueryResult turns
 * the rows into Image objects plus a bucket list headed by an all-pictures entry; picking a bucket
 * filters the grid. Taps on the grid toggle selection within the limit taken from the launching
 * intent. Send runs a background task that writes JPEG thumbnails for the selected images and then
 * finishes with RESULT_OK. Preview hands the selection to ActivityImageSelect and copies its OK
 * result into this activity's result.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.BucketListAdapter;
import jd.dd.waiter.ui.adapter.PictureGalleryGridAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.ui.util.TaskLoader;
import jd.dd.waiter.util.FileUtils;
import jd.dd.waiter.util.album.Bucket;
import jd.dd.waiter.util.album.Image;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityPictureGallery extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These keys are shared with the caller and the preview activity; EXTRA_IMAGE_PATHES carries a
     * serialized ArrayList of Image objects, not plain strings.
     */
    public static final String EXTRA_IMAGE_PATHES = "ImagePathes";
    public static final String EXTRA_LIMIT = "Limit";
    public static final String EXTRA_SHOW_ORIGINAL = "ShowOriginal";
    /**
     * Within this class it is only ever reset to null, in onDestroy.
     */
    public static ArrayList<Image> sSelectedImages;

    public static final int PICTURE_TYPE_CHAT = 0xFFFFF1;
    public static final int PICTURE_TYPE_DETAIL_INFO = 0xFFFFF2;
    public static final int PICTURE_TYPE_SYSTEM_CHAT = 0xFFFFF3;

    public static final int PICTURE_TYPE_NONE = -1;

    /**
     * Only the limit is set here; onContentChanged reads it back and falls back to -1 when it is
     * absent.
     */
    public static Intent getIntent(Context context, int limit) {
        Intent intent = new Intent(context, ActivityPictureGallery.class);
        intent.putExtra(EXTRA_LIMIT, limit);
        return intent;
    }

    /**
     * Matched in onActivityResult to recognise the preview activity's answer.
     */
    public static final int CODE_PREVIEW_IMAGE = 1;

    /**
     * The two loaders use separate ids, so restarting one leaves the other in place.
     */
    private static final int LOADER_LOAD_IMAGES = 0;
    private static final int LOADER_PREPARE_IMAGES = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_gallery);
    }

    /**
     * Runs when setContentView in onCreate installs the layout, so every view lookup happens here.
     * initPopMenu must come before the loader restart, because onLoadFinished uses the bucket list
     * and its adapter.
     */
    @Override
    public void onContentChanged() {
        NavigationBar actionBar = getNavigationBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | 2);
        View sendButton = getLayoutInflater().inflate(R.layout.layout_navigation_button, null, false);
        actionBar.setCustomView(sendButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        findViewById(R.id.navigationButton).setOnClickListener(this);

        // -1 when the extra is missing; onItemClick treats any limit of 1 or below, other than
        // exactly 1, as no cap.
        mLimit = getIntent().getIntExtra(EXTRA_LIMIT, -1);

        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        mBucketToggle = (TextView) findViewById(R.id.bucketToggle);

        mPictureGalleryAdapter = new PictureGalleryGridAdapter(this);
        mGridView.setAdapter(mPictureGalleryAdapter);

        initPopMenu();

        // restartLoader drops any existing loader with this id, so the media store is queried
        // afresh.
        getSupportLoaderManager().restartLoader(LOADER_LOAD_IMAGES, null, mLoadImageCallback);

    }

    private void initPopMenu() {
        View content = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.pop_window_menu, null, false);
        mBucketList = (ListView) content.findViewById(R.id.pop_window_menu_listview);
        mBucketListAdapter = new BucketListAdapter(this);
        mBucketList.setOnItemClickListener(this);
        mBucketList.setAdapter(mBucketListAdapter);
        // The height fits four 50dp rows and the width is 180dp; at density 2 that gives 400 by
        // 360 pixels.
        int height = (int) (50 * App.getDensity() * 4);
        int width = (int) (180 * App.getDensity());
        mPopupWindow = new OverflowPopWindow(this, content, width,
                height);
        mPopupWindow.setAnimationStyle(R.style.GalleryAnimationPreview);

    }

    private TextView mBucketToggle;
    private GridView mGridView;

    private LoaderManager.LoaderCallbacks<Cursor> mLoadImageCallback = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            showRequestDialog();
            // No selection and no sort order are given, so every external image row is returned
            // and ordering is left to sort().
            return new CursorLoader(ActivityPictureGallery.this, Media.EXTERNAL_CONTENT_URI, new String[] {
                    BaseColumns._ID, Media.BUCKET_ID, Media.DATA, Media.TITLE, Media.BUCKET_DISPLAY_NAME, Media.SIZE
            }, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            dismissRequestDialog();
            if (cursor != null) {
                // Passing the adapter's current images lets a reload reuse existing Image objects,
                // which keeps their checked state and thumbnailPath.
                Pair<ArrayList<Image>, ArrayList<Bucket>> result = resovleImageQueryResult(cursor,
                        mPictureGalleryAdapter
                                .getImages());
                mImages = result.first;
                mPictureGalleryAdapter.setImages(result.first);
                mBucketListAdapter.setBucketItems(result.second);
                // Only on the first load: the toggle is shown and a click on position 0 selects
                // the all-pictures bucket through onItemClick, with mBucketList as the parent.
                if (mBucketToggle.getVisibility() != View.VISIBLE) {
                    mBucketToggle.setVisibility(View.VISIBLE);
                    mBucketList.performItemClick(null, 0, 0);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    };

    private ArrayList<Image> mImages;

    private LoaderManager.LoaderCallbacks<ArrayList<Image>> mPrepareImageCallback = new LoaderManager.LoaderCallbacks<ArrayList<Image>>() {

        @Override
        public Loader<ArrayList<Image>> onCreateLoader(int id, Bundle args) {
            showRequestDialog();
            return new TaskLoader<ArrayList<Image>>(ActivityPictureGallery.this, new Callable<ArrayList<Image>>() {

                @Override
                public ArrayList<Image> call() throws Exception {
                    // Only images that have no thumbnailPath are processed, so objects reused from
                    // an earlier run are not written again.
                    ArrayList<Image> images = mPictureGalleryAdapter.getSelectedImages();
                    File file = new File(FileUtils.getDirTemporary());
                    for (Image item : images) {
                        if (item.thumbnailPath == null) {
                            // get() blocks until Glide has decoded a bitmap of at most 480 by 480,
                            // which is why this runs inside the loader's Callable and not on the
                            // main thread.
                            Bitmap bitmap = Glide.with(ActivityPictureGallery.this).load(item.path).asBitmap()
                                    .into(480, 480).get();
                            // File names start with the image id; images without a title fall back
                            // to the current millisecond; a name already in the temp directory gets
                            // overwritten.
                            File to = new File(file, item.id + "_" + (item.name == null ? String.valueOf(System.currentTimeMillis())
                                    : item.name));
                            // JPEG at quality 80; the thumbnail path is recorded only after
                            // compress has been called.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(to));
                            item.thumbnailPath = to.getAbsolutePath();
                        }
                    }
                    // Returns the same selected Image objects, now with thumbnailPath filled in.
                    return images;
                }
            });
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Image>> loader, ArrayList<Image> result) {
            dismissRequestDialog();
            Intent data = new Intent();
            data.putExtra(EXTRA_IMAGE_PATHES, result);
            // On this path mShowOriginal holds whatever onActivityResult last stored, and false if
            // it never ran.
            data.putExtra(EXTRA_SHOW_ORIGINAL, mShowOriginal);
            setResult(RESULT_OK, data);
            finish();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Image>> loader) {

        }
    };
    private ListView mBucketList;
    private BucketListAdapter mBucketListAdapter;
    private OverflowPopWindow mPopupWindow;
    private int mLimit;

    private PictureGalleryGridAdapter mPictureGalleryAdapter;

    @Override
    public void onClick(View v) {
        // Both preview and send refuse an empty selection with the same message.
        switch (v.getId()) {
        case R.id.preview:
            ArrayList<Image> selects = mPictureGalleryAdapter.getSelectedImages();
            if (selects.size() == 0) {
                showMsg(getString(R.string.notification_empty_image));
                break;
            }
            Intent intent = ActivityImageSelect.getIntent(this, selects);
            startActivityForResult(intent, CODE_PREVIEW_IMAGE);
            break;
        case R.id.bucketToggle:
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The y offset puts the popup's bottom edge at the toggle's top; a toggle at y=1700
            // with a 400-pixel popup places it at y=1300.
            mPopupWindow.showPopWindowAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]
                    - mPopupWindow.getHeight());
            break;
        case R.id.navigationButton:
            if (mPictureGalleryAdapter.getSelectedImages().size() == 0) {
                showMsg(getString(R.string.notification_empty_image));
                break;
            }
            // Each tap restarts the loader, so a second tap runs the preparation again.
            getSupportLoaderManager().restartLoader(LOADER_PREPARE_IMAGES, null, mPrepareImageCallback);
            break;
        }
    }

    private boolean mShowOriginal;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case CODE_PREVIEW_IMAGE:
            if (RESULT_OK == resultCode) {
                // The preview's list and flag go straight into this result, so no thumbnails are
                // generated on this path.
                ArrayList<Image> paths = (ArrayList<Image>) data
                        .getSerializableExtra(EXTRA_IMAGE_PATHES);
                mShowOriginal = data.getBooleanExtra(EXTRA_SHOW_ORIGINAL, false);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_IMAGE_PATHES, paths);
                intent.putExtra(EXTRA_SHOW_ORIGINAL, mShowOriginal);
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both the bucket list and the grid, told apart by the parent view.
        if (parent == mBucketList) {
            Bucket item = (Bucket) parent.getItemAtPosition(position);
            // The all-pictures entry has id 0.
            mPictureGalleryAdapter.filteByBucketId(item.id);
            mBucketToggle.setText(item.name);
            mPopupWindow.dismiss();
        } else {
            Image item = (Image) parent.getItemAtPosition(position);
            // A tap goes through if it unchecks an item, if the limit is 1 or below, or if fewer
            // than the limit are selected. With a limit of 3 and two selected, checking a third
            // works; with three selected, checking another shows the limit message.
            if (!(item.isChecked() || mLimit <= 1 || mPictureGalleryAdapter.getSelectedImages().size() < mLimit)) {
                showMsg(getString(R.string.notification_image_limit, mLimit));
            } else {
                // A limit of 1 makes it single choice: everything is cleared before the tapped
                // item is toggled.
                if (mLimit == 1) {
                    mPictureGalleryAdapter.unselectAll();
                }
                item.toggle();
                mPictureGalleryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Scratch keys for the indexOf lookups in resovleImageQueryResult; only their id is set before
     * each lookup, which saves one allocation per row.
     */
    private Image mTempImageItem = new Image();
    private Bucket mTempImageBucket = new Bucket(0, null);

    private Pair<ArrayList<Image>, ArrayList<Bucket>> resovleImageQueryResult(Cursor cursor,
            ArrayList<Image> oldItems) {
        ArrayList<Image> datas = new ArrayList<Image>();
        ArrayList<Bucket> buckets = new ArrayList<Bucket>();
        Bucket item = null;
        long id;
        long bucketId;
        // Always at index 0, which is the position the first load clicks.
        buckets.add(new Bucket(0, getString(R.string.label_all_picture)));
        Image imageItem;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                bucketId = cursor.getLong(cursor.getColumnIndex(Media.BUCKET_ID));
                mTempImageBucket.id = bucketId;
                mTempImageItem.id = id;
                // A linear scan per row, so one Bucket is kept per distinct bucket id, in order of
                // first appearance.
                if (buckets.indexOf(mTempImageBucket) < 0) {
                    item = new Bucket(bucketId, cursor.getString(cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME)));
                    buckets.add(item);
                }
                // A matching old object is reused and its cursor-backed fields are overwritten
                // below, while any other state on it is kept.
                if (oldItems != null && (oldItems.indexOf(mTempImageItem)) >= 0) {
                    imageItem = oldItems.get(oldItems.indexOf(mTempImageItem));
                } else {
                    imageItem = new Image();
                }
                imageItem.id = id;
                imageItem.bucketId = bucketId;
                imageItem.path = cursor.getString(cursor.getColumnIndex(Media.DATA));
                imageItem.name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
                imageItem.size = cursor.getLong(cursor.getColumnIndex(Media.SIZE));
                datas.add(imageItem);
            }
        }
        sort(datas);
        return Pair.create(datas, buckets);
    }

    /**
     * Lists with zero or one entry are returned untouched.
     */
    public void sort(List<Image> list) {
        if (list.size() > 1) {
            try {
                Collections.sort(list, mMyComparator);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    private MyComparator mMyComparator = new MyComparator();

    /** Orders images by file modification time, newest first. */
    public class MyComparator implements Comparator<Object> {

        /**
         * Each comparison reads two file modification times from storage, so a sort of n images
         * stats files on the order of n log n times. Times 200 and 100 give -1, which puts the
         * first, newer image ahead.
         */
        public int compare(Object object1, Object object2) {
            Image sort1 = (Image) object1;
            Image sort2 = (Image) object2;
            long date_time1 = FileUtils.getFileModifyTime(sort1.path);
            long date_time = FileUtils.getFileModifyTime(sort2.path);
            return date_time1 > date_time ? -1 : (date_time1 < date_time ? 1 : 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static selection so it does not outlive this activity.
        sSelectedImages = null;
    }
}
