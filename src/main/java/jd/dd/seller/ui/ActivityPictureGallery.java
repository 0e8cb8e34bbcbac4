/*
 * Shows device images from MediaStore in a grid, lets the user filter them by album bucket and
 * select up to a limit, and returns the selection to the caller. onContentChanged starts a cursor
 * loader whose rows resovleImageQueryResult turns into a newest-first Image list and a Bucket
 * list, reusing Image objects from the previous load. Confirm starts a second loader that writes a
 * 480×480 JPEG for each selected image lacking a thumbnailPath, then returns the list under
 * EXTRA_IMAGE_PATHES with EXTRA_SHOW_ORIGINAL. A preview round trip through ActivityImageSelect
 * can also finish the activity directly with that activity's returned list.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import jd.dd.seller.App;
import jd.dd.seller.R;
import jd.dd.seller.ui.adapter.BucketListAdapter;
import jd.dd.seller.ui.adapter.PictureGalleryGridAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.temp.OverflowPopWindow;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.FileUtils;
import jd.dd.seller.util.album.Bucket;
import jd.dd.seller.util.album.Image;

import me.evvedor.navigationbar.NavigationBar;

public class ActivityPictureGallery extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int CODE_PREVIEW_IMAGE = 1;
    public static final String EXTRA_IMAGE_PATHES = "ImagePathes";
    public static final String EXTRA_LIMIT = "Limit";
    public static final String EXTRA_SHOW_ORIGINAL = "ShowOriginal";
    public static final int PICTURE_TYPE_NONE = -1;
    public static final int PICTURE_TYPE_CHAT = 0x00FFFFF1;
    public static final int PICTURE_TYPE_DETAIL_INFO = 0x00FFFFF2;
    public static final int PICTURE_TYPE_SYSTEM_CHAT = 0x00FFFFF3;

    public static Intent getIntent(Context context, int limit) {
        Intent intent = new Intent(context, ActivityPictureGallery.class);
        intent.putExtra(EXTRA_LIMIT, limit);
        return intent;
    }

    /**
     * Static, so it is shared across instances; onDestroy sets it back to null.
     */
    public static ArrayList<Image> sSelectedImages;

    /**
     * Loader ids keep the image query and the thumbnail preparation as separate loaders in the
     * same LoaderManager.
     */
    private static final int LOADER_LOAD_IMAGES = 0;
    private static final int LOADER_PREPARE_IMAGES = 1;
    /**
     * Read from EXTRA_LIMIT, -1 when absent; 1 means a new tap replaces the selection, above 1
     * caps the count, and any other value skips the cap check in onItemClick.
     */
    private int mLimit;

    private GridView mGridView;

    private PictureGalleryGridAdapter mPictureGalleryAdapter;

    private BucketListAdapter mBucketListAdapter;
    private TextView mBucketToggle;
    private OverflowPopWindow mPopupWindow;
    private ListView mBucketList;
    private boolean mShowOriginal;
    private ArrayList<Image> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_gallery);
    }

    @Override
    public void onContentChanged() {
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(navigationBar.getDisplayOptions() | 2);
        View customView = getLayoutInflater().inflate(R.layout.layout_navigation_button, null, false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        navigationBar.setCustomView(customView, layoutParams);
        findViewById(R.id.navigationButton).setOnClickListener(this);

        mLimit = getIntent().getIntExtra(EXTRA_LIMIT, -1);
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(this);
        mBucketToggle = (TextView) findViewById(R.id.bucketToggle);
        mPictureGalleryAdapter = new PictureGalleryGridAdapter(this);
        mGridView.setAdapter(mPictureGalleryAdapter);
        initPopMenu();
        // restartLoader discards any existing loader with this id, so each call re-queries
        // MediaStore.
        getSupportLoaderManager().restartLoader(LOADER_LOAD_IMAGES, null, mLoadImageCallback);
    }

    private void initPopMenu() {
        ViewGroup container = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.pop_window_menu, null, false);
        mBucketList = (ListView) container.findViewById(R.id.pop_window_menu_listview);
        mBucketListAdapter = new BucketListAdapter(this);
        mBucketList.setOnItemClickListener(this);
        mBucketList.setAdapter(mBucketListAdapter);
        // The popup is 200dp tall (50 × 4) and 180dp wide, converted with the app density; at
        // density 2.0 that is 400 px by 360 px.
        int height = (int) (50 * App.getInst().getDensity() * 4);
        int width = (int) (180 * App.getInst().getDensity());
        mPopupWindow = new OverflowPopWindow(this, container, width, height);
        mPopupWindow.setAnimationStyle(R.style.GalleryAnimationPreview);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        ArrayList<Image> selectedImages;
        switch (id) {
            case R.id.navigationButton:
                if (mPictureGalleryAdapter.getSelectedImages().size() == 0) {
                    showMsg(getString(R.string.notification_empty_image));
                } else {
                    // Selection is non-empty here, so the preparation loader always has at least
                    // one image to process.
                    getSupportLoaderManager().restartLoader(LOADER_PREPARE_IMAGES, null, mPrepareImageCallback);
                }
                break;
            case R.id.preview:
                selectedImages = mPictureGalleryAdapter.getSelectedImages();
                if (selectedImages.size() == 0) {
                    showMsg(getString(R.string.notification_empty_image));
                } else {
                    startActivityForResult(ActivityImageSelect.getIntent(this, selectedImages), CODE_PREVIEW_IMAGE);
                }
                break;
            case R.id.bucketToggle:
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // The y offset places the popup directly above the toggle: a toggle top at 1500 px
                // and a 400 px popup give y = 1100.
                mPopupWindow.showPopWindowAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_PREVIEW_IMAGE:
                if (RESULT_OK == resultCode) {
                    // On RESULT_OK the preview's list replaces the grid selection as the result,
                    // together with its show-original flag, which defaults to false.
                    ArrayList<Image> images = (ArrayList<Image>) data.getSerializableExtra(EXTRA_IMAGE_PATHES);
                    mShowOriginal = data.getBooleanExtra(EXTRA_SHOW_ORIGINAL, false);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_IMAGE_PATHES, images);
                    intent.putExtra(EXTRA_SHOW_ORIGINAL, mShowOriginal);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both the bucket popup list and the image grid, told apart by the
        // parent view.
        if (parent == mBucketList) {
            Bucket item = (Bucket) parent.getItemAtPosition(position);
            // Bucket id 0 is the synthetic "all pictures" entry added first by
            // resovleImageQueryResult.
            mPictureGalleryAdapter.filteByBucketId(item.id);
            mBucketToggle.setText(item.name);
            mPopupWindow.dismiss();
        } else {
            Image item = (Image) parent.getItemAtPosition(position);
            // The cap only blocks checking a new image: with mLimit 9 and 9 selected, tapping an
            // unchecked tenth shows the message, while tapping a checked one still unchecks it.
            if (!item.isChecked() && mLimit > 1 && mPictureGalleryAdapter.getSelectedImages().size() >= mLimit) {
                showMsg(getString(R.string.notification_image_limit, mLimit));
                return;
            }
            // With a limit of 1, the previous selection is cleared before toggling instead of
            // being blocked.
            if (mLimit == 1) {
                mPictureGalleryAdapter.unselectAll();
            }
            item.toggle();
            mPictureGalleryAdapter.notifyDataSetChanged();
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> mLoadImageCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The request dialog opened here is closed in onLoadFinished.
            showRequestDialog();
            Uri dataContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            final String[] IMAGE_PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE};
            // No selection or sort order is given, so all external images come back; ordering is
            // applied later by sort.
            CursorLoader cursorLoader = new CursorLoader(ActivityPictureGallery.this, dataContentUri, IMAGE_PROJECTION, null, null, null);
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            dismissRequestDialog();
            if (data != null) {
                // The adapter's current images are passed in so existing Image objects, and
                // whatever state they carry, are reused.
                Pair<ArrayList<Image>, ArrayList<Bucket>> pair = resovleImageQueryResult(data, mPictureGalleryAdapter.getImages());
                ActivityPictureGallery.this.mImages = pair.first;
                mPictureGalleryAdapter.setImages(pair.first);
                mBucketListAdapter.setBucketItems(pair.second);
                // The toggle starts out hidden; on the first successful load it is shown and
                // bucket row 0 is clicked, which routes through onItemClick to select "all
                // pictures". Later reloads keep the current filter.
                if (mBucketToggle.getVisibility() != View.VISIBLE) {
                    mBucketToggle.setVisibility(View.VISIBLE);
                    mBucketList.performItemClick(null, 0, 0l);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<Image>> mPrepareImageCallback = new LoaderManager.LoaderCallbacks<ArrayList<Image>>() {

        @Override
        public Loader<ArrayList<Image>> onCreateLoader(int id, Bundle args) {
            showRequestDialog();
            // The callable works on the same Image objects held by the adapter, so the thumbnail
            // paths it sets are also seen by the grid.
            return new TaskLoader<ArrayList<Image>>(ActivityPictureGallery.this, new Callable<ArrayList<Image>>() {
                @Override
                public ArrayList<Image> call() throws Exception {
                    ArrayList<Image> selectedImages = mPictureGalleryAdapter.getSelectedImages();
                    // 压缩图片
                    File tempDir = new File(FileUtils.getDirTemporary());
                    Bitmap bitmap;
                    String path;
                    for (Image item : selectedImages) {
                        // Only images without a thumbnail are compressed, so confirming again
                        // after a reload that reused Image objects skips already written files.
                        if (item.thumbnailPath == null) {
                            // Glide's blocking get() decodes the image into a bitmap sized for a
                            // 480×480 target.
                            bitmap = Glide.with(ActivityPictureGallery.this).load(item.path).asBitmap().into(480, 480).get();
                            // The file is named after the media id plus the title, or plus the
                            // current time in milliseconds when the title is null.
                            File temp = new File(tempDir, item.id + "_" + (item.name == null ? String.valueOf(System.currentTimeMillis()) : item.name));
                            // JPEG at quality 80 is written into the temporary directory.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(temp));
                            path = temp.getAbsolutePath();
                            item.thumbnailPath = path;
                        }
                    }
                    return selectedImages;
                }
            });
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Image>> loader, ArrayList<Image> data) {
            dismissRequestDialog();
            Intent intent = new Intent();
            // data is the selected list returned by the callable, each entry now carrying a
            // thumbnailPath.
            intent.putExtra(EXTRA_IMAGE_PATHES, data);
            intent.putExtra(EXTRA_SHOW_ORIGINAL, mShowOriginal);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Image>> loader) {

        }
    };

    /**
     * Builds the image and bucket lists from the cursor; row 0 of the bucket list is always the
     * "all pictures" entry with id 0.
     */
    private Pair<ArrayList<Image>, ArrayList<Bucket>> resovleImageQueryResult(Cursor data, ArrayList<Image> oldDatas) {
        ArrayList<Image> datas = new ArrayList<>();
        ArrayList<Bucket> buckets = new ArrayList<>();
        buckets.add(new Bucket(0, getString(R.string.label_all_picture)));
        if (data != null) {
            long id, bId;
            Image item;
            while (data.moveToNext()) {
                id = data.getLong(data.getColumnIndex(MediaStore.Images.Media._ID));
                bId = data.getLong(data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                // The two shared probe objects carry only the current row's ids so indexOf can
                // look up an existing bucket or image without allocating a new object per row.
                mTempImageBucket.id = bId;
                mTempImageItem.id = id;
                // Buckets are deduplicated by a linear search, so each bucket id appears once, in
                // order of first appearance.
                if (buckets.indexOf(mTempImageBucket) < 0) {
                    Bucket bucket = new Bucket(bId, data.getString(data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                    buckets.add(bucket);
                }
                if (oldDatas != null) {
                    int indexOf = oldDatas.indexOf(mTempImageItem);
                    if (indexOf >= 0) {
                        item = oldDatas.get(indexOf);
                    } else {
                        item = new Image();
                    }
                } else {
                    item = new Image();
                }
                // Fields are overwritten from the cursor even on a reused Image, so only fields
                // not set here survive a reload.
                item.id = id;
                item.bucketId = bId;
                item.path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                item.name = data.getString(data.getColumnIndex(MediaStore.Images.Media.TITLE));
                item.size = data.getLong(data.getColumnIndex(MediaStore.Images.Media.SIZE));
                datas.add(item);
            }
        }
        // Sorting after the loop orders images newest first regardless of cursor order.
        sort(datas);
        return Pair.create(datas, buckets);
    }

    /**
     * Probe objects used only inside resovleImageQueryResult; their ids change with every cursor
     * row.
     */
    private Image mTempImageItem = new Image();
    private Bucket mTempImageBucket = new Bucket(0, null);

    private MyComparator mMyComparator = new MyComparator();

    /**
     * Orders images by file modification time, newest first. Equal times return 0.
     */
    public class MyComparator implements Comparator<Object> {
        /**
         * Reads both files' modification times on every comparison; a larger time returns -1, so
         * it sorts earlier.
         */
        public int compare(Object lhs, Object rhs) {
            Image o1 = (Image) lhs;
            Image o2 = (Image) rhs;
            long modifyTime1 = FileUtils.getFileModifyTime(o1.path);
            long modifyTime2 = FileUtils.getFileModifyTime(o2.path);
            return modifyTime1 > modifyTime2 ? -1 : (modifyTime1 == modifyTime2 ? 0 : 1); // 时间比较，最新的拍照排在最前面
        }
    }

    public void sort(List<Image> data) {
        try {
            // Lists of 0 or 1 items are left untouched; if sorting throws, the exception is caught
            // and the list keeps its cursor order.
            if (data.size() > 1) {
                Collections.sort(data, mMyComparator);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static selection when this activity is destroyed.
        this.sSelectedImages = null;
    }
}
