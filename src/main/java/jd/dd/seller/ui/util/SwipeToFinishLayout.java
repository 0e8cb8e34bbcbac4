/*
 * Lets the user drag this layout's content to the right, then on release either springs it back or
 * slides it off screen and tells an OnSwipeListener. onInterceptTouchEvent claims a gesture only
 * when it moves right past the touch slop, no child under the finger can scroll that way and
 * nothing there scrolls vertically. onTouchEvent then moves the content with scrollTo, where a
 * negative scroll X shifts it right. Release starts an animation on the AbandonableScroller,
 * computeScroll steps it each frame, and mState links these stages. A shadow drawable is painted
 * just left of the content edge.
 */
package jd.dd.seller.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import jd.dd.seller.R;

public class SwipeToFinishLayout extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_SCROLLING = 1;
    private static final int STATE_FLINGING = 2;

    private int mLastX;
    private int mLastY;
    private int mPressedX;
    private int mPressedY;

    private float mTouchSlop;
    /**
     * Goes from idle to scrolling once a drag is claimed, from scrolling to flinging on release,
     * and back to idle when the animation ends.
     */
    private int mState;

    private int mWidth;
    private int mHeight;

    private AbandonableScroller mScroller;
    private OnSwipeListener mListener;

    private boolean mIsSwipeEnable = true;

    private VelocityTracker mVelocityTracker;

    public interface OnSwipeListener {
        public void onSwipe();
    }

    public SwipeToFinishLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new AbandonableScroller(context, DEFAULT_INTERPOLATOR);

        // Created once and cleared after each release, so velocity comes only from the current
        // gesture.
        mVelocityTracker = VelocityTracker.obtain();

        mShawdow = context.getResources().getDrawable(R.drawable.swpie_shadow);

        // FrameLayout skips onDraw by default; without this the shadow would never be painted.
        setWillNotDraw(false);
    }

    public SwipeToFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToFinishLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsSwipeEnable) return false;
        // While dragging or animating, every event is routed to onTouchEvent.
        if (mState == STATE_SCROLLING || mState == STATE_FLINGING) return true;

        boolean intercepted = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mPressedX = x;
                mPressedY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - mPressedX;
                int deltaY = y - mPressedY;

                // Vertical scrolling by something under the finger takes priority; horizontally,
                // the gesture is claimed only if no child can scroll by deltaX, and only for
                // rightward moves.
                boolean vertical = Math.abs(deltaY) > mTouchSlop && canScrollVertically(this, deltaY, x, y);
                boolean horizontal = Math.abs(deltaX) > mTouchSlop && !canScrollHorizontally(this, deltaX, x, y);
                boolean forward = deltaX > 0;

                intercepted = !vertical && horizontal && forward;

                if (intercepted) {
                    // Stops parents from taking the gesture until release, where it is allowed
                    // again.
                    setStealTouchEventEnable(false);
                    mState = STATE_SCROLLING;
                }
                break;
        }

        mLastX = x;
        mLastY = y;

        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsSwipeEnable) return super.onTouchEvent(event);

        boolean handled = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker.addMovement(event);

                // Stops a running fling; the scroller marks it abandoned, so computeScroll ends it
                // without calling the listener.
                mScroller.abortAnimation();
                mPressedX = x;
                mPressedY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(event);

                if (STATE_SCROLLING != mState) {
                    if (Math.abs(x - mPressedX) > mTouchSlop) {
                        mState = STATE_SCROLLING;
                    }
                }

                if (STATE_SCROLLING == mState) {
                    // Follows the finger: e.g. scroll X -100 and a move from x 300 to 320 gives
                    // -120, shifting the content 20 px further right.
                    setPositionOfContent(getScrollX() - (x - mLastX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                mVelocityTracker.addMovement(event);
                // Units of 1000 give velocity in pixels per second, which the 400 threshold below
                // relies on.
                mVelocityTracker.computeCurrentVelocity(1000);

                setStealTouchEventEnable(true);

                float veloctiyHorizontal = mVelocityTracker.getXVelocity();
                // spring back unless dragged past half the width or flung fast to the right
                if (mWidth / 2 >= Math.abs(getScrollX()) && !(400 < veloctiyHorizontal))
                    smoothScrollContentToLocation(0, veloctiyHorizontal);
                else {
                    // Slides past the full width plus the shadow radius when a shadow exists, so
                    // the shadow leaves the screen too; e.g. width 1080 and scroll X -600: 540 <
                    // 600, so it finishes.
                    smoothScrollContentToLocation(- mWidth - (mShawdow != null ? mShadowRadius : 0), veloctiyHorizontal);
                }

                mVelocityTracker.clear();
                break;
        }

        mLastX = x;
        mLastY = y;

        // Every event is consumed while swipe is enabled.
        handled = true;

        return handled;
    }

    private Drawable mShawdow;
    private int mShadowRadius = 20;

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShawdow != null) {
            // Bounds from -radius to 0 sit just left of the content's left edge, so the shadow
            // shows only once the content is scrolled right.
            mShawdow.setBounds(-mShadowRadius, 0, 0, getHeight());
            mShawdow.draw(canvas);
        }
        super.onDraw(canvas);
    }

    public void setShadowDrawable(Drawable shadow) {
        this.mShawdow = shadow;
        invalidate();
    }

    public void setShadowRadius(int radius) {
        this.mShadowRadius = radius;
        invalidate();
    }

    @Override
    public void computeScroll() {
        switch (mState) {
            case STATE_IDLE:
                break;
            case STATE_SCROLLING:
                break;
            case STATE_FLINGING:
                // invalidate schedules another computeScroll, stepping the animation each frame.
                if (mScroller.computeScrollOffset()) {
                    setPositionOfContent(mScroller.getCurrX());
                    invalidate();
                } else {
                    // A final X of 0 means a spring-back, and abandoned means an aborted fling;
                    // only a completed slide-off reports the swipe.
                    if (0 != mScroller.getFinalX() && !mScroller.isAbandoned() && null != mListener) {
                        mListener.onSwipe();
                    }
                    mState = STATE_IDLE;
                }
                break;
        }
    }

    private void setPositionOfContent(int left) {
        // Clamping to 0 or less keeps the content from moving left of its resting place.
        left = Math.min(0, left);
        scrollTo(left, 0);

        updateContentAlpha();
    }

    private void updateContentAlpha() {
        float alpha = 1.0f - Math.abs(getScrollX()) * 1.0f / mWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }

    /**
     * Quintic ease-out, (t-1)^5 + 1: maps 0 to 0 and 1 to 1, and at t 0.5 already gives 0.96875,
     * so most of the motion happens early.
     */
    public static final Interpolator DEFAULT_INTERPOLATOR = new Interpolator() {

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;

            return t * t * t * t * t + 1.0f;
        }
    };

    private void smoothScrollContentToLocation(int left, float velocity) {
        int duration = 400;

        // A rightward (positive) velocity sets the duration from distance over speed, tripled;
        // e.g. 500 px at 5000 px/s gives 3 * 100 = 300 ms, while 2000 px/s gives 750 ms, capped
        // below to 500. Zero or leftward velocity keeps 400 ms.
        if (velocity > 0) {
            duration = 3 * Math.round(1000 * Math.abs(Math.abs(left - getScrollX()) / velocity));
        }

        duration = Math.min(duration, 500);

        mState = STATE_FLINGING;
        // Aborting first and then calling startScroll leaves the abandoned flag cleared for this
        // new run.
        mScroller.abortAnimation();
        mScroller.startScroll(getScrollX(), getScrollY(), left - getScrollX(), 0 - getScrollY(),
                duration);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The width drives the half-width release threshold and the slide-off target.
        mWidth = w;
        mHeight = h;
    }

    public void setSwipeEnable(boolean enable) {
        mIsSwipeEnable = enable;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }

    private void setStealTouchEventEnable(boolean enable) {
        ViewParent parent = getParent();
        if (null != parent) {
            parent.requestDisallowInterceptTouchEvent(!enable);
        }
    }

    /**
     * Whether v or a visible child under (x, y) can scroll horizontally by dx.
     */
    protected final boolean canScrollHorizontally(View v, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();

            for (int i = 0; i < count; i++) {
                final View child = group.getChildAt(i);
                final int left = child.getLeft();
                final int top = child.getTop();

                if (x + scrollX >= left && x + scrollX < child.getRight() &&
                        y + scrollY >= top && y + scrollY < child.getBottom()) {
                    // Converts the point into the child's coordinates by adding this view's scroll
                    // and subtracting the child's offset; e.g. x 50, scroll 0 and child left 20
                    // give 30.
                    final int childLeft = x + scrollX - left;
                    final int childTop = y + scrollY - top;

                    if (child.getVisibility() == View.VISIBLE &&
                            (ScrollDetectors.canScrollHorizontal(child, dx) ||
                            canScrollHorizontally(child, dx, childLeft, childTop))){
                        return true;
                    }
                }
            }
        }

        // dx is the finger movement, so content must scroll the opposite way; a rightward drag
        // checks whether v can scroll toward negative X.
        return ViewCompat.canScrollHorizontally(v, -dx);
    }

    /**
     * Whether v or a visible child under (x, y) can scroll vertically by dy.
     */
    protected final boolean canScrollVertically(View v, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();

            for (int i = 0; i < count; i++) {
                final View child = group.getChildAt(i);
                final int left = child.getLeft();
                final int top = child.getTop();

                if (x + scrollX >= left && x + scrollX < child.getRight() &&
                        y + scrollY >= top && y + scrollY < child.getBottom()) {
                    final int childLeft = x + scrollX - left;
                    final int childTop = y + scrollY - top;

                    if (child.getVisibility() == View.VISIBLE &&
                            (ScrollDetectors.canScrollVertical(child, dy) ||
                            canScrollVertically(child, dy, childLeft, childTop))){
                        return true;
                    }
                }
            }
        }

        // Same sign flip as the horizontal check: a downward drag asks whether v can scroll up.
        return ViewCompat.canScrollVertically(v, -dy);
    }
}
