/*
 * Base activity for screens made of radio-button tabs above a ViewPager of fragments. onCreate
 * inflates the subclass layout, falling back to the default when layoutID returns 0, collects the
 * tab buttons, builds the fragment adapter from getInitialTabs and wires both listeners before
 * calling initViews last. Tabs and pages are kept in step both ways: a selected page checks its
 * tab, and checking a tab moves the pager, with mCrtPage tracking the index in both paths.
 */
package jd.dd.waiter.ui.ordermanage;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.goods.BaseViewPagerFragmentAdapter;
import jd.dd.waiter.ui.goods.IFragmentInitListener;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.ViewUtils;

/**
 * The Tab base Activity
 * 
 */
public abstract class DDTabActivity extends BaseActivity implements ViewPager.OnPageChangeListener, IFragmentInitListener,CompoundButton.OnCheckedChangeListener {
    // all the tabs of the current activity
    private List<RadioButton> mTabs;
    // the viewpager to contain the page view
    private ViewPager mPager;
    // adapter to contain initial fragments
    private BaseViewPagerFragmentAdapter mAdapter;
    // current page
    private int mCrtPage;

    protected int layoutID(){
        return R.layout.activity_tab;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutid = layoutID();
        if (layoutid == 0){
            layoutid = R.layout.activity_tab;
        }
        setContentView(layoutid);
        mPager = (ViewPager) findViewById(R.id.pager);
        View tabs = findViewById(R.id.tabs);
        mTabs = ViewUtils.getChildrenAtId(tabs,R.id.tab);
        List<String> tabFragments = getInitialTabs();

        mAdapter = new BaseViewPagerFragmentAdapter(this, getSupportFragmentManager(),tabFragments);
        ViewUtils.addComponentButtonCheckListener(mTabs,this);
        ViewUtils.setViewWithIndexTag(mTabs);

        mAdapter.setmFragmentInitListener(this);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);

        initViews();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Subclasses call this after changing what the adapter shows; it does nothing before onCreate
     * has built the adapter.
     */
    protected final void notifyDataChaneged(){
        if(mAdapter!= null){
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getPageIndex() {
        return mCrtPage;
    }

    @Override
    public void onPageSelected(int position) {
        // objectAtIndex may give no button for a position past the tab list, which
        // toggleViewChecked then receives as is.
        RadioButton target = CollectionUtils.objectAtIndex(mTabs, position);
        ViewUtils.toggleViewChecked(mTabs,target,true);
        mCrtPage = position;
        mPager.setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public abstract List<String> getInitialTabs();

    public abstract void initViews();

    /**
     * Only a check event whose tag is an Integer inside the adapter's page count moves the pager,
     * so unchecking and unknown tags are ignored; the result is always false, and subclasses may
     * override this to handle more.
     */
    protected boolean handleCompoundButtonCheckChanged(CompoundButton buttonView, boolean isChecked, Object tag) {
        if(isChecked && tag instanceof Integer){
            int index = (int)tag;
            int size = mAdapter.getCount();
            if(index >=0 && index < size){
                mCrtPage = index;
                mPager.setCurrentItem(index);
            }
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Object raw = buttonView.getTag();
        handleCompoundButtonCheckChanged(buttonView, isChecked, raw);
    }
}
