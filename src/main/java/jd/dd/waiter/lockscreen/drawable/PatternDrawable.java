/*
 * Draws a circular cell as concentric circles whose look depends on the drawable's state.
 * setBounds derives the inner and outer radii from the shorter side of the bounds minus the
 * padding. draw renders nothing until those radii are positive. Each draw fills a white disc and
 * an outline circle, then a selected or pressed ring and a matching centre dot, reusing three
 * Paint objects whose colour is reset before every shape.
 */
package jd.dd.waiter.lockscreen.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;

public class PatternDrawable extends Drawable {

    private int mColor;
    private int mBackgroundColor;
    private int mPositiveColor;
    private int mNegativeColor;
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};

    /**
     * Set only by setBounds; while it is zero, draw outputs nothing.
     */
    private int mCircleRadius;
    private int mCricleOutlineRadius;
    private int mCirlceOutlineColor = 0xfff7f8f8;
    private int mCirlceInnerColor = 0xffdadada;

    private int mStrokeWidth;
    private int mPadding;

    private Paint mBorderPaint;
    private Paint mCirclePaint;
    private Paint mBackgroundPaint;

    public PatternDrawable(Context context, int color, int backgroundColor, int positiveColor,
                           int negativeColor) {
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColor = color;
        mBackgroundColor = backgroundColor;
        mPositiveColor = positiveColor;
        mNegativeColor = negativeColor;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // One dp in pixels, truncated to int. It is the ring stroke width, and half of it is added
        // to the inset so the stroke, which straddles the oval's edge, stays inside the bounds.
        mStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm);
        mBorderPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundPaint.setColor(mBackgroundColor);
        // Default 10 dp inset. setPadding replaces it, but the radii are only recomputed on the
        // next setBounds call.
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, dm);
    }

    public PatternDrawable(Context context) {
        this(context, Color.parseColor("#50ffffff"), Color.parseColor("#50000000"), 0xff21b8b0, 0xfffa2b1c);
    }

    @Override
    public void draw(Canvas canvas) {

        int[] state = getState();

        if (mCircleRadius > 0) {

            // Copied so that the inset does not alter the drawable's own bounds.
            Rect bounds = new Rect(getBounds());
            bounds.inset(mStrokeWidth / 2 + mPadding, mStrokeWidth / 2 + mPadding);
            RectF boundf = new RectF(bounds);

            // The white fill covers the inset oval, so with non-square bounds it is an ellipse,
            // while the circles drawn below stay round.
            mCirclePaint.setColor(Color.WHITE);
            canvas.drawOval(boundf, mCirclePaint);

            //最外层圆圈边框
            mCirclePaint.setColor(mCirlceOutlineColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCricleOutlineRadius, mCirclePaint);

            // draw the circle and dot
            if (StateSet.stateSetMatches(STATE_SELECTED, state)) {
                mBorderPaint.setStyle(Paint.Style.STROKE);
                mBorderPaint.setColor(mNegativeColor);
                canvas.drawOval(boundf, mBorderPaint);

                //中心圆圈
                mCirclePaint.setColor(mCirlceInnerColor);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCircleRadius, mCirclePaint);

            } else if (StateSet.stateSetMatches(STATE_PRESSED, state)) {
                mBorderPaint.setStyle(Paint.Style.STROKE);
                mBorderPaint.setColor(mPositiveColor);
                canvas.drawOval(boundf, mBorderPaint);
                //中心圆圈
                mCirclePaint.setColor(mPositiveColor);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCircleRadius, mCirclePaint);
            } else {
                //中心圆圈
                mCirclePaint.setColor(mCirlceInnerColor);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCircleRadius, mCirclePaint);
            }
        }
    }


    /**
     * Set the inset between the bounds and the drawn circles
     */
    public void setPadding(int padding) {
        mPadding = padding;
        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // For 86x100 bounds with 10 px padding: the shorter side 86 halves to 43, minus 10 gives
        // 33, so the centre dot radius is (int)(9.9) = 9 and the outline radius is (int)(23.1) =
        // 23.
        int radius = (int) (Math.min(right - left, bottom - top) * 0.5f - mPadding);
        // A zero or negative radius leaves the previous radii in place, so bounds too small for
        // the padding keep the old sizes.
        if (radius > 0) {
            mCircleRadius = (int) (radius * .3f);
            mCricleOutlineRadius = (int) (radius * .7f);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
