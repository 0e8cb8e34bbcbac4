/*
 * Splits a list of local plugins into ViewPager pages of up to four slots, each slot showing a
 * plugin's title and local icon. instantiateItem inflates a page, or reuses the one last removed
 * in destroyItem, and initData fills its slots from the plugin list by page and slot index. Each
 * filled slot carries its plugin as a tag and the shared click listener, so the handler given to
 * setPluginViewClickListener can tell which plugin was tapped.
 */
package jd.dd.waiter.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.chatUtils.DDVHOLocalPlugin;
import jd.dd.waiter.ui.util.ImageViewUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

/**
 * plugin页内容填充到此
 * 点击事件在外面知道
 * 页适配器
 */
public class DDLocalPluginsPageAdapter extends PagerAdapter
{
    private Context mContext;
    private GridView mSmileyGridView;
    // plugin view的JData
    private List<DDVHOLocalPlugin> mPlugins;

    private int mPageCount;
    private static final int PLUGIN_SIZE_ONE_PAGE = 4;

    /**
     * Pages filled before setPluginViewClickListener is called keep the listener that was current
     * when initData ran.
     */
    private android.view.View.OnClickListener listener;
    /**
     * Holds the single page most recently removed by destroyItem, so the next instantiateItem can
     * reuse it.
     */
    private View mCachePage;

    public DDLocalPluginsPageAdapter(Context context, List<DDVHOLocalPlugin> plugins)
    {
        this.mContext = context;
        this.mPlugins = plugins;

        int n = CollectionUtils.size(plugins);
        // This is ceiling division. 5 plugins give (5-1)/4+1 = 2 pages and 4 give 1. 0 gives
        // (-1)/4+1 = 1 because integer division truncates toward zero, so there is at least one
        // page.
        mPageCount = (n - 1) / PLUGIN_SIZE_ONE_PAGE + 1;

        if (mPageCount <= 0)
        {
            mPageCount = 1;
        }
    }

    public void setPluginViewClickListener(View.OnClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view)
    {
        // Remembers the removed page for reuse, replacing any page cached earlier, so at most one
        // view is held.
        mCachePage = (View) view;
        if (mCachePage != null)
            container.removeView(mCachePage);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Reuses the cached page and clears mCachePage, so the same View is handed out only once.
        View page = mCachePage;
        mCachePage = null;
        if (page == null)
        {
            page = LayoutInflater.from(mContext).inflate(R.layout.widget_localplugins, container, false);
        }
        // initData rebinds every slot, including its visibility, so a reused page keeps nothing
        // from its previous position.
        initData(page, position);
        container.addView(page);
        return page;
    }

    /**
     * 获取某个plugin view JData
     */
    private DDVHOLocalPlugin getPluginAtPageWithIndex(int page, int row)
    {
        // Gives the flat index into mPlugins: page 1, slot 2 yields 1*4+2 = 6.
        int index = page * PLUGIN_SIZE_ONE_PAGE + row;
        return CollectionUtils.objectAtIndex(mPlugins, index);
    }

    /**
     * 初始化具体页的数据
     */
    private void initData(View pageView, int page)
    {
        ViewGroup divPage = (ViewGroup) pageView.findViewById(R.id.page);
        List<View> children = ViewUtils.getChildrenAtId(pageView, R.id.holder_main);

        ViewUtils.getViewGoupAtId(divPage, R.id.row);

        // The number of slots comes from the holder_main children in the layout, while indexing
        // assumes four plugins per page.
        for (int i = 0; i < children.size(); i++)
        {
            DDVHOLocalPlugin plugin = getPluginAtPageWithIndex(page, i);
            View parent = children.get(i);

            if (plugin == null)
            {
                // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                parent.setVisibility(View.INVISIBLE);
            }
            else
            {
                TextViewUtils.setChildrenWithText(parent, R.id.holder_title, plugin.getTitle(), null);

                // 本地资源设置
                ImageView img = (ImageView) parent.findViewById(R.id.holder_icon);
                ImageViewUtils.setImageViewVisibleIfPossiable(img, R.id.holder_icon, plugin.getIconLocalRes(), null);

                parent.setVisibility(View.VISIBLE);
                // The tag lets the shared listener tell which plugin a click came from.
                parent.setTag(R.id.tag, plugin);
                parent.setOnClickListener(listener);
            }
        }
    }
}
