/*
 * Wraps content in a FrameLayout that the user can drag to the right and release to slide
 * off-screen, after which the listener is told the swipe finished. onInterceptTouchEvent claims a
 * rightward horizontal drag only when no descendant under the finger can scroll that way, and
 * vertical scrolling is checked first. onTouchEvent then moves the content with scrollTo using a
 * negative scrollX, and on release it picks a target: fully off-screen or back to 0. The fling
 * runs through AbandonableScroller, driven by computeScroll, and mState links these phases. A
 * shadow drawable is drawn just left of the content's edge.
 */
package jd.dd.waiter.ui.util;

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

import jd.dd.waiter.R;

/**
 * 侧滑关闭的UI效果实现<br/>
 * 向右滑动超过一半宽度或速度足够快时回调 {@link OnSwipeListener#onSwipe()}
 */
public class SwipeToFinishLayout extends FrameLayout {

    /**
     * Quintic ease-out, (t-1)^5 + 1: it maps 0 to 0 and 1 to 1, and at t = 0.5 gives -0.03125 + 1
     * = 0.96875, so most of the movement happens early.
     */
    public static final Interpolator DEFAULT_INTERPOLATOR = new Interpolator() {

        /**
         * {@inheritDoc}
         */
        @Override
        public float getInterpolation(final float t) {
            final float tt = t - 1;
            return tt * tt * tt * tt * tt + 1;
        }

    };

    /**
     * 监听侧滑事件
     */
    public interface OnSwipeListener {

        /**
         * 当侧滑到最后时回调
         */
        public void onSwipe();
    }

    // 阴影半径
    private int mShadowRadius = 20;

    // 触发滑动的最小距离 px
    private float mTouchSlop;

    // 默认启用
    private boolean mIsSwipeEnable = true;

    // 滚动插值计算器
    private AbandonableScroller mScroller;

    // 阴影对象
    private Drawable mShawdow;

    // 按下时的位置
    private int mPressedX;

    // 按下时的位置
    private int mPressedY;

    // 上一个位置
    private int mLastX;

    // 上一个位置
    private int mLastY;

    /**
     * Obtained once in the constructor and reused: it is filled on down, move and release, then
     * cleared after each release.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Set in onSizeChanged and zero before the first layout; it drives the half-width release
     * threshold and the off-screen target.
     */
    private int mWidth;

    private int mHeight;

    /**
     * One of the STATE_ constants: SCROLLING once a drag is claimed, FLINGING while the scroller
     * animates, and back to IDLE when computeScroll sees the animation end.
     */
    private int mState;

    /**
     * May be null, in which case a finished swipe leaves the content off-screen with no callback.
     */
    private OnSwipeListener mListener;

    // 默认闲置状态
    private static final int STATE_IDLE = 0;

    // 正在滚动中
    private static final int STATE_SCROLLING = 1;

    // 松手后自动滚动中
    private static final int STATE_FLINGING = 2;

    /**
     * The two shorter constructors chain here, so the touch slop, scroller, velocity tracker and
     * default shadow are always set up.
     */
    public SwipeToFinishLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mScroller = new AbandonableScroller(context, DEFAULT_INTERPOLATOR);
        mVelocityTracker = VelocityTracker.obtain();
        mShawdow = context.getResources().getDrawable(R.drawable.swpie_shadow);

        // ViewGroups skip onDraw by default; without this call the shadow would never be drawn.
        setWillNotDraw(false);
    }

    public SwipeToFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToFinishLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        boolean isIntercept = false;
        if (!mIsSwipeEnable) {
            return isIntercept;
        }

        // While a drag or fling is in progress every event is taken from the children, so they
        // never see the middle of a gesture.
        if (mState == STATE_SCROLLING || mState == STATE_FLINGING) {
            isIntercept = true;
            return isIntercept;
        } else {
            isIntercept = false;
        }

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mPressedX = x;
                mPressedY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int diffX = x - mPressedX;
                final int diffY = y - mPressedY;

                boolean canScrollVertical = false;// 可以上下滚动
                // A vertical move past the slop that some descendant under the finger can follow
                // wins, and the horizontal check is then skipped.
                if (Math.abs(diffY) > mTouchSlop
                        && canScrollVertically(SwipeToFinishLayout.this,
                        diffY, x, y)) {
                    canScrollVertical = true;
                }

                boolean canScrollHorizontal = false;// 可以左右滚动
                // The horizontal check requires that no descendant can scroll horizontally for
                // this diffX. Only a positive diffX (a rightward drag) is claimed.
                if (!canScrollVertical && Math.abs(diffX) > mTouchSlop
                        && !canScrollHorizontally(SwipeToFinishLayout.this,
                        diffX,
                        x, y)) {
                    if (diffX > 0) {
                        // 向右滑动
                        canScrollHorizontal = true;
                    } else {
                        // 向左滑动,不处理
                    }
                }

                isIntercept = canScrollHorizontal;

                if (isIntercept) {
                    // Stops ancestors from intercepting for the rest of this gesture; onTouchEvent
                    // turns stealing back on at release.
                    setStealTouchEventEnable(false);
                    mState = STATE_SCROLLING;
                }

                break;
            }
            default: {
                break;
            }
        }

        // Recorded for every event so the first move handled in onTouchEvent measures its delta
        // from the last intercepted position.
        mLastX = x;
        mLastY = y;

        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean isTouch = true;
        // With swiping off, the plain FrameLayout handling is used. Otherwise true is always
        // returned, so this view keeps receiving the gesture.
        if (!mIsSwipeEnable) {
            isTouch = super.onTouchEvent(e);
            return isTouch;
        }

        final int x = (int) e.getX();
        final int y = (int) e.getY();

        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mVelocityTracker.addMovement(e);
                // A new touch stops any running fling before the drag resumes.
                mScroller.abortAnimation();
                mPressedX = x;
                mPressedY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                mVelocityTracker.addMovement(e);
                // Units of 1000 give the velocity in pixels per second, which the 400.0f threshold
                // below compares against.
                mVelocityTracker.computeCurrentVelocity(1000);

                setStealTouchEventEnable(true);

                float veloctiyHorizontal = mVelocityTracker.getXVelocity();
                // Release rule with width 1080: half is 540, so scrollX -600 (600 > 540) or a
                // rightward velocity above 400 px/s sends the content to -1080 - 20 = -1100. The
                // extra shadow radius moves the shadow off-screen too. Any other release returns
                // to 0.
                if (mWidth / 2 < Math.abs(getScrollX())
                        || 400.0f < veloctiyHorizontal) {
                    smoothScrollContentToLocation(
                            -mWidth
                                    - (mShawdow != null ? mShadowRadius : 0),
                            veloctiyHorizontal);
                } else {
                    smoothScrollContentToLocation(0, veloctiyHorizontal);
                }
                mVelocityTracker.clear();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                mVelocityTracker.addMovement(e);
                // A touch that reached here without interception is promoted to scrolling once the
                // horizontal distance from the press exceeds the slop, in either direction.
                if (STATE_SCROLLING != mState
                        && Math.abs(x - mPressedX) > mTouchSlop) {
                    mState = STATE_SCROLLING;
                }

                if (STATE_SCROLLING == mState) {
                    // A rightward finger move makes x - mLastX positive, which lowers scrollX and
                    // shifts the content right. setPositionOfContent clamps it at 0.
                    setPositionOfContent(getScrollX() - (x - mLastX));
                }
                break;
            }
            default: {
                break;
            }
        }

        mLastX = x;
        mLastY = y;
        return isTouch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShawdow != null) {
            // The bounds sit from -mShadowRadius to 0, just left of the content. They become
            // visible only when a negative scrollX shifts the canvas right.
            mShawdow.setBounds(-mShadowRadius, 0,
                    0,
                    getHeight());
            mShawdow.draw(canvas);
        }

        super.onDraw(canvas);

    }

    /**
     * 设置阴影
     *
     * @param drawable
     */
    public void setShadowDrawable(Drawable drawable) {
        mShawdow = drawable;
        invalidate();
    }

    /**
     * 设置阴影半径
     *
     * @param sr
     */
    public void setShadowRadius(int sr) {
        mShadowRadius = sr;
        invalidate();
    }

    /**
     * Called during drawing. While flinging, each call applies the scroller's current x and
     * invalidates to request the next frame until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (STATE_FLINGING == this.mState) {
            if (mScroller.computeScrollOffset()) {
                setPositionOfContent(mScroller.getCurrX());
                invalidate();
            } else {
                // ==0 不会调用关闭页面的回调函数
                if (mScroller.getFinalX() != 0 && !mScroller.isAbandoned()) {
                    if (mListener != null) {
                        mListener.onSwipe();
                    }
                }
                // Returning to idle lets onInterceptTouchEvent hand touches to the children again.
                mState = STATE_IDLE;
            }
        }
    }

    /**
     * 设置位置<br/>
     * 设置滚动部分的view的位置<br/>
     *
     * @param x
     */
    private void setPositionOfContent(int x) {
        // scrollX is never positive, so the content can't be pushed left of its resting place.
        x = Math.min(0, x);
        scrollTo(x, 0);
        updateContentAlpha();
    }

    private void updateContentAlpha() {
        final float alpha = 1.0f - Math.abs(getScrollX()) * 1.0f
                / mWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

        }
    }

    /**
     * @param targetX 目标横向位置
     * @param velocity 横向速度
     */
    private void smoothScrollContentToLocation(int targetX, float velocity) {
        // Duration is three times the time to cover the distance at the release speed, capped at
        // 500 ms. For example, 500 px at 2000 px/s gives 0.25 s, then 250, then 750, capped to
        // 500; at 5000 px/s it gives 300. A velocity of 0 or less keeps 400.
        int duration = 400;
        if (velocity > 0) {
            duration = Math.round(1000
                    * Math.abs(Math.abs(targetX - getScrollX()) / velocity))
                    * 3;
        }

        duration = Math.min(duration, 500);

        // The state is set before the scroll starts so the computeScroll triggered by invalidate
        // picks up the fling.
        mState = STATE_FLINGING;
        mScroller.abortAnimation();
        // The dy term also brings any vertical scroll back to 0 along with the horizontal move.
        mScroller.startScroll(getScrollX(), getScrollY(), targetX
                - getScrollX(), 0 - getScrollY(), duration);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }

    /**
     * 开关滑动效果
     *
     * @param isEnable
     */
    public void setSwipeEnable(boolean isEnable) {
        mIsSwipeEnable = isEnable;
    }

    /**
     * 设置回调函数
     *
     * @param l
     */
    public void setOnSwipeListener(OnSwipeListener l) {
        mListener = l;
    }

    private void setStealTouchEventEnable(boolean enable) {
        final ViewParent parent = getParent();
        if (parent != null) {
            // requestDisallowInterceptTouchEvent is the inverse of enable: false blocks ancestors
            // from stealing touches, and true allows it again.
            parent.requestDisallowInterceptTouchEvent(!enable);
        }
    }

    /**
     * 用于判断水平方向能否滚动
     *
     * @param view
     * @param dx
     * @param x    x y 为相对view的坐标
     * @param y
     * @return
     */
    protected final boolean canScrollHorizontally(View view, int dx, int x,
            int y) {
        // Walks the children containing the point and recurses into them. It finishes with the
        // view itself, so the root call also tests this layout.
        if (view instanceof ViewGroup) {
            final ViewGroup vp = (ViewGroup) view;

            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();

            final int count = vp.getChildCount();
            for (int i = 0; i < count; ++i) {
                final View child = vp.getChildAt(i);
                final int left = child.getLeft();
                final int top = child.getTop();
                final int bottom = child.getBottom();
                final int right = child.getRight();
                // The point is shifted by the parent's scroll before the hit test, then given to
                // the child in the child's own coordinates (minus left and top).
                if (x + scrollX >= left && x + scrollX < right
                        && y + scrollY >= top && y + scrollY < bottom
                        && child.getVisibility() == View.VISIBLE) {
                    if (ScrollDetectors.canScrollHorizontal(child, dx)) {
                        return true;
                    }
                    if (canScrollHorizontally(child, dx, x + scrollX - left, y
                            + scrollY - top)) {
                        return true;
                    }
                }
            }
        }

        // Passes -dx, so a rightward drag (dx > 0) asks whether the view can scroll toward
        // negative x, the way its content would follow the finger.
        return ViewCompat.canScrollHorizontally(view, -dx);
    }

    /**
     * 用于判断垂直方向能否滚动
     *
     * @param view
     * @param dx
     * @param x    x y 为相对view的坐标
     * @param y
     * @return
     */
    protected final boolean canScrollVertically(View view, int dx, int x, int y) {
        // Same walk as canScrollHorizontally, except that dx here carries the vertical distance,
        // and each hit child is checked with ScrollDetectors.canScrollVertical.
        if (view instanceof ViewGroup) {
            final ViewGroup vp = (ViewGroup) view;

            final int scrollX = view.getScrollX();
            final int scrollY = view.getScrollY();

            final int count = vp.getChildCount();
            for (int i = 0; i < count; ++i) {
                final View child = vp.getChildAt(i);
                final int left = child.getLeft();
                final int top = child.getTop();
                final int bottom = child.getBottom();
                final int right = child.getRight();
                if (x + scrollX >= left && x + scrollX < right
                        && y + scrollY >= top && y + scrollY < bottom
                        && child.getVisibility() == View.VISIBLE) {
                    if (ScrollDetectors.canScrollVertical(child, dx)) {
                        return true;
                    }
                    if (canScrollVertically(child, dx, x + scrollX - left, y
                            + scrollY - top)) {
                        return true;
                    }
                }
            }
        }
        return ViewCompat.canScrollVertically(view, -dx);
    }
}
