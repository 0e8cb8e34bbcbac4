/*
 * Emoji picker panel that inflates its own layout, wires three tab labels and a ViewPager, and
 * builds one SmilyPageAdapter per emoji set (recent, classic and DongDong) during construction.
 * The classic set is shown first. Tapping a tab swaps which adapter the pager shows and marks only
 * that tab as selected. A grid-item listener given later through the setter is pushed into all
 * three adapters, because at construction the adapters only receive the still-null listener field.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.SmilyPageAdapter;
import jd.dd.waiter.ui.util.SmilyParser;

public class SmilyView extends LinearLayout implements View.OnClickListener {

    /**
     * These indices are both the positions in mTabs and the cases in switchSmilyCategory, so the
     * order tabs are added in init must match them.
     */
    private static final int SMILY_RECENT_INDEX   = 0;
    private static final int SMILY_CLASSIC_INDEX  = 1;
    private static final int SMILY_DONGDONG_INDEX = 2;

    /**
     * Stays null until the setter runs, so adapters built in init start with a null listener.
     */
    private SmilyPageAdapter.GridViewItemSelected mSmilyPageGridViewItemSelectedListener;
    // Emoji Tabs view
    private TextView mSmilyTabRecent;
    private TextView mSmilyTab01;
    private TextView mSmilyTab02;
    private List<TextView> mTabs;
    // smily pager adapter, view
    private SmilyPageAdapter mSmilyRecentPageAdapter;
    private SmilyPageAdapter mSmilyDongDongPageAdapter;
    private SmilyPageAdapter mSmilyPageAdapter;
    private SmilyParser mSmilyParser;
    // this view UI
    private ViewPager mSmilyPager;
    private Context mContext;
    private int mCategory = 0;

    public SmilyView(Context context) {
        super(context);
        init();
    }

    public SmilyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmilyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this. The layout is inflated with a null parent, which gives the
     * root no layout params, so MATCH_PARENT params are set by hand before it is added.
     */
    private void init() {
        mContext = getContext();
        mSmilyParser = SmilyParser.getInstance();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View root = inflater.inflate(R.layout.layout_smiley_view, null);
        root.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(root);
        setId(R.id.smily_view);

        mSmilyPager = (ViewPager) findViewById(R.id.chatting_bottom_ext_smiley_vp);
        mSmilyTabRecent = (TextView) findViewById(R.id.chatting_bottom_ext_smiley_pager_recent);
        mSmilyTabRecent.setOnClickListener(this);
        mSmilyTab01 = (TextView) findViewById(R.id.chatting_bottom_ext_smiley_pager_tab1);
        mSmilyTab01.setOnClickListener(this);
        mSmilyTab02 = (TextView) findViewById(R.id.chatting_bottom_ext_smiley_pager_tab2);
        mSmilyTab02.setOnClickListener(this);
        // The insertion order recent, tab1, tab2 gives positions 0, 1 and 2, which changeTabStatus
        // compares against its index.
        mTabs = new ArrayList<TextView>();
        mTabs.add(mSmilyTabRecent);
        mTabs.add(mSmilyTab01);
        mTabs.add(mSmilyTab02);
        // Size type 0 is passed unchanged to each of the three adapters.
        initSmilyData(0);
    }

    /**
     * Relies on the recent adapter that init creates, so it is non-null for any constructed view.
     */
    public int getRecentSmilyPageSize() {
        return mSmilyRecentPageAdapter.getRecentSmilyPageSize();
    }

    public CharSequence getSmileyLastMacher(CharSequence text) {
        return mSmilyParser.getSmileyLastMacher(text);
    }

    /**
     * Stores the listener and forwards it to all three adapters, replacing the null one they were
     * built with.
     */
    public void setmSmilyPageGridViewItemSelectedListener(SmilyPageAdapter.GridViewItemSelected listener) {
        this.mSmilyPageGridViewItemSelectedListener = listener;
        if (mSmilyRecentPageAdapter != null) {
            mSmilyRecentPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);
        }

        if (mSmilyDongDongPageAdapter != null) {
            mSmilyDongDongPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);
        }

        if (mSmilyPageAdapter != null) {
            mSmilyPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);
        }
    }

    /**
     * Builds the recent adapter from AppConfig's list and the DongDong and classic adapters from
     * the parser's data. It then shows the classic adapter and selects tab index 1, which is the
     * starting state of the panel.
     */
    private void initSmilyData(int sizeType) {
        mCategory = 1;

        // recently smilies
        mSmilyRecentPageAdapter = new SmilyPageAdapter(mContext, AppConfig.getInst().mSmilyRecentList, sizeType);
        mSmilyRecentPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);
        // dongdong smilies
        mSmilyDongDongPageAdapter =
                new SmilyPageAdapter(mContext, SmilyParser.getInstance().getDongDongData(), sizeType);
        mSmilyDongDongPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);
        // classic smilies
        mSmilyPageAdapter =
                new SmilyPageAdapter(mContext, SmilyParser.getInstance().getSmilyData(), sizeType);
        mSmilyPageAdapter.setOnGridViewItemSelectedListener(mSmilyPageGridViewItemSelectedListener);

        mSmilyPager.setAdapter(mSmilyPageAdapter);
        changeTabStatus(SMILY_CLASSIC_INDEX);
    }

    /**
     * Marks the tab at index as selected and clears every other tab. An index outside 0..2 clears
     * all of them.
     */
    private void changeTabStatus(int index) {
        if (mTabs != null) {
            for (int i = 0; i < mTabs.size(); i++) {
                TextView tv = mTabs.get(i);
                tv.setSelected(index == i);
            }
        }
    }

    /**
     * setAdapter replaces the pages the pager shows. An unknown index leaves the current adapter
     * in place.
     */
    private void switchSmilyCategory(int index) {
        switch (index) {
            case SMILY_RECENT_INDEX:
                mSmilyPager.setAdapter(mSmilyRecentPageAdapter);
                break;
            case SMILY_CLASSIC_INDEX:
                mSmilyPager.setAdapter(mSmilyPageAdapter);
                break;
            case SMILY_DONGDONG_INDEX:
                mSmilyPager.setAdapter(mSmilyDongDongPageAdapter);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab ids map to indices as follows: recent to 0, tab1 to 1 (classic adapter), tab2 to 2
        // (DongDong adapter). Clicks from any other view are ignored.
        int id = v.getId();
        switch (id) {
            case R.id.chatting_bottom_ext_smiley_pager_recent:
                mCategory = 0;
                switchSmilyCategory(0);
                changeTabStatus(0);
                break;
            case R.id.chatting_bottom_ext_smiley_pager_tab1:
                mCategory = 1;
                switchSmilyCategory(1);
                changeTabStatus(1);
                break;
            case R.id.chatting_bottom_ext_smiley_pager_tab2:
                changeTabStatus(2);
                mCategory = 2;
                switchSmilyCategory(2);
                break;
            default:
                break;

        }

    }

}
