/*
 * Image view that darkens itself while pressed by setting a translucent black SRC_ATOP color
 * filter, either on its image or on its background. Two styleable attributes choose whether the
 * effect is on and where it goes, and setSelectOnly turns the press effect off. dispatchSetPressed
 * drives onFocus, which posts the filter change to the view's queue.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import jd.dd.waiter.R;

public class ColorFilterImageView extends BaseLogImageView {

    /**
     * ARGB color with alpha 0x1B (27 of 255, about 11%) over black; SRC_ATOP draws it only over
     * pixels that are not transparent.
     */
    protected static final int MASK_COLOR = 0x1B000000;
    protected static final String TAG = "ColorFilterImageView";

    protected static final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(MASK_COLOR, PorterDuff.Mode.SRC_ATOP);
    private boolean colorFilterOnImage = true;
    protected boolean isSelectOnly = false;
    protected boolean isSelectEnable = false;
    protected boolean colorFilterEnable =true;

    public ColorFilterImageView(Context context) {
        this(context,null);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ColorFilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        // Attribute index 0 enables the effect and index 1 puts it on the image rather than the
        // background; both default to true when unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorFilter, defStyleAttr, 0);
        colorFilterEnable = ta.getBoolean(0,true);
        colorFilterOnImage = ta.getBoolean(1,true);
        ta.recycle();
    }

    /**
     * 设置为选中模式，按下时不再显示阴影。
     * @param pressEnable
     */
    public void setSelectOnly(boolean pressEnable) {
        // Marks select-only mode; isSelectEnable is forced true whatever the argument.
        this.isSelectOnly = pressEnable;
        this.isSelectEnable = true;
    }

    public  void setSelectEnable(boolean pressEnable){
        this.isSelectEnable = pressEnable;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // The press effect is skipped in select-only mode, while disabled, or when the attribute
        // turned it off.
        if(!this.isSelectOnly && this.isEnabled() && colorFilterEnable) {
            this.onFocus(pressed);
        }
    }

    @Override
    protected void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
    }

    protected void onFocus(boolean boo) {
        if(this.isEnabled()){
            if(boo){
                // Posted rather than applied at once, so it runs after the current press dispatch;
                // a quick press and release queues both changes, which run in order.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setColorFilter(colorFilter);
                    }
                });
            }else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        setColorFilter(null);
                    }
                });
            }
        }
    }

    public void setColorFilterOnImage(boolean onImage) {
        this.colorFilterOnImage = onImage;
    }

    /**
     * colorFilterOnImage 为 false 时，滤镜作用于背景。
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        // When the background is the target and none is set, the filter is dropped.
        if(colorFilterOnImage) {
            super.setColorFilter(cf);
        } else {
            Drawable d = getBackground();
            if(d != null) {
                d.setColorFilter(cf);
            }
        }
    }

}
