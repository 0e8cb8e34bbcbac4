/*
 * Wraps one TextView as a bar item: the constructor gives the view the item's id, the item as its
 * tag and the icon on its left, and the title and visibility calls act on that view.
 */
package me.evvedor.navigationbar;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * One clickable item of a navigation bar: a title and/or an icon, shown in an item group.
 */
public class NavigationBarItem {
    private final int mId;
    private final TextView mView;
    private Drawable mIcon;
    /**
     * Kept up to date by NavigationBarItemGroup: the group holding the item, or null while it is
     * in none.
     */
    NavigationBarItemGroup mParent;

    NavigationBarItem(int id, TextView view, CharSequence title, Drawable icon, int gravity) {
        mId = id;
        mView = view;
        mView.setId(id);
        mView.setTag(this);
        // Vertical centering is always added to the caller's gravity.
        mView.setGravity(gravity | Gravity.CENTER_VERTICAL);
        mView.setText(title);
        mIcon = icon;
        mView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    public int getId() {
        return mId;
    }

    public View getView() {
        return mView;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setTitle(CharSequence title) {
        mView.setText(title);
    }

    public void setTitle(int resId) {
        mView.setText(resId);
    }

    public boolean isVisible() {
        return mView.getVisibility() == View.VISIBLE;
    }

    /**
     * GONE, so a hidden item takes no room; isVisible is false for INVISIBLE as well.
     */
    public void setVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
