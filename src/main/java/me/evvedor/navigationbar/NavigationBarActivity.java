/*
 * Routes every setContentView into a NavigationBarActivityImpl, made lazily on first use, so the
 * given content lands in the container below the bar instead of replacing the window content.
 * Titles set on the activity are copied to the bar.
 */
package me.evvedor.navigationbar;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An activity whose content stands below a navigation bar. Clicks on the bar's items come to
 * {@link #onNavigationItemClick(NavigationBarItem)}; the up item goes back.
 */
public class NavigationBarActivity extends FragmentActivity implements OnNavigationItemClickListener {
    private NavigationBarActivityImpl mImpl;

    private NavigationBarActivityImpl getImpl() {
        if (mImpl == null) {
            mImpl = new NavigationBarActivityImpl(this);
        }
        return mImpl;
    }

    /**
     * Asking for the bar before setContentView creates it but does not yet put it on screen.
     */
    public NavigationBar getNavigationBar() {
        return getImpl().getNavigationBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        getImpl().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getImpl().setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getImpl().setContentView(view, params);
    }

    /** The bar shows the title the screen sets (setTitle(int) comes here too). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getNavigationBar().setTitle(title);
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        // Only the up item is handled here; other items do nothing unless a subclass overrides
        // this method.
        if (item.getId() == R.id.upNavigationItem) {
            onBackPressed();
        }
    }
}
