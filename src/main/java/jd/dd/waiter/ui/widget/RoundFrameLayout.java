/*
 * FrameLayout whose content appears with rounded corners, using a rounded-rect path rebuilt on
 * each size change. In the default type the children are drawn first, and the path, with inverse
 * fill, paints white over everything outside the rounded rect. In the transparent type the canvas
 * is clipped to the path before the children draw. Any other type value draws neither the children
 * nor a mask.
 */
package jd.dd.waiter.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import jd.dd.waiter.R;

/**
 * @Description 包含控件的容器，边角裁剪。
 *              默认方式只适用白色背景。
 */
public class RoundFrameLayout extends FrameLayout {

    private Paint mPaint;
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_TRANSPARENT = 1;
    private static final int BODER_RADIUS_DEFAULT = 10;
    private int mBorderRadius;
    private Path mShapePath;
    private int type;

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundFrameLayout);
        // The attribute default is 10 dp converted to pixels, for example 20 px at density 2.
        mBorderRadius = a.getDimensionPixelSize(0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BODER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
        type = a.getInt(1, TYPE_DEFAULT);
        a.recycle();
        init();
    }

    public RoundFrameLayout(Context context) {
        super(context);
        init();
    }

    @TargetApi(11)
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);

        // A zero radius, whether set explicitly or left by the one-argument constructor, falls
        // back to 20 px with no density scaling.
        if (mBorderRadius == 0) {
            mBorderRadius = 20;
        }
    }

    /**
     * 初始化圆角标记路径mShapePath
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            createShapePath(w, h);
        }
    }

    /**
     * The rect spans the whole view from 0,0, so padding is not taken into account.
     */
    private void createShapePath(int w, int h) {
        mShapePath = new Path();
        RectF r = new RectF(0, 0, w, h);
        mShapePath.addRoundRect(r, mBorderRadius, mBorderRadius, Path.Direction.CW);
        if (type == TYPE_DEFAULT) {
            // Inverse fill makes drawPath cover the area outside the rounded rect rather than
            // inside it.
            mShapePath.setFillType(Path.FillType.INVERSE_WINDING);
        } else {
            mShapePath.setFillType(Path.FillType.WINDING);
        }
    }

    /** 先绘制子控件，再用白色填充圆角以外的区域。 */
    private void dispatchDrawAsDefault(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Before the first size change the path is null, so children draw without a mask.
        if (mShapePath != null) {
            canvas.drawPath(mShapePath, mPaint);
        }
    }


    /** 按圆角路径裁剪画布后绘制子控件。 */
    private void dispatchDrawAsTransparent(Canvas canvas) {
        // Saving and restoring to the returned count keeps the clip from affecting anything drawn
        // after this view.
        int count = canvas.save();
        if (mShapePath != null) {
            canvas.clipPath(mShapePath);
        }

        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (type == TYPE_DEFAULT) {
            dispatchDrawAsDefault(canvas);
        } else if (type == TYPE_TRANSPARENT) {
            dispatchDrawAsTransparent(canvas);
        }
    }

}
