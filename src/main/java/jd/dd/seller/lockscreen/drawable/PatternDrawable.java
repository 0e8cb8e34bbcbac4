/*
 * Draws one node of a gesture-pattern grid as a ring inside its bounds, and changes its look by
 * drawable state. When selected it draws a filled background, a ring and a center dot in the
 * negative color. When pressed it draws the same three parts in the positive color. In any other
 * state it draws only a ring in the base color. Sizes are converted from dp once in the
 * constructor, and setPadding changes the inset and redraws.
 */
package jd.dd.seller.lockscreen.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;

public class PatternDrawable extends Drawable {
    private Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBackgroundColor;
    private int mCircleRadius;
    private int mColor;
    private int mPositiveColor;
    private int mNegativeColor;
    private int mStrokeWidth;
    private int mPadding;

    private static final int[] STATE_SELECTED = {
            android.R.attr.state_selected
    };

    private static final int[] STATE_PRESSED = {
            android.R.attr.state_pressed
    };

    /**
     * Passes four fixed ARGB colors to the full constructor, in this order: base, background,
     * positive, negative.
     */
    public PatternDrawable(Context context) {
        this(context,
                Color.parseColor("#50ffffff"),
                Color.parseColor("#50000000"),
                Color.parseColor("#ff76b7ff"),
                Color.parseColor("#ffff655e")
        );
    }

    public PatternDrawable(Context context, int color, int backgroundColor, int positiveColor, int negativeColor) {
        mColor = color;
        mBackgroundColor = backgroundColor;
        mPositiveColor = positiveColor;
        mNegativeColor = negativeColor;

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // Values are converted from dp to pixels and truncated to int. At density 2 the dot radius
        // is 30 px, the stroke 8 px and the padding 20 px.
        mCircleRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
        mStrokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        mBorderPaint.setStrokeWidth(mStrokeWidth);

        mBackgroundPaint.setColor(mBackgroundColor);

        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
    }

    @Override
    public void draw(Canvas canvas) {
        final int[] state = getState();
        final Rect bounds = new Rect(getBounds());

        // Insetting by half the stroke plus the padding keeps the whole stroke inside the bounds.
        // With an 8 px stroke and 20 px padding, each side moves in 24 px, so 120 px bounds give a
        // 72 px oval.
        bounds.inset(mStrokeWidth / 2 + mPadding, mStrokeWidth / 2 + mPadding);
        RectF rect = new RectF(bounds);

        // Selected is tested first, so a state that is both selected and pressed draws in the
        // negative color.
        if (StateSet.stateSetMatches(STATE_SELECTED, state)) {
            canvas.drawOval(rect, mBackgroundPaint);

            // All three branches share the border paint and recolor it on every draw, so its style
            // and color must be set before each use.
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mNegativeColor);
            canvas.drawOval(rect, mBorderPaint);

            mCirclePaint.setColor(mNegativeColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCircleRadius, mCirclePaint);
        }else if(StateSet.stateSetMatches(STATE_PRESSED, state)) {
            canvas.drawOval(rect, mBackgroundPaint);

            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mPositiveColor);
            canvas.drawOval(rect, mBorderPaint);

            mCirclePaint.setColor(mPositiveColor);
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), mCircleRadius, mCirclePaint);
        } else {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mColor);
            canvas.drawOval(rect, mBorderPaint);
        }
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Takes pixels, not dp, and replaces the constructor's value; invalidateSelf makes the new
     * inset show at the next draw.
     */
    public void setPadding(int padding) {
        mPadding = padding;

        invalidateSelf();
    }
}
