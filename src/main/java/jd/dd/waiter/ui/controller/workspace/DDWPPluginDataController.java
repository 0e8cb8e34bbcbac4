/*
 * Splits the data plugins into pages of three for a ViewPager and fills each item with a value
 * looked up by the plugin's startArgs. Layout and values arrive separately through onRefresh: type
 * 0 rebuilds mPages and the pages, then reselects the shown page on the outside listener so it can
 * fetch values; type 1 merges fetched values into mValues and rebinds the pages held. initViews
 * must run first, since every other method uses mPager and mIndicator.
 */
package jd.dd.waiter.ui.controller.workspace;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TPluginDataBatch;

/**
 * The data pager of the workspace: the data plugins (category 6), three a page, each showing its
 * name and today's value. onRefresh(0, plugins) lays out the pages; onRefresh(1, request) shows the
 * values a {@link TPluginDataBatch} fetched, keyed by each plugin's data type (startArgs). The page
 * listener hears the shown page selected when the pages are laid out, and on each swipe.
 */
public class DDWPPluginDataController {

    /**
     * Also sets the page count: seven plugins make pages of 3, 3 and 1.
     */
    private static final int PLUGINS_PER_PAGE = 3;
    private static final String EMPTY_VALUE = "--";

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mPageListener;
    private LinearLayout mIndicator;
    private final List<List<TbPlugin>> mPages = new ArrayList<List<TbPlugin>>();
    /**
     * Maps a data type (startArgs) to its shown value; values from every batch are kept, and a
     * later batch overwrites the same key.
     */
    private final Map<String, String> mValues = new HashMap<String, String>();
    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            // Inflated without attaching so the page can be filled before it is added to the
            // container.
            LinearLayout page = (LinearLayout) inflater.inflate(R.layout.page_wp_plugin_data, container, false);
            for (TbPlugin plugin : mPages.get(position)) {
                View item = inflater.inflate(R.layout.item_wp_plugin_data, page, false);
                // Width 0 with weight 1 splits the page evenly: three items take a third each, and
                // a last page with one item gives it the full width.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                // The tag is what bindValues reads to find the plugin of each item.
                item.setTag(R.id.pluginData, plugin);
                ((TextView) item.findViewById(R.id.holder_title)).setText(plugin.name);
                page.addView(item, lp);
            }
            container.addView(page);
            // Values already in mValues show as soon as a page is created, so swiping back to a
            // page needs no new fetch to fill it.
            bindValues(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so a new
            // plugin list replaces the old items.
            return POSITION_NONE;
        }
    };

    public void initViews(View root) {
        mPager = (ViewPager) root.findViewById(R.id.pager);
        mIndicator = (LinearLayout) root.findViewById(R.id.indicator);
        mPager.setAdapter(mAdapter);
        // This inner listener keeps the dots in step with swipes; the outside listener is added
        // separately.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshIndicator();
            }
        });
    }

    /**
     * Call after initViews: the listener is added to mPager, and kept so onRefresh can call it
     * too.
     */
    public void setPluginPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPageListener = listener;
        mPager.addOnPageChangeListener(listener);
    }

    /**
     * @param type 0: data is the list of data plugins to lay out; 1: data is the finished
     *             TPluginDataBatch whose values are shown.
     */
    @SuppressWarnings("unchecked")
    public void onRefresh(int type, Object data) {
        if (type == 0) {
            mPages.clear();
            // Any data that is not a List is treated as no plugins, which hides the pager.
            List<TbPlugin> plugins = data instanceof List ? (List<TbPlugin>) data : new ArrayList<TbPlugin>();
            // The min clips the last page: for seven plugins i runs 0, 3, 6 and the last page
            // holds only index 6.
            for (int i = 0; i < plugins.size(); i += PLUGINS_PER_PAGE) {
                mPages.add(new ArrayList<TbPlugin>(plugins.subList(i, Math.min(i + PLUGINS_PER_PAGE, plugins.size()))));
            }
            mPager.setVisibility(mPages.isEmpty() ? View.GONE : View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            refreshIndicator();
            // the page shown is selected anew, so its values are fetched as on a swipe
            if (mPageListener != null && !mPages.isEmpty()) {
                // Only the outside listener is called; the indicator was already redrawn above.
                mPageListener.onPageSelected(mPager.getCurrentItem());
            }
        } else if (type == 1 && data instanceof TPluginDataBatch) {
            TPluginDataBatch batch = (TPluginDataBatch) data;
            // A batch without a map or data leaves earlier values in place and just rebinds.
            if (batch.mDateMap != null && batch.mDateMap.data != null) {
                mValues.putAll(batch.mDateMap.data);
            }
            // The pager's children are the pages it currently holds; pages made later bind their
            // values in instantiateItem.
            for (int i = 0; i < mPager.getChildCount(); i++) {
                bindValues((ViewGroup) mPager.getChildAt(i));
            }
        }
    }

    /** The data plugins of the page shown now, empty when there is none. */
    public List<TbPlugin> getPluginsAtPage() {
        int index = mPager.getCurrentItem();
        // After a shorter list the current item may point past the pages, which gives an empty
        // list.
        return index < mPages.size() ? mPages.get(index) : new ArrayList<TbPlugin>();
    }

    private void bindValues(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View item = page.getChildAt(i);
            Object tag = item.getTag(R.id.pluginData);
            if (tag instanceof TbPlugin) {
                // A plugin whose type has no value yet shows EMPTY_VALUE.
                String value = mValues.get(((TbPlugin) tag).startArgs);
                ((TextView) item.findViewById(R.id.holder_desc)).setText(value == null ? EMPTY_VALUE : value);
            }
        }
    }

    private void refreshIndicator() {
        mIndicator.removeAllViews();
        // No dots for zero or one page.
        if (mPages.size() < 2) {
            return;
        }
        // Dots are 6dp with half that as margin on each side; at density 2 that is 12-pixel dots
        // with 6 pixels of margin on each side.
        int size = (int) (6 * mIndicator.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPages.size(); i++) {
            ImageView dot = new ImageView(mIndicator.getContext());
            // The current page's dot uses the highlight shape, the rest the plain one.
            dot.setImageResource(i == mPager.getCurrentItem() ? R.drawable.shape_circle_2ad2c9_radius_11 : R.drawable.shape_circle_dee1e1_radius_7);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            mIndicator.addView(dot, lp);
        }
    }
}
