/*
 * Text view that darkens its text while pressed by putting a translucent black SRC_ATOP color
 * filter on its paint and removing it on release. isSetXferMode remembers whether the filter is
 * on, so repeated press callbacks change the paint and request a redraw only once per state
 * change.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class ColorFilterTextView extends TextView {


    protected static final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0x1B000000, PorterDuff.Mode.SRC_ATOP);

    public ColorFilterTextView(Context context) {
        this(context, null);
    }

    public ColorFilterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorFilterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean isSetXferMode = false;

    @Override
    protected void dispatchSetPressed(boolean p) {
        super.dispatchSetPressed(p);
        setXferMode(p);
    }

    private final void setXferMode(boolean isFocus) {
        if (isFocus) {//touch down
            if (!isSetXferMode) {
                isSetXferMode = true;
                getPaint().setColorFilter(colorFilter);
                // The paint change shows only after a redraw, which postInvalidate requests.
                postInvalidate();
            }
        } else {//touch up or cancel

            if (isSetXferMode) {
                isSetXferMode = false;
                getPaint().setColorFilter(null);
                postInvalidate();
            }

        }
    }


}
