/*
 * Shows a list of chat images in a swipeable pager, starting at the index given in the intent,
 * with a second view that lists the same images grouped by month. When the images are loaded, they
 * are bucketed by the month number of their datetime, newest month first, and passed to the grid
 * adapter as alternating header strings and image lists. Tapping a grid item looks up its msgId
 * and switches back to the pager at that position. For each selected page, a button for loading
 * the original image is offered only for remote, non-GIF images not yet marked original; pressing
 * it marks the image as original both in memory and in the database.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.ui.adapter.GridViewListAdapter;
import jd.dd.seller.ui.adapter.ViewPagerAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.util.jss.StringUtils;

public class ActivityImagePreview extends BaseActivity implements View.OnClickListener, GridViewListAdapter.ImagePreViewListener {
    /**
     * Extra keys shared by getIntent and onCreate.
     */
    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_INDEX = "index";
    private ViewPager mViewPager;
    private ViewPagerAdapter mPagerAdapter;
    private ArrayList<ImageInfo> mImages;
    private int mCurrentIndex;
    private ListView mListView;
    private GridViewListAdapter mGridViewListAdapter;
    private View mBottomLine;
    private TextView mOriginalTextView;
    private ImageView mMenuButton;


    /**
     * Builds the launch intent; index must be a valid position in images, because InitData reads
     * that element directly.
     */
    public static Intent getIntent(Context context, int index, ArrayList<ImageInfo> images) {
        Intent intent = new Intent(context, ActivityImagePreview.class);
        intent.putExtra(EXTRA_INDEX, index);
        intent.putParcelableArrayListExtra(EXTRA_IMAGES, images);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        // Both extras are required: InitData reads mImages.get(mCurrentIndex) without checking the
        // list or index.
        mImages = getIntent().getExtras().getParcelableArrayList(EXTRA_IMAGES);
        mCurrentIndex = getIntent().getExtras().getInt(EXTRA_INDEX);
        InitView();
        InitData();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    private void InitView() {

        getNavigationBar().hide();
        mViewPager = (ViewPager) findViewById(R.id.activity_image_preview_viewpager);
        mListView = (ListView) findViewById(R.id.activity_image_preview_gridviewList);
        mGridViewListAdapter = new GridViewListAdapter(this, this);
        mListView.setAdapter(mGridViewListAdapter);
        mBottomLine = findViewById(R.id.acitvity_image_preview_bottom_line);
        mOriginalTextView = (TextView) findViewById(R.id.activity_image_preview_original_button_text);
        mMenuButton = (ImageView) findViewById(R.id.activity_image_preview_menu_button);
        mMenuButton.setOnClickListener(this);
        // The menu button starts hidden, so the grid list is reached only if something else makes
        // it visible.
        mMenuButton.setVisibility(View.GONE);
        mOriginalTextView.setOnClickListener(this);
    }

    /**
     * The grid is filled before the pager is set up, and the button state here repeats the rule in
     * onPageSelected for the first page, which produces no selection event.
     */
    private void InitData() {

        LoadTbMessageToDataList();

        mPagerAdapter = new ViewPagerAdapter(this, mImages, mOriginalTextView);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.setOnPageChangeListener(new ViewPagerChangeListener());
        ImageInfo imageInfo = mImages.get(mCurrentIndex);
        String url = imageInfo.getUrl();
        // The button appears only when there is no local file, no thumbnail, the URL is not a GIF,
        // and original is 0; for example, a remote JPEG with neither path and original 0 shows it.
        if (TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())
                && TextUtils.isEmpty(mImages.get(mCurrentIndex).getThumbnailPath())
                && !StringUtils.isGif(url) && 0 == imageInfo.original) {
            mOriginalTextView.setText("原图");
            mOriginalTextView.setVisibility(View.VISIBLE);


        } else {
            mOriginalTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing for a null or empty list; images whose datetime is missing or unparseable are
     * left out of the grid.
     */
    private void LoadTbMessageToDataList() {

        if (mImages == null || mImages.size() == 0) {
            return;
        }

        HashMap<String, ArrayList<Object>> tmpMap = new HashMap<String, ArrayList<Object>>();
        List<String> keys = new ArrayList<String>();

        {
            for (int i = 0; i < mImages.size(); i++) {
                ImageInfo imageInfo = mImages.get(i);
                // Grouping uses only the month number, so images from the same month of different
                // years share one group.
                String date = getMonthByDate(imageInfo.getDatetime());
                if (TextUtils.isEmpty(date)) {
                    continue;
                }

                // keys records each month once, in order of first appearance, while tmpMap
                // collects every image for that month.
                if (null == tmpMap.get(date)) {
                    ArrayList<Object> arr = new ArrayList<Object>();
                    keys.add(date);
                    tmpMap.put(date, arr);
                    arr.add(imageInfo);

                } else {
                    ArrayList<Object> arr = tmpMap.get(date);
                    arr.add(imageInfo);
                }
            }
        }

        // Keys are numbers as strings, compared as numbers in descending order: 12, 11, 10, 9, 1.
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                return Integer.valueOf(key2).compareTo(Integer.valueOf(key1));
            }
        });
        {
            for (String key : keys) {
                ArrayList<Object> values = tmpMap.get(key);
                // Each group adds two entries: the month string, then its image list. Example:
                // images in March, November and March give "11", [second], "3", [first, third].
                mGridViewListAdapter.add(key);
                mGridViewListAdapter.add(values);
            }

        }

    }

    /**
     * 倒序排序
     */
    public static final class ComparatorValues implements Comparator<String> {
        @Override
        public int compare(String keySeller1, String keySeller2) {
            if (TextUtils.isEmpty(keySeller1)) {
                return -1;
            }

            if (TextUtils.isEmpty(keySeller2)) {
                return 1;
            }
            //倒序排序
            return -keySeller1.compareTo(keySeller2);
        }
    }


    /**
     * Returns the 1-based month as a string, or null for empty or unparseable input; the text must
     * match yyyy-MM-dd HH:mm:ss.
     */
    private String getMonthByDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date d = null;
        //月

        try {
            d = dateStr.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();

        }
        if (d == null) {
            return null;
        }
        calendar.setTime(d);
        // Calendar.MONTH counts from 0, so a March timestamp gives 2 and the method returns "3".
        return String.valueOf((calendar.get(Calendar.MONTH) + 1));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.activity_image_preview_menu_button) {//菜单
            mListView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);


        } else if (v.getId() == R.id.activity_image_preview_original_button_text) {//加载原图
            // The adapter is told to show the original, and the item is then marked original and
            // saved, so that this button stays hidden when the image is shown again.
            mPagerAdapter.showOrginal(mCurrentIndex);
            mPagerAdapter.notifyDataSetChanged();
            ImageInfo chatMessageImage = (ImageInfo) mPagerAdapter.items().get(mCurrentIndex);
            chatMessageImage.original = 1;
            DbHelper.updateMsgImageOriginal(AppConfig.getInst().mMy.pin, chatMessageImage.msgId, true);
            mOriginalTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGridViewItemClick(String msgid) {
        // A missing or empty msgId gives -1, and the view is left unchanged.
        int index = getIndexByMsgId(msgid);
        if (-1 != index) {
            mViewPager.setCurrentItem(index);
            mListView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            mBottomLine.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns the position of the first image whose msgId matches, skipping null entries, or -1 if
     * none does.
     */
    private int getIndexByMsgId(String msgid) {

        for (int i = 0; i < mImages.size(); i++) {
            ImageInfo imageInfo = mImages.get(i);
            if (null != imageInfo && !TextUtils.isEmpty(msgid) && imageInfo.msgId.equals(msgid)) {
                return i;
            }
        }
        return -1;
    }

    class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps mCurrentIndex in step with the pager, because the original-image button acts
            // on it.
            mCurrentIndex = position;

            String url = mImages.get(mCurrentIndex).getUrl();
            boolean isOriginal = false;
            if (1 == mImages.get(mCurrentIndex).getOriginal()) {
                isOriginal = true;
            }
            if (TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())
                    && TextUtils.isEmpty(mImages.get(mCurrentIndex).getThumbnailPath())
                    && !StringUtils.isGif(url) && !isOriginal) {
                mOriginalTextView.setText("原图");
                mOriginalTextView.setVisibility(View.VISIBLE);

            } else {
                mOriginalTextView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Parcelable image record carried in the intent; writeToParcel and CREATOR must keep the same
     * field order, which matches the order of the constructor's arguments.
     */
    public static class ImageInfo implements Parcelable {

        public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
            @Override
            public ImageInfo createFromParcel(Parcel in) {
                // The reads go in the order that writeToParcel writes: url, localPath, msgId,
                // datetime, thumbnailPath, sel, original.
                return new ImageInfo(in.readString(),
                        in.readString(),
                        in.readString(),
                        in.readString(),
                        in.readString(),
                        in.readInt(),
                        in.readInt());
            }

            @Override
            public ImageInfo[] newArray(int size) {
                return new ImageInfo[size];
            }
        };
        private String datetime;
        private String msgId;
        private String url;
        private String localPath;
        private int sel;
        private String thumbnailPath;
        /**
         * 1 means the original image has been loaded; the preview compares it with 0 and 1.
         */
        private int original;

        public ImageInfo(String url, String localPath, String msgId, String datetime, String thumbnailPath, int isSel, int original) {
            this.sel = isSel;
            this.url = url;
            this.localPath = localPath;
            this.msgId = msgId;
            this.datetime = datetime;
            this.thumbnailPath = thumbnailPath;
            this.original = original;

        }

        public int getSel() {
            return sel;
        }

        public void setSel(int sel) {
            this.sel = sel;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public void setThumbnailPath(String thumbnailPath) {
            this.thumbnailPath = thumbnailPath;
        }

        public int getOriginal() {
            return original;
        }

        public void setOriginal(int original) {
            this.original = original;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(url);
            dest.writeString(localPath);
            dest.writeString(msgId);
            dest.writeString(datetime);
            dest.writeString(thumbnailPath);
            dest.writeInt(sel);
            dest.writeInt(original);
        }
    }

}
