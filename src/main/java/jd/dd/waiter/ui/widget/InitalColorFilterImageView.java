/*
 * Tints an image view with a SRC_ATOP color filter in its normal state and swaps to a second
 * filter when it becomes selected, building on ColorFilterImageView. Either setup reads a color
 * state list from styled attributes, or a caller uses one of the setInitalColor variants; both
 * fill mInitalColorFilter and mFocusColorFilter. Selection changes flow through setSelected or
 * dispatchSetSelected into onFocus, which posts applyFocusState or applyNormalState to the view's
 * message queue. The two filter fields are the only state this class adds, and a null normal
 * filter clears the tint when applied.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import jd.dd.waiter.R;
import jd.dd.waiter.util.ViewUtils;

/**
 * @Description: 此类用于初始化颜色的Imageview，支持selector
 */
public class InitalColorFilterImageView extends ColorFilterImageView {

    /**
     * Filter for the unselected state; it stays null until setup or a setInitalColor call assigns
     * it, and applyNormalState applies it even when null.
     */
    private ColorFilter mInitalColorFilter = null;
    /**
     * Filter for the selected state; while it is null, applyFocusState falls back to the inherited
     * colorFilter field.
     */
    private ColorFilter mFocusColorFilter = null;

    public InitalColorFilterImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs, defStyleAttr);
    }

    public InitalColorFilterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InitalColorFilterImageView(Context context) {
        this(context, null);
    }

    /**
     * 从 ViewFeature 属性中读取初始颜色（及按下状态颜色）并应用。
     **/
    private void setup(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is passed through so a theme style can supply the attribute; the array is
        // recycled at the end of this method.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewFeature, defStyleAttr, 0);

        if (typedArray.hasValue(7)) {
            ColorStateList defaultStateFilterColorStateList = typedArray.getColorStateList(7);
            int normalColor = defaultStateFilterColorStateList.getDefaultColor();
            // Looking up PRESSED_ENABLED_STATE_SET with normalColor as the fallback yields
            // normalColor when the list has no entry for that state.
            int pressedColor = defaultStateFilterColorStateList.getColorForState(View.PRESSED_ENABLED_STATE_SET, normalColor);
            // Equal colors mean there is no distinct pressed entry, so the focus tint is derived
            // by blending with a fixed focus color; otherwise the pressed color itself becomes the
            // focus filter. Both calls pass isSetNow false, so the normal filter is applied
            // explicitly right after.
            if (normalColor == pressedColor) {
                this.setInitalColor(defaultStateFilterColorStateList.getDefaultColor());
            } else {
                this.setInitalColorWithTargetMaskColor(defaultStateFilterColorStateList.getDefaultColor(), pressedColor, false);
            }
            // 应该在 setColorFilter 之前设置  colorfilter
            setColorFilter(mInitalColorFilter);
        }

        typedArray.recycle();
    }


    public void setInitalColor(int color) {
        setInitalColor(color, false);
    }

    public void setInitalColor(int color, int maskcolor) {
        setInitalColor(color, maskcolor, false);
    }

    public void setInitalColor(int color, boolean isSetNow) {
        // Delegates to the three-argument blend with a fixed focus color of 0x1b000000; only that
        // color's RGB channels are read there, so its alpha byte has no effect.
        setInitalColor(color, 0x1b000000, isSetNow);
    }

    /**
     * The superclass call runs first so the selected state is updated before the tint is
     * scheduled; onFocus is reached only while the inherited isSelectEnable flag is set.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (isSelectEnable) {
            onFocus(selected);
        }
    }

    /**
     * 按 color 的透明度把 color 与 focuscolor 混合，得到选中/按下状态使用的不透明颜色。
     **/
    public void setInitalColor(int color, int focuscolor, boolean isSetNow) {
        // The initial color's alpha, as a fraction a, weights each channel toward the focus color.
        // For example, initial 0x00FF0000 (a = 0) gives focus RGB FF0000, while any fully opaque
        // initial color (a = 1) gives exactly the focus color's RGB.
        float color_alpha = (float) Color.alpha(color) / 255;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int red_maskcolor = Color.red(focuscolor);
        int green_maskcolor = Color.green(focuscolor);
        int blue_maskcolor = Color.blue(focuscolor);

        red = (int) (red * (1 - color_alpha) + red_maskcolor * (color_alpha));
        green = (int) (green * (1 - color_alpha) + green_maskcolor * (color_alpha));
        blue = (int) (blue * (1 - color_alpha) + blue_maskcolor * (color_alpha));

        // Alpha is forced to 0xff, so the focus tint is always opaque; the int casts truncate,
        // which keeps each channel within 0..255.
        int bgmaskColorfornormal = red << 16 | green << 8 | blue | 0xff << 24;
        mFocusColorFilter = new PorterDuffColorFilter(bgmaskColorfornormal, PorterDuff.Mode.SRC_ATOP);
        // The normal filter uses the initial color unchanged, including its alpha.
        setInitalColorFiter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), isSetNow);
    }

    public void setInitalColorWithTargetMaskColor(int inital_color, int focuscolor, boolean isSetNow) {
        // A zero color skips the update and leaves the previous normal filter, possibly null, in
        // place; a zero focus color likewise keeps the old focus filter. No blending happens here:
        // the focus color is used exactly as given.
        if (inital_color != 0) {
            float color_alpha = (float) Color.alpha(inital_color) / 255;
            int red = Color.red(inital_color);
            int green = Color.green(inital_color);
            int blue = Color.blue(inital_color);
            setInitalColorFiter(new PorterDuffColorFilter(inital_color, PorterDuff.Mode.SRC_ATOP), isSetNow);
        }

        if(focuscolor != 0) {
            mFocusColorFilter = new PorterDuffColorFilter(focuscolor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * set up "normal" state color filter, applying it immediately only when isSetNow is true.
     *
     * @param inital_color   new color filter
     */
    private void setInitalColorFiter(ColorFilter inital_color, boolean isSetNow) {
        // Without isSetNow the filter is only stored, and it takes effect at the next
        // applyNormalState, for example when selection clears.
        mInitalColorFilter = inital_color;
        if(isSetNow){
            setColorFilter(mInitalColorFilter);
            ViewUtils.postInvalidate(this);
        }
    }



    protected void applyFocusState() {
        // The fallback to the inherited colorFilter applies only when no focus filter has been
        // built yet.
        setColorFilter( mFocusColorFilter != null ? mFocusColorFilter : colorFilter);
    }

    protected void applyNormalState() {
        setColorFilter(mInitalColorFilter);
    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        // Mirrors setSelected for selection pushed down from a parent group, so a child of a
        // selected group also updates its tint when isSelectEnable is set.
        if (isSelectEnable){
            onFocus(selected);
        }
    }

    /**
     * 如果是选中状态会 给图片增加一个点击色。
     * */
    @Override
    protected void onFocus(final boolean showFade) {
        // Disabled views ignore selection changes and keep their current filter. The swap is
        // posted, so it runs on the UI thread after the current call returns.
        if (isEnabled()) {
            if(showFade){
                post(new Runnable() {
                    @Override
                    public void run() {
                        applyFocusState();
                    }
                });
            } else{
                // when select state is changed, we should call applyNormalState function
                // to refresh color status
                post(new Runnable() {
                    @Override
                    public void run() {
                        applyNormalState();
                    }
                });
            }
        }
    }

}
