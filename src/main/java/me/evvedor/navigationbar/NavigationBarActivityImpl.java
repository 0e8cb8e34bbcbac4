/*
 * Builds the bar and the content container once, on first use of any accessor, and swaps content
 * into the container on each setContentView. The window receives the container on the first
 * content change only; later changes only notify the activity. The activity becomes the item click
 * listener when it implements the listener interface.
 */
package me.evvedor.navigationbar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a navigation bar above an activity's content: the content goes into the container below
 * the bar, and the whole is the activity's content view.
 */
class NavigationBarActivityImpl {
    private final Activity mActivity;
    private ViewGroup mContainer;
    private NavigationBar mNavigationBar;
    private ViewGroup mContent;
    /**
     * False until the container has become the window's content view.
     */
    private boolean mInstalled;

    public NavigationBarActivityImpl(Activity activity) {
        mActivity = activity;
    }

    private void ensureContainer() {
        if (mContainer == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Inflated without a parent; it is attached only when the window receives it.
            mContainer = (ViewGroup) inflater.inflate(R.layout.layout_navigation_bar_content, null);
            mNavigationBar = (NavigationBar) inflater.inflate(R.layout.layout_navigation_bar, mContainer, false);
            // Index 0 puts the bar before the content container that comes from the layout.
            mContainer.addView(mNavigationBar, 0);
            mContent = (ViewGroup) mContainer.findViewById(R.id.navigationBarContentContainer);
            if (mActivity instanceof OnNavigationItemClickListener) {
                mNavigationBar.setOnNavigationItemClickListener((OnNavigationItemClickListener) mActivity);
            }
            // The title is copied once here; later titles reach the bar only through
            // NavigationBar.setTitle.
            mNavigationBar.setTitle(mActivity.getTitle());
        }
    }

    void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
        ensureContainer();
        mNavigationBar.setOnNavigationItemClickListener(listener);
    }

    public NavigationBar getNavigationBar() {
        ensureContainer();
        return mNavigationBar;
    }

    ViewGroup getNavigationBarContainer() {
        ensureContainer();
        return mContainer;
    }

    ViewGroup getNavigationBarContentView() {
        ensureContainer();
        return mContent;
    }

    void setContentView(int layoutId) {
        ensureContainer();
        // Old content is removed first, so each call replaces the content rather than adding to
        // it.
        mContent.removeAllViews();
        LayoutInflater.from(mActivity).inflate(layoutId, mContent, true);
        onReplaceContentView(mNavigationBar, mContainer);
    }

    void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureContainer();
        mContent.removeAllViews();
        if (params == null) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mContent.addView(view, params);
        onReplaceContentView(mNavigationBar, mContainer);
    }

    /**
     * Called once new content stands in the container: the first time the container becomes the
     * window's content (which tells the activity), later the activity is told directly.
     */
    protected void onReplaceContentView(ViewGroup navigationBar, ViewGroup navigationBarContent) {
        if (!mInstalled) {
            mInstalled = true;
            // Done once: the container stays in the window afterwards and only its children
            // change.
            mActivity.getWindow().setContentView(navigationBarContent);
        } else {
            mActivity.onContentChanged();
        }
    }
}
