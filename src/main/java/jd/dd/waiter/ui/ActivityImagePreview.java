/*
 * Shows chat images in a swipeable full-screen pager and in a list grouped by month, and lets the
 * user load the original of an image that has no local copy. getIntent packs the image list and
 * the starting index. onCreate reads them back, InitView wires the views, and InitData fills the
 * month list and the pager and sets the original-image button for the first page.
 * ViewPagerChangeListener keeps mCurrentIndex on the visible page, and both click paths use that
 * shared index: one loads the original, the other jumps from a list item back into the pager.
 * ImageInfo carries each image's data across the Intent as a Parcelable.
 */
package jd.dd.waiter.ui;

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

import jd.cdyjy.jimcore.db.DbHelper;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.GridViewListAdapter;
import jd.dd.waiter.ui.adapter.ViewPagerAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.jss.StringUtils;

public class ActivityImagePreview extends BaseActivity implements View.OnClickListener , GridViewListAdapter.ImagePreViewListener{

	private static final String EXTRA_IMAGES = "images";
	private static final String EXTRA_INDEX = "index";

	/**
	 * The index must be a valid position in writeList, because InitData calls mImages.get(index)
	 * with no bounds check.
	 */
	public static Intent getIntent(Context context, int index, ArrayList<ImageInfo> writeList) {
		Intent intent = new Intent(context, ActivityImagePreview.class);
		intent.putExtra(EXTRA_INDEX, index);
		intent.putParcelableArrayListExtra(EXTRA_IMAGES, writeList);
		return intent;
	}

	private ViewPager mViewPager;
	private ArrayList<ImageInfo> mImages;
	private ViewPagerAdapter mPagerAdapter;
	/**
	 * Set from the Intent, then updated by ViewPagerChangeListener; onClick uses it to pick the
	 * image whose original is loaded.
	 */
	private int mCurrentIndex;
	private ListView mListView;
	private GridViewListAdapter mGridViewListAdapter;
	private TextView mOriginalTextView;
	private View mBottomLine;
	private ImageView mMenuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);

		// Expects both extras written by getIntent, under the same keys.
		mImages = getIntent().getExtras().getParcelableArrayList(EXTRA_IMAGES);
		mCurrentIndex = getIntent().getExtras().getInt(EXTRA_INDEX);

		// InitView must run first, because InitData fills mGridViewListAdapter and sets
		// mOriginalTextView, and InitView creates both.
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
		// Home is handled by going back, but the call is still passed to super and its result is
		// returned.
		return super.onMenuItemSelected(featureId, item);
	}

	/************************************************* 初始化View *************************************/
	private void InitView() {
		getNavigationBar().hide();
		mViewPager = (ViewPager) findViewById(R.id.activity_image_preview_viewpager);
		mListView = (ListView) findViewById(R.id.activity_image_preview_gridviewList);
		mGridViewListAdapter = new GridViewListAdapter(ActivityImagePreview.this, ActivityImagePreview.this);
		mListView.setAdapter(mGridViewListAdapter);

		mBottomLine = findViewById(R.id.acitvity_image_preview_bottom_line);
		mOriginalTextView = (TextView) findViewById(R.id.activity_image_preview_original_button_text);
		mMenuButton = (ImageView) findViewById(R.id.activity_image_preview_menu_button);
		mMenuButton.setOnClickListener(this);
		// The menu button starts hidden; clicking it swaps the pager for the month list.
		mMenuButton.setVisibility(View.GONE);
		mOriginalTextView.setOnClickListener(this);
	}

	/************************************************* 初始化Data *************************************/
	private void InitData() {
		LoadTbMessageToDataList();

		mPagerAdapter = new ViewPagerAdapter(this, mImages,mOriginalTextView);
		mViewPager.setAdapter(mPagerAdapter);

		// The page is set before the listener is attached, so no onPageSelected call comes for the
		// first page. That is why the button check below repeats the listener's logic for it.
		mViewPager.setCurrentItem(mCurrentIndex);

		ViewPager.OnPageChangeListener OnPageChangeListener = new ViewPagerChangeListener();
		mViewPager.setOnPageChangeListener(OnPageChangeListener);

		ImageInfo imageInfo = mImages.get(mCurrentIndex);
		String url = imageInfo.getUrl();
		// The button is hidden if the image has a local path or a thumbnail path, if its URL is a
		// GIF, or if original is any non-zero value. Otherwise it is shown.
		if ((!TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())) || (!TextUtils.isEmpty(mImages.get(mCurrentIndex).getThumbnailPath())) || StringUtils.isGif(url) || 0 != imageInfo.getOriginal()) {
			mOriginalTextView.setVisibility(View.GONE);
		} else {
			mOriginalTextView.setText("原图");
			mOriginalTextView.setVisibility(View.VISIBLE);
		}
	}

	// 转换消息集合为需要的数据集合
	private void LoadTbMessageToDataList() {
		// With no images the adapter stays empty.
		if (mImages == null || mImages.size() == 0) {
			return;
		}
		HashMap<String, ArrayList<Object>> tmpMap = new HashMap<String, ArrayList<Object>>();
		List<String> keys = new ArrayList<String>();
		ArrayList<Object> messages;

		// keys holds each month once, in the order first seen, so the months can be sorted. An
		// image with no datetime gets no month and is left out of the list, but it stays in the
		// pager.
		for (int i = 0; i < mImages.size(); i++) {

			ImageInfo info = mImages.get(i);
			String month = getMonthByDate(info.getDatetime());
			if (!TextUtils.isEmpty(month)) {
				if (tmpMap.get(month) == null) {
					messages = new ArrayList<Object>();
					keys.add(month);
					tmpMap.put(month, messages);
					messages.add(info);
				} else {
					messages = tmpMap.get(month);
					messages.add(info);
				}
			}
		}

		// Keys are bare month numbers with no year, so images from the same month of different
		// years share one group. The sort is by number, highest month first: 12 before 9.
		Collections.sort(keys, new ComparatorValues());

		// Each group adds two entries. Example: images 0, 1 and 2 in months 3, 12 and 3 give the
		// entries "12", [image 1], "3", [image 0, image 2].
		for (String key : keys) {
			ArrayList<Object> infos = tmpMap.get(key);
			mGridViewListAdapter.add(key);
			mGridViewListAdapter.add(infos);
		}
	}
	/**
	 * Parses text in yyyy-MM-dd HH:mm:ss form and returns only its month, from 1 to 12, with no
	 * padding. Calendar.MONTH counts from zero, so a March timestamp gives 2 + 1, which is "3".
	 * Empty or null input returns null.
	 */
	private String getMonthByDate(String date){
		if (TextUtils.isEmpty(date))
			return null;

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;

		try {
			d = dateStr.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setTime(d);
		return String.valueOf(calendar.get(Calendar.MONTH) + 1);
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
	
	/************************************************* 实现监听方法 *************************************/
	@Override
	public void onClick(View v) {
		// Switches to list mode: the list is shown, and the pager and bottom line are hidden.
		if (v.getId() == R.id.activity_image_preview_menu_button) {
			mListView.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			mBottomLine.setVisibility(View.GONE);
		}else if(v.getId() == R.id.activity_image_preview_original_button_text){
			// The adapter shows the original for the current page. The item is then marked
			// original both in memory and in the database row for this user's message, and the
			// button is hidden.
			mPagerAdapter.showOrginal(mCurrentIndex);
			mPagerAdapter.notifyDataSetChanged();

			ImageInfo msg = mPagerAdapter.items().get(mCurrentIndex);
			msg.setOriginal(1);
			DbHelper.updateMsgImageOriginal(AppConfig.getInst().getUid(),msg.getMsgId(),true);

			mOriginalTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGridViewItemClick(String msgid) {
		int index = getIndexByMsgId(msgid);
		if(-1 != index){
			mViewPager.setCurrentItem(index);
			mListView.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			mBottomLine.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Linear search that returns the position of the first image whose msgId equals msgid. Null
	 * entries are skipped, and an empty msgid or no match returns -1.
	 */
	private int getIndexByMsgId(String msgid){
		for (int i = 0; i < mImages.size(); i++) {
			ImageInfo info = mImages.get(i);
			if (info!=null&&!TextUtils.isEmpty(msgid)&&info.getMsgId().equals(msgid)) {
				return i;
			}
		}
		return -1;
	}

	// ViewPager滑动监听事件
	class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int index) {
			mCurrentIndex = index;
			String url = mImages.get(mCurrentIndex).getUrl();
			boolean original = false;
			if(1==mImages.get(mCurrentIndex).getOriginal()){
				original = true;
			}
			if ((!TextUtils.isEmpty(mImages.get(mCurrentIndex).getLocalPath())) || (!TextUtils.isEmpty(mImages.get(mCurrentIndex).getThumbnailPath())) || StringUtils.isGif(url)||original) {
				mOriginalTextView.setVisibility(View.GONE);
			} else {
				mOriginalTextView.setText("原图");
				mOriginalTextView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}
	/************************************************* 时间比较方法 *************************************/
	public static final class ComparatorValues implements Comparator<String> {
		@Override
		public int compare(String v1, String v2) {
			if (TextUtils.isEmpty(v1)) {
				return -1;
			} else if (TextUtils.isEmpty(v2)) {
				return 1;
			}
			return Integer.valueOf(v2).compareTo(Integer.valueOf(v1));
		}
	}
	/**
	 * Holds one previewable image: its remote url, local and thumbnail paths, message id, the
	 * datetime text used for month grouping, and the int fields sel and original.
	 */
	public static class ImageInfo implements Parcelable {
		private String url;
		private String localPath;
		private String msgId;
		private String datetime;
		private String thumbnailPath;
		private int sel,original;

		public ImageInfo(String url, String localPath, String msgId,String datetime,String thumbnailPath,int sel,int original) {
			this.sel = sel;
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
		public void writeToParcel(Parcel dest,int flags) {
			dest.writeString(url);
			dest.writeString(localPath);
			dest.writeString(msgId);
			dest.writeString(datetime);
			dest.writeString(thumbnailPath);

			dest.writeInt(sel);
			dest.writeInt(original);
		}

		public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
			@Override
			public ImageInfo createFromParcel(Parcel source) {
				// Java evaluates arguments left to right, so each read lines up with the matching
				// write in writeToParcel.
				return new ImageInfo(source.readString(),source.readString(),source.readString(),source.readString(),source.readString(),source.readInt(),source.readInt());
			}

			@Override
			public ImageInfo[] newArray(int size) {
				return new ImageInfo[size];
			}
		};
	}

}
