/*
 * Direction or stop state passed to onUpOrCancelMotionEvent callbacks.
 */
package jd.dd.waiter.ui.widget;

public enum ScrollState {
    STOP, UP, DOWN;
}
