/*
 * Makes a descendant view appear to fly to a point. animateViewTo takes a bitmap snapshot of the
 * view and starts a 600 ms Scroller from the view's center to the target. Each frame, draw paints
 * that bitmap over the children, scaled and faded by elapsed time, and keeps invalidating until
 * the Scroller finishes. The listener gets onMoveStart when the move begins and onMoveEnd from
 * draw once it ends, after which the snapshot is dropped.
 */
package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class AnimateMoveLayout extends FrameLayout {
    private Scroller mScroller;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Transformation mTransformation = new Transformation();
    private ViewInfo mMovingViewInfo;
    private OnAnimateMoveListener mListener;

    public AnimateMoveLayout(Context context) {
        this(context, null);
    }

    public AnimateMoveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimateMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
    }

    /**
     * Children get no touch events while the Scroller is still running.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //动画进行时拦截所有touch事件
        return !mScroller.isFinished();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mMovingViewInfo != null) {
            if (mScroller.computeScrollOffset()) {
                // ratio goes from 0 to 1 across the Scroller's 600 ms duration.
                float ratio = mScroller.timePassed() * 1.0f / mScroller.getDuration();
                // Scale is 1 at ratio 0, peaks at 2 at ratio 0.4, then shrinks. It is clamped to 0
                // from about ratio 0.97, since the raw value at ratio 1 is -0.25.
                float scale = (float) Math.max(0, -Math.pow(2.5f * ratio - 1, 2) + 2);
                // Subtracting half the size centers the bitmap on the Scroller point; the halves
                // use integer division.
                float tx = mScroller.getCurrX() - mMovingViewInfo.width / 2;
                float ty = mScroller.getCurrY() - mMovingViewInfo.height / 2;

                // Scaling about the bitmap's own center before translating keeps it centered while
                // it grows and shrinks.
                mTransformation.getMatrix().setScale(scale, scale, mMovingViewInfo.width / 2, mMovingViewInfo.height / 2);
                mTransformation.getMatrix().postTranslate(tx, ty);
                // Alpha falls linearly, for example 255 at ratio 0 and 127 at ratio 0.5.
                mTransformation.setAlpha(Math.max(0, (int) (255 - (255 * ratio))));
                mPaint.setAlpha((int) mTransformation.getAlpha());

                canvas.drawBitmap(mMovingViewInfo.drawingCache, mTransformation.getMatrix(), mPaint);
            } else {
                if (mListener != null) {
                    mListener.onMoveEnd(mMovingViewInfo.view);
                }
                mMovingViewInfo = null;
            }
            // Keeps draw running every frame; after the end branch it triggers one last pass that
            // draws only the children.
            invalidate();
        }
    }

    /**
     * 将view的中心移动至(x, y)，view需要是本viewgroup的子孙view
     *
     * @param target
     * @param x      目标中心 x
     * @param y      目标中心 y
     */
    public boolean animateViewTo(View target, int x, int y) {
        boolean result = false;
        // A new move is refused while one is running, so only one snapshot exists at a time.
        if (target == null || !mScroller.isFinished()) {
            return result;
        }

        ViewInfo info = new ViewInfo();
        info.view = target;

        // The view's own cache flags are saved here so they can be restored after the snapshot.
        boolean willNotCache = target.willNotCacheDrawing();
        info.visibility = target.getVisibility();
        boolean cacheEnabled = target.isDrawingCacheEnabled();
        target.setWillNotCacheDrawing(false);

        target.setDrawingCacheEnabled(true);
        info.width = target.getWidth();
        info.height = target.getHeight();

        target.buildDrawingCache();
        Bitmap cache = target.getDrawingCache();
        if (cache == null) {
            return result;
        }
        info.drawingCache = Bitmap.createBitmap(cache);

        target.setWillNotCacheDrawing(willNotCache);
        target.setDrawingCacheEnabled(cacheEnabled);

        // With an empty rect, the offset gives the target's top-left corner in this layout's
        // coordinates, which needs target to be a descendant.
        Rect outRect = new Rect();
        offsetDescendantRectToMyCoords(target, outRect);

        mMovingViewInfo = info;
        // Example: a 50x40 target at (100, 200) moving to (300, 500) starts at center (125, 220)
        // with deltas (175, 280).
        mScroller.startScroll(outRect.left + target.getWidth() / 2, outRect.top + target.getHeight() / 2, x - outRect.left - target.getWidth() / 2, y - outRect.top - target.getHeight() / 2, 600);
        invalidate();
        if (null != mListener) {
            mListener.onMoveStart(target);
        }
        result = true;
        return result;
    }

    public void setOnAnimateMoveListener(OnAnimateMoveListener l) {
        mListener = l;
    }

    public static interface OnAnimateMoveListener {
        public void onMoveStart(View target);

        public void onMoveEnd(View target);
    }

    /**
     * Snapshot and size of the view being moved, kept until draw sees the Scroller finish.
     */
    private class ViewInfo {
        public View view;
        public int visibility;
        public int width;
        public int height;
        public Bitmap drawingCache;
    }
}
