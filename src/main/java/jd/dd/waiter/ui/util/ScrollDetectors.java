/*
 * Both checks pass the negated finger movement to ViewCompat, so dx = 5 (finger moving right) asks
 * whether v can still scroll toward its left edge.
 */
package jd.dd.waiter.ui.util;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * Tells whether a view under a swipe can itself scroll that way, so the swipe goes to it and not
 * to the layout around it. dx and dy are the finger's movement; the content moves against it.
 */
public class ScrollDetectors {

    public static boolean canScrollHorizontal(View v, int dx) {
        return ViewCompat.canScrollHorizontally(v, -dx);
    }

    public static boolean canScrollVertical(View v, int dy) {
        return ViewCompat.canScrollVertically(v, -dy);
    }
}
