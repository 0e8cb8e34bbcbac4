/*
 * Gives a fragment its own bar and content container through a NavigationBarFragmentImpl, made
 * anew each time the view is created. The content comes from the four-argument onCreateView hook,
 * and the container holding both the bar and the content is returned as the fragment's view.
 */
package me.evvedor.navigationbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment with its own navigation bar above its content. Subclasses make the content in
 * {@link #onCreateView(LayoutInflater, ViewGroup, ViewGroup, Bundle)}; clicks on the bar's items
 * come to {@link #onNavigationItemClick(NavigationBarItem)}, and the up item goes back.
 */
public class NavigationBarFragment extends Fragment implements OnNavigationItemClickListener {
    private NavigationBarFragmentImpl mImpl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mImpl = new NavigationBarFragmentImpl(this);
        // Set before the hook runs, so the bar already sends clicks to this fragment while
        // subclasses add their items.
        mImpl.setOnNavigationItemClickListener(this);
        View content = onCreateView(inflater, mImpl.getNavigationBarContentView(),
                mImpl.getNavigationBar(), savedInstanceState);
        mImpl.setContentView(content, null);
        return mImpl.getNavigationBarContainer();
    }

    /**
     * Makes the content shown below the bar; container is the content's parent, navigationBar
     * the bar.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, ViewGroup navigationBar,
            Bundle savedInstanceState) {
        // The default makes no content.
        return null;
    }

    /** The bar, once the view is made. */
    public NavigationBar getNavigationBar() {
        // Null until onCreateView has run.
        return mImpl != null ? mImpl.getNavigationBar() : null;
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        // getActivity is null once the fragment is detached; a click then does nothing.
        if (item.getId() == R.id.upNavigationItem && getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
