/*
 * TextView that can draw a filled circle over its content, placed by separate vertical and
 * horizontal gravity values. init reads the gravity, visibility, color, radius and offsets from
 * styled attributes, and setRedDotAvailable toggles drawing. On each draw, dispatchDraw computes
 * the circle center from the view size, the radius, any compound drawable on that side and the
 * offsets.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import jd.dd.waiter.R;

public class RedDotTextView extends TextView {

    /**
     * Handled values are LEFT, START, RIGHT, END and the CENTER constants; any other value leaves
     * the x center at 0.
     */
    private int redDotGravityHorizontal = Gravity.LEFT;
    /**
     * Handled values are TOP, START, BOTTOM, END and the CENTER constants; any other value leaves
     * the y center at 0.
     */
    private int redDotGravityVertical = Gravity.CENTER;

    private boolean isRedDotAvailable = false;
    private int mFillColor;

    private int mFillRadius;
    private int mOffsetX;
    private int mOffsetY;
    private Paint mDotPen;


    public RedDotTextView(Context context) {
        this(context, null);
    }

    public RedDotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedDotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * 设置 RedDot
     **/
    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedDotTextView);
        redDotGravityHorizontal = typedArray.getInt(0, Gravity.LEFT);
        redDotGravityVertical = typedArray.getInt(1, Gravity.CENTER);
        isRedDotAvailable = typedArray.getBoolean(2, false);
        mFillColor = typedArray.getColor(3, 0xFFFF0000);
        // These defaults are raw pixels: a radius of 10 px and no offset when the attributes are
        // absent.
        mFillRadius = typedArray.getDimensionPixelSize(4, 10);
        mOffsetX = typedArray.getDimensionPixelSize(5, 0);
        mOffsetY = typedArray.getDimensionPixelSize(6, 0);
        typedArray.recycle();
    }

    /**
     * Shows or hides the red dot, redrawing only when the state changes.
     *
     * @param intent_red_dot_visibility whether the red dot should be drawn
     */
    public void setRedDotAvailable(boolean intent_red_dot_visibility) {
        if (isRedDotAvailable != intent_red_dot_visibility) {
            isRedDotAvailable = intent_red_dot_visibility;
            postInvalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super places the dot above the text and the compound drawables.
        super.dispatchDraw(canvas);
        if (isRedDotAvailable) {
            int top = 0;
            int left = 0;
            Drawable drawable;
            switch (redDotGravityVertical) {
                case Gravity.TOP:
                case Gravity.START:
                    // Edge placement puts the center two radii in from the edge, plus the
                    // intrinsic width of that side's compound drawable and its padding, plus the
                    // offset. The BOTTOM branch mirrors this from getHeight().
                    top = (mFillRadius << 1);
                    drawable = getCompoundDrawables()[1];
                    if (drawable != null) {
                        top += getCompoundDrawablePadding() + drawable.getIntrinsicWidth();
                    }
                    top += mOffsetY;
                    break;

                case Gravity.BOTTOM:
                case Gravity.END:
                    top = getHeight() - (mFillRadius << 1);
                    drawable = getCompoundDrawables()[3];
                    if (drawable != null) {
                        top -= getCompoundDrawablePadding() + drawable.getIntrinsicWidth();
                    }
                    top -= mOffsetY;
                    break;

                case Gravity.CENTER:
                case Gravity.CENTER_HORIZONTAL:
                case Gravity.CENTER_VERTICAL:
                    top = getHeight() / 2;
                    break;

                default:
                    break;
            }
            switch (redDotGravityHorizontal) {
                case Gravity.LEFT:
                case Gravity.START:
                    // For example, radius 10, no left drawable and offsetX 4 give a center x of 20
                    // + 4 = 24.
                    left = (mFillRadius << 1);
                    drawable = getCompoundDrawables()[0];
                    if (drawable != null) {
                        left += getCompoundDrawablePadding() + drawable.getIntrinsicWidth();
                    }
                    left += mOffsetX;
                    break;

                case Gravity.RIGHT:
                case Gravity.END:
                    // For example, width 200, radius 10, a 24 px right drawable with 8 px padding
                    // and offsetX 0 give 200 - 20 - 32 = 148. On this side the offset also moves
                    // the dot inward.
                    left = getWidth() - (mFillRadius << 1);
                    drawable = getCompoundDrawables()[2];
                    if (drawable != null) {
                        left -= getCompoundDrawablePadding() + drawable.getIntrinsicWidth();
                    }
                    left -= mOffsetX;
                    break;

                case Gravity.CENTER:
                case Gravity.CENTER_HORIZONTAL:
                case Gravity.CENTER_VERTICAL:
                    left = getWidth() / 2;
                    break;

                default:
                    break;
            }
            // The paint is built once, on the first draw, with mFillColor and is reused after
            // that.
            if (mDotPen == null) {
                mDotPen = new Paint(Paint.ANTI_ALIAS_FLAG);
                mDotPen.setColor(mFillColor);
            }

            canvas.drawCircle(left, top, mFillRadius, mDotPen);
        }
    }
}
