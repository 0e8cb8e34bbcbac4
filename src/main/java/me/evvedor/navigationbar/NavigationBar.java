/*
 * Custom FrameLayout that, once inflated, finds its containers by id, builds the up item itself,
 * and shows or hides the up item, title and custom container from a bit mask of display options.
 * Items come from newNavigationBarItem and are placed through the primary or secondary group.
 * Every item view reports clicks to this bar, which forwards the clicked item to one listener.
 */
package me.evvedor.navigationbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The bar at the top of a screen: an up item, a primary (left) and a secondary (right) item group,
 * a title and a custom view, each shown as the display options say.
 */
public class NavigationBar extends FrameLayout implements View.OnClickListener {
    /** Shows the up item before the primary items. */
    public static final int DISPLAY_PRIMARY_NAVIGATION_AS_UP = 1;
    /** Shows the custom view. */
    public static final int DISPLAY_SHOW_CUSTOM = 2;
    /** Shows the title. */
    public static final int DISPLAY_SHOW_TITLE = 4;

    /**
     * Flags combine by OR: the default 1 | 4 = 5 shows the up item and the title and hides the
     * custom container.
     */
    private int mDisplayOptions = DISPLAY_PRIMARY_NAVIGATION_AS_UP | DISPLAY_SHOW_TITLE;
    private NavigationBarItem mUpItem;
    private NavigationBarItemGroup mPrimaryGroup;
    private NavigationBarItemGroup mSecondaryGroup;
    private TextView mTitleView;
    private ViewGroup mCustomContainer;
    private OnNavigationItemClickListener mListener;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The views are looked up here, so methods that touch them, such as setDisplayOptions and
     * setTitle, work only after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewGroup primary = (ViewGroup) findViewById(R.id.primaryNavigationItemContainer);
        mPrimaryGroup = new NavigationBarItemGroup(primary);
        mSecondaryGroup = new NavigationBarItemGroup(
                (ViewGroup) findViewById(R.id.secondaryNavigationItemContainer));
        mTitleView = (TextView) findViewById(R.id.navigationTitle);
        mCustomContainer = (ViewGroup) findViewById(R.id.navigationCustomContainer);
        mUpItem = newNavigationBarItem(R.id.upNavigationItem, null, R.drawable.ic_up, Gravity.LEFT);
        ViewGroup left = (ViewGroup) primary.getParent();
        // Added at index 0 of the primary container's parent, so the up item sits before the
        // primary items without being one of that group's items.
        left.addView(mUpItem.getView(), 0);
        applyDisplayOptions();
    }

    void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only views made by newNavigationBarItem carry a NavigationBarItem tag; clicks on
        // anything else are ignored.
        if (mListener != null && v.getTag() instanceof NavigationBarItem) {
            mListener.onNavigationItemClick((NavigationBarItem) v.getTag());
        }
    }

    public NavigationBarItem newNavigationBarItem(int id, CharSequence title, int icon, int gravity) {
        // attachToRoot is false: the bar supplies layout params, but the view is placed only when
        // the item is added to a group.
        TextView view = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.layout_navigation_bar_item, this, false);
        // An icon of 0 means no drawable, just as a title of 0 means no text in the overload
        // below.
        Drawable drawable = icon != 0 ? getResources().getDrawable(icon) : null;
        NavigationBarItem item = new NavigationBarItem(id, view, title, drawable, gravity);
        view.setOnClickListener(this);
        return item;
    }

    public NavigationBarItem newNavigationBarItem(int id, int title, int icon, int gravity) {
        return newNavigationBarItem(id, title != 0 ? getContext().getText(title) : null, icon, gravity);
    }

    public NavigationBarItemGroup getPrimaryNavigationBarItemGroup() {
        return mPrimaryGroup;
    }

    public NavigationBarItemGroup getSecondaryNavigationBarItemGroup() {
        return mSecondaryGroup;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int title) {
        mTitleView.setText(title);
    }

    public int getDisplayOptions() {
        return mDisplayOptions;
    }

    public void setDisplayOptions(int options) {
        mDisplayOptions = options;
        applyDisplayOptions();
    }

    private void applyDisplayOptions() {
        // Example: options 6 (CUSTOM | TITLE) hide the up item and show the title and the custom
        // view.
        mUpItem.setVisible((mDisplayOptions & DISPLAY_PRIMARY_NAVIGATION_AS_UP) != 0);
        mTitleView.setVisibility((mDisplayOptions & DISPLAY_SHOW_TITLE) != 0 ? VISIBLE : GONE);
        mCustomContainer.setVisibility((mDisplayOptions & DISPLAY_SHOW_CUSTOM) != 0 ? VISIBLE : GONE);
    }

    public void setCustomView(int layoutId) {
        // The inflated root is added with the params made in setCustomView(View, LayoutParams),
        // not its own layout size, because this path passes no params.
        setCustomView(LayoutInflater.from(getContext()).inflate(layoutId, mCustomContainer, false));
    }

    public void setCustomView(View view) {
        setCustomView(view, null);
    }

    /** Replaces the custom view; without params it fills the bar. */
    public void setCustomView(View view, ViewGroup.LayoutParams params) {
        // The previous custom view is always dropped; a null view just leaves the container empty,
        // and the container shows only while DISPLAY_SHOW_CUSTOM is set.
        mCustomContainer.removeAllViews();
        if (view != null) {
            if (params == null) {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            mCustomContainer.addView(view, params);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
