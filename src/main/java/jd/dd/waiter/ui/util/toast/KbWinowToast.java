/*
 * Types that describe a KbToast: Type says whether the toast closes when tapped, Animations how it
 * comes and goes, Background the colour it is drawn on, and OnClickListener is called on a tap
 * with the view and a Parcelable token.
 */
package jd.dd.waiter.ui.util.toast;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;

/**
 * Description: KbToast 的类型、动画、背景与点击事件
 *
 */
public class KbWinowToast {

    /**
     * STANDARD shows text only; a BUTTON toast also closes when tapped.
     */
    public enum Type {
        STANDARD, BUTTON
    }

    /**
     * How a toast comes and goes.
     */
    public enum Animations {
        FADE
    }

    /**
     * The toast's backing colour.
     */
    public enum Background {
        /**
         * Color.argb takes alpha first, so this gray is drawn partly see-through.
         */
        GRAY(Color.argb(0xE6, 0x50, 0x50, 0x50));

        final int color;

        Background(int color) {
            this.color = color;
        }
    }

    /**
     * 点击事件
     */
    public interface OnClickListener {
        void onClick(View view, Parcelable token);
    }
}
