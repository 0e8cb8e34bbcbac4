/*
 * Adds no behaviour to LinearLayout; both constructors pass straight through, so it lays out
 * exactly like its parent class.
 */
package jd.dd.waiter.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The linear layout at the root of the sign-in screen (activity_login).
 */
public class ResizeLinearLayout extends LinearLayout {

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
