/*
 * Runs a drag on top of its child views. Every touch passes through onInterceptTouchEvent, which
 * keeps the finger's last position; startDrag uses that position to work out where the view was
 * grabbed, and from then on the layer takes the gesture. Each move finds the deepest visible
 * DropTarget under the finger, sends exit, enter or over events with coordinates relative to that
 * target, and scrolls near the edges. On lift the target is asked to accept the drop and the
 * source is told the outcome; endDrag then frees the picture and resets the state. mHitRect is
 * shared between the lookup and the calls to targets, so those steps must keep their order.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The layer a view is dragged on: startDrag takes a picture of the view, which then follows
 * the finger. The DropTarget under the finger is told of enter, over, exit and the drop; the
 * DragSource hears whether the drop was taken. Near the top or bottom edge the DragScroller
 * is asked to scroll.
 */
public class DragLayer extends FrameLayout implements DragController {

    private DragScroller mDragScroller;
    private DragListener mDragListener;

    private boolean mDragging;
    private Bitmap mDragBitmap;
    private DragSource mDragSource;
    private Object mDragInfo;
    private DropTarget mLastDropTarget;
    private float mTouchOffsetX;
    private float mTouchOffsetY;
    private float mLastX;
    private float mLastY;
    private final Rect mHitRect = new Rect();
    private final int[] mCoordinates = new int[2];
    private final Paint mPaint = new Paint();
    private int mScrollZone;

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The edge zone is 40 dp in pixels; at a density of 2 a finger within 80 px of the top or
        // bottom edge scrolls the list.
        mScrollZone = (int) (40 * context.getResources().getDisplayMetrics().density);
        // 200 of 255 alpha, so the dragged picture is drawn slightly see-through over the views
        // below it.
        mPaint.setAlpha(200);
        setWillNotDraw(false);
    }

    public void setDragScoller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    public void setDragListener(DragListener listener) {
        mDragListener = listener;
    }

    @Override
    public void startDrag(View view, DragSource dragSource, Object dragInfo, int dragAction) {
        // Bitmap.createBitmap throws for a width or height of 0, so a view that has not been laid
        // out gives no drag.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(mDragBitmap));
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        getLocationOnScreen(mCoordinates);
        // Touch offset example: the finger at (120, 300) in this layer and the view's corner at
        // (100, 250) give an offset of (20, 50). dispatchDraw subtracts it, so the point that was
        // grabbed stays under the finger.
        float viewX = loc[0] - mCoordinates[0];
        float viewY = loc[1] - mCoordinates[1];
        mTouchOffsetX = mLastX - viewX;
        mTouchOffsetY = mLastY - viewY;
        mDragSource = dragSource;
        mDragInfo = dragInfo;
        mDragging = true;
        if (mDragListener != null) {
            mDragListener.onDragStart(view, dragSource, dragInfo, dragAction);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The position is recorded even when no drag runs, so a later startDrag knows where the
        // finger is. Once mDragging is true, returning true sends the rest of the gesture to
        // onTouchEvent.
        mLastX = ev.getX();
        mLastY = ev.getY();
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        mLastX = x;
        mLastY = y;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A target that is left gets exit first; the new one gets enter the first time and
                // over on every later move.
                DropTarget target = findDropTarget(this, x, y);
                if (target != mLastDropTarget && mLastDropTarget != null) {
                    callTarget(mLastDropTarget, x, y, 2);
                }
                if (target != null) {
                    callTarget(target, x, y, target == mLastDropTarget ? 1 : 0);
                }
                mLastDropTarget = target;
                if (mDragScroller != null) {
                    // A finger in the top band scrolls up and one in the bottom band scrolls down;
                    // anywhere else scrollOutside stops the scroll.
                    if (y < mScrollZone) {
                        mDragScroller.scrollTop();
                    } else if (y > getHeight() - mScrollZone) {
                        mDragScroller.scrollBottom();
                    } else {
                        mDragScroller.scrollOutside();
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // drop must come before endDrag, because endDrag recycles the bitmap and drop
                // still hands that bitmap to the target.
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mLastDropTarget != null) {
                    callTarget(mLastDropTarget, x, y, 2);
                }
                endDrag();
                break;
        }
        // While dragging every event is taken, so the children never see this gesture.
        return true;
    }

    private void drop(int x, int y) {
        DropTarget target = findDropTarget(this, x, y);
        boolean success = false;
        if (target != null) {
            // The target hears exit before acceptDrop. tx and ty use mHitRect, which the lookup
            // above and callTarget left holding the target's bounds in this layer.
            callTarget(target, x, y, 2);
            int tx = x - mHitRect.left;
            int ty = y - mHitRect.top;
            int ox = (int) mTouchOffsetX;
            int oy = (int) mTouchOffsetY;
            if (target.acceptDrop(mDragSource, tx, ty, ox, oy, mDragInfo, mDragBitmap)) {
                target.onDrop(mDragSource, tx, ty, ox, oy, mDragInfo, mDragBitmap);
                success = true;
            }
        }
        if (mDragSource != null) {
            // The source is told even when nothing took the drop: it gets a null view with false,
            // or a null view when the target is not itself a View.
            mDragSource.onDropCompleted(target instanceof View ? (View) target : null, success);
        }
    }

    /**
     * which: 0 enter, 1 over, 2 exit; x and y are made relative to the target.
     */
    private void callTarget(DropTarget target, int x, int y, int which) {
        findDropTarget(this, x, y);
        if (target instanceof View) {
            // The target's own bounds are moved into this layer's coordinates, so tx and ty below
            // are measured from the target's top-left corner.
            mHitRect.set(0, 0, ((View) target).getWidth(), ((View) target).getHeight());
            offsetDescendantRectToMyCoords((View) target, mHitRect);
        }
        int tx = x - mHitRect.left;
        int ty = y - mHitRect.top;
        int ox = (int) mTouchOffsetX;
        int oy = (int) mTouchOffsetY;
        if (which == 0) {
            target.onDragEnter(mDragSource, tx, ty, ox, oy, mDragInfo, mDragBitmap);
        } else if (which == 1) {
            target.onDragOver(mDragSource, tx, ty, ox, oy, mDragInfo, mDragBitmap);
        } else {
            target.onDragExit(mDragSource, tx, ty, ox, oy, mDragInfo, mDragBitmap);
        }
    }

    /**
     * The deepest visible DropTarget under the point (in this layer's coordinates); its
     * bounds in this layer are left in mHitRect.
     */
    private DropTarget findDropTarget(ViewGroup group, int x, int y) {
        // Children are walked from last to first, so the child drawn on top wins where views
        // overlap. A DropTarget nested inside the hit child is preferred over the child itself.
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            Rect r = new Rect(0, 0, child.getWidth(), child.getHeight());
            // The rect is moved into this layer's coordinates whatever group is being searched, so
            // it matches x and y, which are always layer coordinates.
            offsetDescendantRectToMyCoords(child, r);
            if (!r.contains(x, y)) {
                continue;
            }
            if (child instanceof ViewGroup) {
                DropTarget inner = findDropTarget((ViewGroup) child, x, y);
                if (inner != null) {
                    return inner;
                }
            }
            if (child instanceof DropTarget) {
                mHitRect.set(r);
                return (DropTarget) child;
            }
        }
        return null;
    }

    private void endDrag() {
        mDragging = false;
        mLastDropTarget = null;
        if (mDragScroller != null) {
            // Any edge scroll still running stops when the drag ends.
            mDragScroller.scrollOutside();
        }
        if (mDragBitmap != null) {
            // The picture is recycled and cleared, so dispatchDraw stops drawing it and the next
            // startDrag makes a fresh one.
            mDragBitmap.recycle();
            mDragBitmap = null;
        }
        if (mDragListener != null) {
            mDragListener.onDragEnd();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The picture is drawn after the children, so it lies above everything in the layer.
        if (mDragging && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mLastX - mTouchOffsetX, mLastY - mTouchOffsetY, mPaint);
        }
    }
}
