/*
 * GridLayout of PluginView tiles that reorders its children live while one of them is dragged over
 * it. onLayout snapshots each child's bounds into mAllBounds, recycling Rect objects through
 * mBoundsCaches. onDragOver hit-tests the drag point against those bounds and moves the dragged
 * view to the hit index; the resulting order is what getSortedChildren reports. setEditMode
 * toggles edit mode on editable tiles, and getChildCoodinateRelative maps a slot index to
 * coordinates in an ancestor.
 */
package jd.dd.waiter.ui.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;

public class PluginLayout extends GridLayout implements DropTarget {

    /**
     * Bounds of each child by index as of the last layout; the list is usable only while its size
     * equals the child count.
     */
    private ArrayList<Rect> mAllBounds = new ArrayList<>();

    /**
     * Pool of Rects reused across layout passes so that each pass does not allocate new ones.
     */
    private LinkedList<Rect> mBoundsCaches = new LinkedList<>();

    public PluginLayout(Context context) {
        this(context, null);
    }

    public PluginLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PluginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (Build.VERSION.SDK_INT > 11 && getLayoutTransition() != null) {
            // getLayoutTransition returns a transition only when animateLayoutChanges is enabled,
            // so this block runs only when it is set.
            LayoutTransition transition = getLayoutTransition();
            // Zero start delays plus disabled appear and disappear animations leave only the
            // change animations, each lasting 200 ms, so tiles start sliding immediately when a
            // neighbor moves.
            transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
            transition.setStartDelay(LayoutTransition.CHANGING, 0);
            transition.setStartDelay(LayoutTransition.APPEARING, 0);
            transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);

            transition.disableTransitionType(LayoutTransition.APPEARING);
            transition.disableTransitionType(LayoutTransition.DISAPPEARING);

            transition.setDuration(200);
        }
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap dragBitmap) {
        // Only PluginView sources are accepted; onDragOver later casts the source to View.
        return (source instanceof PluginView);
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap dragBitmap) {

    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap dragBitmap) {

    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap dragBitmap) {
        // The hit test uses bounds from the last layout, so x and y must be in this layout's
        // coordinates.
        int index = findIndexByCoordinate(x, y);
        if (index >= 0) {
            int fromIndex = indexOfChild((View) source);
            if (index != fromIndex) {
                View pluginView = (View) source;
                // Removal lowers the child count by one, so the old last index equals the new
                // count and the view is appended. For example, with 4 children, dragging index 0
                // onto index 3 removes it, leaves 3 children and appends it at index 3.
                removeView(pluginView);
                if (index >= getChildCount()) {
                    // addViewInLayout skips both the addView type check and its own layout
                    // request; removeView has already requested a layout, which refreshes
                    // mAllBounds.
                    addViewInLayout(pluginView, getChildCount(), pluginView.getLayoutParams());
                } else {
                    addViewInLayout(pluginView, index, pluginView.getLayoutParams());
                }
            }
        }
    }



    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo, Bitmap dragBitmap) {
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {

        // Every public addView overload ends in this method, so non-PluginView children are
        // rejected when they are inserted.
        if (!(child instanceof PluginView)) {
            throw new IllegalArgumentException("You must provide a view which inherit from PluginView");
        }

        super.addView(child, index, params);
    }

    private int findIndexByCoordinate(int x, int y) {
        // Between a change in child count and the next layout the list is stale, so this returns
        // -1 and onDragOver does nothing.
        if (getChildCount() == mAllBounds.size()) {
            int count = mAllBounds.size();

            for (int i = 0; i < count; i++) {
                Rect bounds = mAllBounds.get(i);
                if (bounds.contains(x, y)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        prepareViewBounds();
    }

    /**
     * Moves every current Rect into the pool, then rebuilds the list child by child, taking from
     * the pool and allocating only when the pool is empty.
     */
    private void prepareViewBounds() {
        final ArrayList<Rect> allBounds = mAllBounds;
        final LinkedList<Rect> boundsCaches = mBoundsCaches;
        while (allBounds.size() != 0) {
            Rect rect = allBounds.remove(0);
            boundsCaches.add(rect);
        }

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            Rect rect;
            if (boundsCaches.peek() == null) {
                rect = new Rect();
            } else {
                rect = boundsCaches.poll();
            }

            // The last child's rect extends to this layout's right edge, so a point to its right
            // on the same row maps to the last index. For example, a width of 300 with the last
            // child spanning 0..100 gives a rect of 0..300.
            int right = i == count - 1 ? getWidth() : child.getRight();

            rect.set(child.getLeft(), child.getTop(), right, child.getBottom());

            allBounds.add(rect);
        }
    }

    public void setEditMode(boolean editable) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof PluginView) {
                PluginView pluginView = (PluginView) view;
                // Tiles whose editable flag is false keep their current edit mode.
                if (pluginView.isEditable()) {
                    pluginView.setEditMode(editable);
                }
            }
        }
    }

    /**
     * Returns a new list in the current child order, which reflects any drag reordering.
     */
    public ArrayList<View> getSortedChildren() {
        int count = getChildCount();
        ArrayList<View> children = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            children.add(getChildAt(i));
        }

        return children;
    }

    public void getChildCoodinateRelative(int childIndex, Point o, ViewGroup parent) {
        if (o != null) {
            int coodinateXOffset = getPaddingLeft();
            int coodinateYOffset = getPaddingTop();

            int count = getChildCount();

            // An empty rect passed through offsetDescendantRectToMyCoords ends up at the child's
            // top-left in parent coordinates; parent must be an ancestor of this layout.
            Rect rect = new Rect();

            // An index past the end gives the slot after the last child. With 3 columns and 4
            // children (4 % 3 = 1), the slot sits to the right of the last child on its row. With
            // 6 children (6 % 3 = 0), x resets to the left padding and y moves one child height
            // below the last child's top.
            if(childIndex >= count) {

                View view = getChildAt(count - 1);
                parent.offsetDescendantRectToMyCoords(view, rect);

                int xOffset = (count % getColumnCount()) != 0 ? (rect.left + view.getWidth()) : coodinateXOffset;
                int yOffset = rect.top + (count % getColumnCount() == 0 ? view.getHeight() : 0);
                o.set(xOffset, yOffset);
            } else {
                for (int i = 0; i < count; i++) {

                    // For an index in range, only the matching child sets o; any other index
                    // leaves o untouched.
                    if (i == childIndex) {
                        View view = getChildAt(i);
                        parent.offsetDescendantRectToMyCoords(view, rect);
                        o.set(rect.left, rect.top);
                    }
                }
            }
        }
    }
}
