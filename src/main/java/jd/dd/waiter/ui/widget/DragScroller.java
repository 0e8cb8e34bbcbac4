/*
 * Scroll requests in four directions, or outside, during a drag.
 */
package jd.dd.waiter.ui.widget;

/**
 * 前向拖动监听类
 *
 */
public interface DragScroller {

    void scrollLeft();

    void scrollRight();

    void scrollTop();

    void scrollBottom();

    void scrollOutside();
}
