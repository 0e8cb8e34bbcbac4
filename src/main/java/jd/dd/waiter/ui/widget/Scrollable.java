package jd.dd.waiter.ui.widget;

import android.view.ViewGroup;

/**
 * View that reports vertical scrolling to registered ObservableScrollViewCallbacks and can scroll
 * programmatically.
 */
public interface Scrollable {
    /**
     * Set {@link ObservableScrollViewCallbacks} to listen for view scrolling events.
     * @param listener The {@link ObservableScrollViewCallbacks} instance.
     * @deprecated Use {@link #addScrollViewCallbacks(ObservableScrollViewCallbacks)} instead.
     */
    @Deprecated
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Add {@link ObservableScrollViewCallbacks} to listen for view scrolling events.
     * @param listener The {@link ObservableScrollViewCallbacks} instance.
     */
    void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Remove {@link ObservableScrollViewCallbacks} from listening view scrolling events.
     * @param listener The {@link ObservableScrollViewCallbacks} instance.
     */
    void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Remove all {@link ObservableScrollViewCallbacks} from view scrolling events.
     */
    void clearScrollViewCallbacks();

    /** Returns the current scrollY position */
    int getCurrentScrollY();

    /**
     * Set the View to get touch events. The View will get touch events which are released before scrolling.
     * @param viewGroup Touch interception View.
     */
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    /**
     * Scrolls so that the vertical position becomes y.
     */
    public void scrollVerticallyTo(int y);
}
