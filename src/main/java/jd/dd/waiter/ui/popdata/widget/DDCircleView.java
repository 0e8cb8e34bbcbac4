/*
 * Draws a ring chart from a list of progress items: the view reads stroke, label and animation
 * settings from styled attributes, fits a square drawing area inside the padding when its size
 * changes, and on each draw hands its shared arc and label pens to every item, which paints its
 * own arc and label. When attached to a window it either shows every item at full sweep or, if the
 * first item asks for animation, runs an ObjectAnimator on the "progress" property from 0 to 1
 * that calls setProgress on each frame. Items set only after attachment are not advanced by that
 * call and keep a zero sweep until setProgress runs again.
 */
package jd.dd.waiter.ui.popdata.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.util.CollectionUtils;

public class DDCircleView extends View implements Animator.AnimatorListener {
    private static final boolean FAKE = true;

    /**
     * Animation length in milliseconds, 2000, used when the style gives no duration attribute.
     */
    private static final int DEFAULT_ANIMATION_DURATION = 2 * 1000;
    private static final int COLOR_DEFAULT = 0xFF0000FF;
    private static final int DEFAULT_INITIAL_ANGLE = -90;
    /**
     * Pixel fallback shared by the stroke width and the three label sizes when their attributes
     * are absent.
     */
    private static final int DEFAULT_STOKE_WIDTH = 10;

    private List<DDCircleViewProgressItem> progressItems;
    private float centerX;
    private float centerY;
    private int radius;

    /**
     * The offset moves the first label up and the other labels down when there is more than one
     * item. The multiply size replaces labelSize as the text size in that case.
     */
    private int labelMultiplyOffset;
    private int labelMultiplySize;
    private int labelDefaultSize;
    private int labelSize;

    private RectF rectF;
    private RectF rectFBig;

    /**
     * Zero only until setup reads the attribute or the default.
     */
    private int mAnimationDuration = 0;
    private Paint mLabelPen;

    private Paint mPen;
    private Animator animator;

    public DDCircleView(Context context) {
        this(context, null);
    }

    public DDCircleView(Context context, @Nullable AttributeSet attrs) {
        // R.style.DDCircleView goes in the defStyleAttr position, and setup forwards it unchanged
        // to obtainStyledAttributes with a defStyleRes of 0.
        this(context, attrs, R.style.DDCircleView);
    }

    public DDCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context, attrs, defStyleAttr);
    }

    private void setup(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read by index within R.styleable.DDCircleView: 0 stroke width, 1 color, 2
        // duration, 3 label size, 4 default label size, 5 multi-item label size, 6 label offset.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DDCircleView, defStyleAttr, 0);
        int strokeColor = typedArray.getColor(1, COLOR_DEFAULT);
        int strokeWidth = typedArray.getDimensionPixelSize(0, DEFAULT_STOKE_WIDTH);
        labelSize = typedArray.getDimensionPixelSize(3, DEFAULT_STOKE_WIDTH);
        labelMultiplySize = typedArray.getDimensionPixelSize(5, DEFAULT_STOKE_WIDTH);
        labelDefaultSize = typedArray.getDimensionPixelSize(4, DEFAULT_STOKE_WIDTH);
        labelMultiplyOffset = typedArray.getDimensionPixelSize(6, 0);
        mAnimationDuration = typedArray.getInt(2, DEFAULT_ANIMATION_DURATION);
        // Every read must come before recycle, since the array goes back to the framework pool
        // here.
        typedArray.recycle();
        mLabelPen = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelPen.setColor(strokeColor);
        // Centered alignment makes the x passed to drawText the middle of the label, so items can
        // pass the ring's centerX directly.
        mLabelPen.setTextAlign(Paint.Align.CENTER);
        mLabelPen.setTextSize(labelSize);
        mPen = new Paint();
        mPen.setColor(strokeColor);
        mPen.setStyle(Paint.Style.STROKE);
        mPen.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPen.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A reattached view would otherwise have two animators driving progress at once.
        if (animator != null) {
            animator.cancel();
        }
        if (!isNeedAnimation()) {
            setProgress(1);
        } else {
            // The property name must match setProgress, which ObjectAnimator finds by name at
            // runtime, so renaming that setter stops the animation.
            animator = ObjectAnimator.ofFloat(this, "progress", 0, 1);
            animator.setDuration(mAnimationDuration);
            animator.addListener(this);
            animator.start();
        }
    }


    /**
     * Only the first item's flag decides for the whole ring, and an empty or null list means no
     * animation.
     */
    private boolean isNeedAnimation() {
        boolean ret = false;
        if (CollectionUtils.isListNotEmpty(progressItems)) {
            ret = progressItems.get(0).isNeedAnimation();
        }
        return ret;
    }

    // Also invoked by the animator through the "progress" property.
    public void setProgress(float ratio) {
        // A null list is skipped, but the view is still invalidated; postInvalidate also works
        // from a thread other than the UI thread.
        if (progressItems != null) {
            for (int i = 0; i < progressItems.size(); i++) {
                progressItems.get(i).updateByAnimationRatio(ratio);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // Animator.cancel also delivers onAnimationEnd, so a detach mid-animation clears every
            // item's flag and the next attach draws the ring complete at once.
            animator.cancel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 300x200 view with padding 10 on each side gives 280x180, so the square side
        // is 180 and radius 90. With a stroke of 10, rectFBig spans (20,20) to (180,180).
        int newW = getWidth() - getPaddingLeft() - getPaddingRight();
        int newH = getHeight() - getPaddingTop() - getPaddingBottom();
        int radiusDouble = Math.min(newW, newH);
        float strokeWidth = mPen.getStrokeWidth();
        float strokeOffset = strokeWidth / 2;
        rectF = new RectF(getPaddingLeft() + strokeOffset, getPaddingTop() + strokeOffset
                , getPaddingLeft() + radiusDouble - strokeOffset, getPaddingTop() + radiusDouble - strokeOffset);
        radius = radiusDouble / 2;
        rectFBig = new RectF(getPaddingLeft() + strokeWidth, getPaddingTop() + strokeWidth,
                getPaddingLeft() + radiusDouble - strokeWidth, getPaddingTop() + radiusDouble - strokeWidth);
        // Both rectangles are now inset by a full stroke width, so an arc drawn with the doubled
        // stroke stays inside the square: a width-20 stroke centered 10 px in reaches exactly the
        // edge.
        rectF = rectFBig;
    }

    public void setProgressIttems(List<DDCircleViewProgressItem> items) {
        this.progressItems = items;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius stays 0 before the first layout or for a zero-size view, and nothing is drawn
        // then.
        if (radius > 0 && progressItems != null) {
            if (progressItems.size() > 1) {
                // Text size is chosen on every draw from the item count, since the same pen serves
                // all items.
                mLabelPen.setTextSize(labelMultiplySize);
            } else {
                mLabelPen.setTextSize(labelSize);
            }
            for (int i = 0; i < progressItems.size(); i++) {
                progressItems.get(i).onDraw(canvas, rectF, rectFBig, mPen);
                progressItems.get(i).onDrawLabel(canvas, rectF, this, mLabelPen, labelMultiplyOffset);
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        int size = CollectionUtils.size(progressItems);
        for (int i = 0; i < size; i++) {
            progressItems.get(i).setNeedAnimation(false);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
