package jd.dd.waiter.ui.widget;

/**
 * Receives scroll and touch events from a Scrollable view.
 */
public interface ObservableScrollViewCallbacks {
    /** Called when the ScrollView is scrolled */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    /** Called when the touch down event is called */
    void onDownMotionEvent();
    /** Called when the finger is released */
    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
