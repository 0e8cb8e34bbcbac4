/*
 * One static helper that passes a drawable to View.setBackground and does nothing when the view is
 * null.
 */
package jd.dd.waiter.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Calls whose name changed between Android versions.
 */
public class APICompatUtil {

    /** Sets (or with null, clears) the view's background. */
    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        view.setBackground(drawable);
    }
}
