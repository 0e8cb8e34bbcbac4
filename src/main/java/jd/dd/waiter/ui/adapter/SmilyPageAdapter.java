/*
 * Splits a list of smileys into ViewPager pages, each one a GridView filled by a SmilyAdapter. The
 * constructor works out how many cells fit on a page from the screen width and dimension
 * resources, keeps one cell per page for a delete key, and inflates every page view up front.
 * instantiateItem takes that page's slice of the list, appends the delete entry and hands the
 * slice to the grid listener on each tap, so a tapped position indexes straight into it.
 */
package jd.dd.waiter.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.util.SmilyParser;

public class SmilyPageAdapter extends PagerAdapter {

	public static final int SSMAL_SIZE = 0;
	public static final int SBIG_SIZE = 1;
	private GridViewItemSelected listener;
	private Context mContext;
	private GridView mSmileyGridView;

	private ArrayList<View> mPageList = new ArrayList<View>();
	private int mPageCount;
	private List<Object> mSmilyList;
	private float[] mSize;
	private int mPageSize = 44;
	
	private int mSizeType;

	public SmilyPageAdapter(Context context, List<Object> recentList,int sizeType) {
		super();
		this.mContext = context;
		this.mSmilyList = recentList;
		this.mSize = new float[] {App.px(R.dimen.width_smily), App.px(R.dimen.height_smily) };
		mSizeType = sizeType;
		
		int width = App.getScreenWidth() - App.px(R.dimen.offset_simly_page) * 2; 
		int height = App.px(R.dimen.height_smily_page);
		
		// Cells per page is page area divided by cell area. Example: a 1000 by 400 pixel page with
		// 100 by 100 cells gives 40, and one is reserved below, leaving 39 smileys plus the delete
		// key.
		mPageSize = (int) (width * height / (mSize[0] * mSize[1]));
		// 保留一个位置给删除键
		mPageSize = mPageSize - 1;
		// Example: 100 smileys at 39 per page gives ceil(2.56) = 3 pages; an empty list still
		// yields one page that holds only the delete key.
		mPageCount = (int) Math.ceil((double) mSmilyList.size() / mPageSize);
		if (mPageCount <= 0) {
			mPageCount = 1;
		}
		mPageList.clear();

		int dotSize = App.px(R.dimen.height_smily_page_indicator);
		int marginSize = App
				.px(R.dimen.margin_horizontal_smily_indicator);
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(dotSize, dotSize);
		imageParam.leftMargin = marginSize;
		imageParam.rightMargin = marginSize;
		// Pages are inflated once here and reached by index in instantiateItem and destroyItem; a
		// size type other than the two constants stores null.
		for (int i = 0; i < mPageCount; i++) {
			View view = null;
			if (mSizeType == SSMAL_SIZE) {
				view = LayoutInflater.from(mContext).inflate(R.layout.chatting_smily_small_gridview, null);
			} else if (mSizeType == SBIG_SIZE) {
				view = LayoutInflater.from(mContext).inflate(R.layout.chatting_smily_big_gridview,null);
			}
			mPageList.add(view);
		}
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(mPageList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPageList.get(position);
		ViewPager pViewPager = ((ViewPager)container);
		pViewPager.addView(view);

		// Refers only to the grid of the most recently instantiated page.
		mSmileyGridView = (GridView) view
				.findViewById(R.id.chatting_smily_gridview);
		mSmileyGridView.setFocusable(false);
		// Example: 100 smileys at 39 per page, page 2 gives start 78 and end 117, which is cut to
		// 100, so the last page holds 22 smileys.
		int start = position * mPageSize;
		int end = (position + 1) * mPageSize;
		if (end > (mSmilyList.size() - 1)) {
			end = mSmilyList.size();
		}
		final ArrayList<Object> subList = new ArrayList<Object>();
		subList.addAll(mSmilyList.subList(start, end));
		// Every page ends with this delete entry, so its last grid position is the delete key.
		SmilyParser.SmilyEntry smilyEntry = new SmilyParser.SmilyEntry();
		smilyEntry.mIcon = R.drawable.icon_chatting_bar_smiley_delete;
		smilyEntry.mName = "删除";
		smilyEntry.mText = "#E-删除";
		subList.add(smilyEntry);

		// A new adapter is made each time a page is instantiated, bound to that page's own slice.
		final SmilyAdapter smilyAdapter = new SmilyAdapter(mContext, mSizeType);
		mSmileyGridView.setAdapter(smilyAdapter);
		mSmileyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (listener != null) {
							listener.onGridViewItemSelected(parent, view,
									position, id, subList);
						}
					}
				});
		smilyAdapter.setItems(subList);
       
		return view;
	}

	public void setOnGridViewItemSelectedListener(
			GridViewItemSelected listener) {
		this.listener = listener;
	}

	/**
	 * Smileys per page, not counting the delete cell.
	 */
	public int getRecentSmilyPageSize() {
		return mPageSize;
	}

	private static class DipUtil {

		public static int dip2px(Context context, float dpValue) {
			// Adding 0.5 before truncating rounds to the nearest pixel.
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dpValue * scale + 0.5f);
		}

		public static int px2dip(Context context, float pxValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return (int) (pxValue / scale + 0.5f) - 15;
		}
	}

	public interface GridViewItemSelected {
		public void onGridViewItemSelected(AdapterView<?> parent, View view,
				int position, long id, List<Object> items);
	}
}
