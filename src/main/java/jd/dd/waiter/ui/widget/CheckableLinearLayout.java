/*
 * A LinearLayout that keeps a checked flag and shows it as state_checked in its drawable state, so
 * selector backgrounds and child drawables can draw the checked look. Setting or toggling the flag
 * refreshes the drawable state, which calls back into onCreateDrawableState.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A contact row's or a gallery picture's root: the adapters take the row as a Checkable; its checked state shows
 * through the drawable state (state_checked).
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean mChecked;

    public CheckableLinearLayout(Context context) {
        super(context);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only when the flag really changes, so setting the same
        // value twice does no redraw work.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for because mergeDrawableStates writes state_checked into the
        // free space of the array it is given.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }
}
