/*
 * Builds ViewPager pages from a list of fragment class names. getItem instantiates the class named
 * by a tab string and passes the new fragment to an optional init listener, and the same string
 * serves as the page title. setTabs swaps the list, bumps a version counter and notifies the
 * pager. Because getItemPosition always returns POSITION_NONE and ids mix that version with the
 * position, a tab change makes the pager drop every old page and build fresh ones.
 */
package jd.dd.waiter.ui.goods;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * 商品与推荐 模块适配器
 */
public class BaseViewPagerFragmentAdapter extends FragmentPagerAdapter
{
    private Context mContext;

    private List<String> mPagerTab;

    private IFragmentInitListener mFragmentInitListener;

    /**
     * Incremented by each setTabs and shifted into the upper 32 bits of item ids, so ids from
     * different tab lists never collide.
     */
    private int mTabsVersion;

    /**
     * The listener is read only inside getItem, so it must be set before the pager first asks for
     * pages or those pages miss initialisation.
     */
    public void setmFragmentInitListener(IFragmentInitListener mFragmentInitListener)
    {
        this.mFragmentInitListener = mFragmentInitListener;
    }

    public BaseViewPagerFragmentAdapter(Context mContext, android.support.v4.app.FragmentManager fm, List<String> mPagerTab)
    {
        super(fm);
        this.mContext = mContext;
        this.mPagerTab = mPagerTab;
    }

    public void setTabs(List<String> tabs)
    {
        mPagerTab = tabs;
        mTabsVersion++;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position)
    {
        // Each tab string must be a fully qualified Fragment class name, because
        // Fragment.instantiate throws if it cannot load and construct it.
        String tab = mPagerTab.get(position);
        Fragment fragment = Fragment.instantiate(mContext, tab);
        if(mFragmentInitListener != null)
        {
            mFragmentInitListener.initFragment(mContext, fragment, position);
        }
        return fragment;
    }

    @Override
    public int getCount()
    {
        return mPagerTab.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Each setTabs gives new ids, so the pager makes new fragments instead of reattaching the
        // ones kept under the old ids; a page's tab may name the same class as another page's.
        return ((long) mTabsVersion << 32) + position;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Every notifyDataSetChanged therefore removes all current pages instead of keeping any in
        // place.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The title is the raw class-name string from the tab list.
        return mPagerTab.get(position);
    }
}
