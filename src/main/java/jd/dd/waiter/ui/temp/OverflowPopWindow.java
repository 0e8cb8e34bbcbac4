package jd.dd.waiter.ui.temp;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup menu over the screen: a touch outside or back closes it. showPopupWindow opens it
 * below its anchor, or closes it when it is open.
 */
public class OverflowPopWindow extends PopupWindow {

    public OverflowPopWindow(Context context, View contentView, int animationStyle) {
        this(context, contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, animationStyle);
    }

    public OverflowPopWindow(Context context, View contentView, int width, int height) {
        this(context, contentView, width, height, 0);
    }

    /**
     * A width or height of -1 is MATCH_PARENT.
     */
    public OverflowPopWindow(Context context, View contentView, int width, int height, int animationStyle) {
        super(contentView, width, height, true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        if (animationStyle != 0) {
            setAnimationStyle(animationStyle);
        }
    }

    public void showPopupWindow(View anchor) {
        showPopupWindow(anchor, 0, 0);
    }

    public void showPopupWindow(View anchor, int xoff, int yoff) {
        if (!isShowing()) {
            showAsDropDown(anchor, xoff, yoff);
        } else {
            dismiss();
        }
    }

    public void showPopWindowAtLocation(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }
}
