/*
 * Adapts the activity-based navigation bar implementation to a fragment by building it from the
 * fragment's activity. Content views go into the navigation bar's content container and replace
 * what was there before.
 */
package me.evvedor.navigationbar;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

class NavigationBarFragmentImpl extends NavigationBarActivityImpl {
    private WeakReference<Fragment> mFragment;

    public NavigationBarFragmentImpl(Fragment fragment) {
        // The fragment should be attached when this is built, because getActivity returns null
        // before attachment.
        super(fragment.getActivity());
        mFragment = new WeakReference<Fragment>(fragment);
    }

    @Override
    void setContentView(View view, ViewGroup.LayoutParams params) {
        // A null view is ignored; otherwise the existing children are removed so only one content
        // view remains, and it fills its parent when no params are given.
        if (view != null) {
            getNavigationBarContentView().removeAllViews();
            if (params == null) {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            getNavigationBarContentView().addView(view, params);
        }
    }

    @Override
    protected void onReplaceContentView(ViewGroup navigationBar, ViewGroup navigationBarContent) {

    }
}
