/*
 * Keeps an ordered list of items and the container's child views at the same indexes, and sets
 * each item's parent so that an item belongs to one group at a time.
 */
package me.evvedor.navigationbar;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The items on one side of a navigation bar, laid out in the given container.
 */
public class NavigationBarItemGroup implements NavigationBarItemParent {
    private final ViewGroup mContainer;
    private final List<NavigationBarItem> mItems = new ArrayList<NavigationBarItem>();

    NavigationBarItemGroup(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public int getNavigationBarItemCount() {
        return mItems.size();
    }

    @Override
    public void addNavigationBarItem(NavigationBarItem item) {
        addNavigationBarItem(item, mItems.size());
    }

    @Override
    public void addNavigationBarItem(NavigationBarItem item, int index) {
        // Example: moving A within [A, B, C] to index 3 becomes index 2, so after removal [B, C]
        // gets A last; without the decrement, adding at 3 to a list of 2 would throw.
        if (item.mParent != null) {
            // The end counted with the item still in this group is one less once it is removed.
            if (item.mParent == this && index == mItems.size()) {
                index--;
            }
            item.mParent.removeNavigationBarItem(item);
        }
        mItems.add(index, item);
        mContainer.addView(item.getView(), index);
        item.mParent = this;
    }

    @Override
    public void removeNavigationBarItem(NavigationBarItem item) {
        int index = mItems.indexOf(item);
        // An item that is not in this group is ignored.
        if (index >= 0) {
            removeNavigationBarItem(index);
        }
    }

    @Override
    public void removeNavigationBarItem(int index) {
        // An index out of range throws from the list before the view is touched.
        NavigationBarItem item = mItems.remove(index);
        mContainer.removeView(item.getView());
        item.mParent = null;
    }
}
