/*
 * Splits a smiley list into pages for a ViewPager. The constructor estimates how many cells fit in
 * a screen-wide, 240dp-tall area, keeps one cell for a delete button, pre-inflates one grid layout
 * per page and adds one indicator dot per page to the supplied layout and list. instantiateItem
 * attaches a page, fills its GridView with a new SmilyAdapter over that page's slice plus a delete
 * entry, and forwards taps to the registered GridViewItemSelected together with that slice, so tap
 * positions refer to the page's own list. Page views are kept by position, and destroyItem only
 * detaches them.
 */
package jd.dd.seller.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jd.dd.seller.App;
import jd.dd.seller.R;
import jd.dd.seller.ui.util.SmilyParser;

public class SmilyPageAdapter extends PagerAdapter {

	public static final int SSMAL_SIZE = 0;
	public static final int SBIG_SIZE = 1;
	private ArrayList<View> mPageList = new ArrayList<View>();
	private GridView mSmileyGridView;
	/**
	 * Initial value is always overwritten in the constructor.
	 */
	private int mPageSize = 44;
	private int mPageCount;
	private GridViewItemSelected listener;
	private List<Object> mSmilyList;
	private int mSizeType;
	private Context mContext;
	private LinearLayout mSmilyIndicatorLayout;
	private ArrayList<ImageView> mIndicatorList;
	private float[] mSize;

	public SmilyPageAdapter(Context context, List<Object> smilyList,
			LinearLayout smilyIndicatorLayout,
			ArrayList<ImageView> indicatorList, int sizeType) {
		mContext = context;
		mSmilyList = smilyList;
		mIndicatorList = indicatorList;
		mSmilyIndicatorLayout = smilyIndicatorLayout;
		// Both size types use 49.5dp cells; any other sizeType leaves mSize null and the page-size
		// calculation below throws NullPointerException.
		if (sizeType == SSMAL_SIZE) {
			mSize = new float[] { 49.5f, 49.5f };
		} else if (sizeType == SBIG_SIZE) {
			mSize = new float[] { 49.5f, 49.5f };
		}
		mSizeType = sizeType;
		int width = App.getInst().getScreenWidth();
		int height = DipUtil.dip2px(mContext, 240);
		// Area-based estimate; at density 2 on a 1080px-wide screen: 1080 × 480 / (99 × 99) =
		// 518400 / 9801 = 52 cells.
		mPageSize = width * height / (DipUtil.dip2px(mContext, mSize[0]) * DipUtil.dip2px(mContext, mSize[1]));
		// One cell per page is reserved for the delete entry added in instantiateItem, so the
		// example above holds 51 smileys.
		mPageSize--;
		// With 51 per page, 120 smileys give ceil(2.35) = 3 pages.
		mPageCount = (int) Math.ceil((double) mSmilyList.size() / mPageSize);
		// An empty list computes zero pages; forcing one gives a single page holding only the
		// delete entry.
		if (mPageCount <= 0) {
			mPageCount = 1;
		}
		// Old dots are removed from the layout, while mIndicatorList is only appended to here.
		mSmilyIndicatorLayout.removeAllViews();
		mPageList.clear();
		for (int i = 0; i < mPageCount; i++) {
			View view = null;
			if (mSizeType == SSMAL_SIZE) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.chatting_smily_small_gridview, null);
			} else if (mSizeType == SBIG_SIZE) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.chatting_smily_big_gridview, null);
			}

			mPageList.add(view);
			// 显示页面指示器
			ImageView iv = new ImageView(mContext);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			iv.setLayoutParams(lp);
			iv.setPadding(0, 0, 5, 0);
			if (i == 0) {
				// The first dot starts in the pressed state because the pager opens on page 0.
				iv.setImageResource(R.drawable.chatting_smily_page_tag_pressed);
			} else {
				iv.setImageResource(R.drawable.chatting_smily_page_tag_normol);
			}
			mIndicatorList.add(iv);
			mSmilyIndicatorLayout.addView(iv);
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
		final View view = mPageList.get(position);
		((ViewPager) container).addView(view);

		// The field is overwritten on each instantiation, so it refers to the grid of the page
		// created most recently.
		mSmileyGridView = (GridView) view
				.findViewById(R.id.chatting_smily_gridview);
		mSmileyGridView.setFocusable(false);

		// Page 1 with 51 per page covers indices 51 up to 102.
		int startPosition = position * mPageSize;
		int endPosition = (position + 1) * mPageSize;
		// Caps the last page; for 120 smileys page 2 computes 153, which exceeds 119, so it ends
		// at 120.
		if (endPosition > mSmilyList.size() - 1) {
			endPosition = mSmilyList.size();
		}
		// A copy, so appending the delete entry leaves the caller's list untouched.
		final ArrayList<Object> subList = new ArrayList<Object>();
		subList.addAll(mSmilyList.subList(startPosition, endPosition));
		SmilyParser.SmilyEntry smilyEntry = new SmilyParser.SmilyEntry();
		smilyEntry.mIcon = R.drawable.chatting_smily_delete_btn_seletor;
		smilyEntry.mName = "删除";
		smilyEntry.mText = "#E-删除";
		subList.add(smilyEntry);
		// Each instantiation builds a fresh adapter, so a re-attached page gets new cell views.
		final SmilyAdapter smilyAdapter = new SmilyAdapter(mContext, mSizeType);
		mSmileyGridView.setAdapter(smilyAdapter);
		mSmileyGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener is read at tap time, so one registered after pages are built still
				// receives taps.
				if (listener != null) {
					listener.onGridViewItemSelected(parent, view, position, id, subList);
				}
			}
		});
		// setItems adopts subList by reference and notifies the grid.
		smilyAdapter.setItems(subList);
		return view;
	}

	public void setOnGridViewItemSelectedListener(GridViewItemSelected listener) {
		this.listener = listener;
	}

	public interface GridViewItemSelected {
		void onGridViewItemSelected(AdapterView<?> parent, View view,
				int position, long id, List<Object> subList);
	}

	public int getRecentSmilyPageSize() {
		// Smileys per page, not counting the delete cell.
		return mPageSize;
	}
	
	private static class DipUtil {
	    public static int dip2px(Context context, float dpValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        // Adding 0.5 before truncating rounds to the nearest pixel, so 49.5dp at density 2
	        // becomes 99px.
	        return (int) (dpValue * scale + 0.5f);
	    }

	    public static int px2dip(Context context, float pxValue) {
	        final float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (pxValue / scale + 0.5f) - 15;
	    }
	}
}
