/*
 * A ScrollView that reports each scroll, each touch down, and each lift or cancel to a list of
 * callbacks. A down sets the first-scroll and dragging flags. onScrollChanged passes both flags,
 * then clears the first one and records the scroll direction. A lift or cancel clears dragging and
 * reports that direction, or STOP when the view did not scroll, and then forgets it for the next
 * gesture. It can also stop a given parent ViewGroup from taking a touch that starts on it.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that tells its callbacks of each scroll (with whether it is the first of a
 * touch and whether a finger drags), of touch down, and of touch up with the direction moved.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {

    private final List<ObservableScrollViewCallbacks> mCallbacks = new ArrayList<ObservableScrollViewCallbacks>();
    private int mPrevScrollY;
    private ScrollState mScrollState;
    private boolean mFirstScroll;
    private boolean mDragging;
    private ViewGroup mTouchInterceptionViewGroup;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks.isEmpty()) {
            return;
        }
        // Callbacks are called on a copy of the list, so a callback may add or remove callbacks
        // while it is being told.
        for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbacks)) {
            callbacks.onScrollChanged(t, mFirstScroll, mDragging);
        }
        // mFirstScroll is true only for the first scroll after a down; it stays false until the
        // next down.
        if (mFirstScroll) {
            mFirstScroll = false;
        }
        // A growing scroll offset counts as UP and a shrinking one as DOWN. For example, 100 to
        // 140 is UP. An equal offset leaves the state as it was.
        if (mPrevScrollY < t) {
            mScrollState = ScrollState.UP;
        } else if (t < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        }
        mPrevScrollY = t;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Down is caught in the intercept step because a ScrollView's children may take it
            // before onTouchEvent runs.
            mFirstScroll = mDragging = true;
            for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbacks)) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                for (ObservableScrollViewCallbacks callbacks : new ArrayList<ObservableScrollViewCallbacks>(mCallbacks)) {
                    // A null state means no scroll happened since the last lift, so STOP is
                    // reported.
                    callbacks.onUpOrCancelMotionEvent(mScrollState == null ? ScrollState.STOP : mScrollState);
                }
                // The state is cleared so the next gesture starts with no direction.
                mScrollState = null;
                break;
        }
        if (mTouchInterceptionViewGroup != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // On a down, the given parent is asked not to intercept, so this view keeps the
            // gesture.
            mTouchInterceptionViewGroup.requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    @Deprecated
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // The deprecated setter replaces every callback with the one given; a null leaves the list
        // empty.
        mCallbacks.clear();
        addScrollViewCallbacks(listener);
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // Nulls and callbacks already in the list are ignored, so each is told only once per
        // event.
        if (listener != null && !mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks.remove(listener);
    }

    @Override
    public void clearScrollViewCallbacks() {
        mCallbacks.clear();
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public void scrollVerticallyTo(int y) {
        scrollTo(0, y);
    }
}
