package jd.dd.waiter.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layer over the plugin grids that carries a dragged tile: it draws the tile under the finger,
 * hands the moves and the drop to the {@link DropTarget} under it (coordinates relative to the
 * target) and asks the {@link DragScroller} to scroll when the finger nears the top or bottom.
 */
public class DragLayer extends FrameLayout implements DragController {

    private DragScroller mDragScroller;
    private DragController.DragListener mDragListener;

    private View mDragView;
    private DragSource mDragSource;
    private Object mDragInfo;
    private Bitmap mDragBitmap;
    private DropTarget mLastTarget;
    private int mTouchOffsetX;
    private int mTouchOffsetY;
    private float mMotionX;
    private float mMotionY;
    private final int[] mLocation = new int[2];
    private final Rect mRect = new Rect();

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragScoller(DragScroller scroller) {
        mDragScroller = scroller;
    }

    public void setDragListener(DragController.DragListener listener) {
        mDragListener = listener;
    }

    @Override
    public void startDrag(View view, DragSource dragSource, Object dragInfo, int dragAction) {
        mDragView = view;
        mDragSource = dragSource;
        mDragInfo = dragInfo;
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(mDragBitmap));
        }
        offsetIn(view, mLocation);
        mTouchOffsetX = (int) mMotionX - mLocation[0];
        mTouchOffsetY = (int) mMotionY - mLocation[1];
        view.setVisibility(View.INVISIBLE);
        if (mDragListener != null) {
            mDragListener.onDragStart(view, dragSource, dragInfo, dragAction);
        }
        invalidate();
    }

    public boolean isDragging() {
        return mDragView != null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mMotionX = ev.getX();
        mMotionY = ev.getY();
        return isDragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mMotionX = ev.getX();
        mMotionY = ev.getY();
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                DropTarget target = findTarget(this, x, y);
                int[] p = targetPoint(target, x, y);
                if (mLastTarget != null && mLastTarget != target) {
                    mLastTarget.onDragExit(mDragSource, p[0], p[1], mTouchOffsetX, mTouchOffsetY, mDragInfo, mDragBitmap);
                }
                if (target != null) {
                    if (mLastTarget != target) {
                        target.onDragEnter(mDragSource, p[0], p[1], mTouchOffsetX, mTouchOffsetY, mDragInfo, mDragBitmap);
                    }
                    target.onDragOver(mDragSource, p[0], p[1], mTouchOffsetX, mTouchOffsetY, mDragInfo, mDragBitmap);
                }
                mLastTarget = target;
                if (mDragScroller != null) {
                    int edge = mDragView.getHeight() / 2;
                    if (y < edge) {
                        mDragScroller.scrollTop();
                    } else if (y > getHeight() - edge) {
                        mDragScroller.scrollBottom();
                    } else {
                        mDragScroller.scrollOutside();
                    }
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
                drop(x, y);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    private void drop(int x, int y) {
        DropTarget target = findTarget(this, x, y);
        boolean success = false;
        if (target != null) {
            int[] p = targetPoint(target, x, y);
            target.onDragExit(mDragSource, p[0], p[1], mTouchOffsetX, mTouchOffsetY, mDragInfo, mDragBitmap);
            if (target.acceptDrop(mDragSource, p[0], p[1], mTouchOffsetX, mTouchOffsetY, mDragInfo, mDragBitmap)) {
                target.onDrop(mDragSource, p[0], p[1], mTouchOffsetX, mTouchOffsetY, mDragInfo, mDragBitmap);
                success = true;
            }
        }
        mDragSource.onDropCompleted((View) target, success);
    }

    private void endDrag() {
        if (mDragScroller != null) {
            mDragScroller.scrollOutside();
        }
        mDragView.setVisibility(View.VISIBLE);
        mDragView = null;
        mDragSource = null;
        mDragInfo = null;
        mLastTarget = null;
        if (mDragBitmap != null) {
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
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mMotionX - mTouchOffsetX, mMotionY - mTouchOffsetY, null);
        }
    }

    /** The visible drop target under (x, y) of this layer, searched from the top child down. */
    private DropTarget findTarget(ViewGroup group, int x, int y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            offsetIn(child, mLocation);
            mRect.set(mLocation[0], mLocation[1], mLocation[0] + child.getWidth(), mLocation[1] + child.getHeight());
            if (!mRect.contains(x, y)) {
                continue;
            }
            if (child instanceof DropTarget) {
                return (DropTarget) child;
            }
            if (child instanceof ViewGroup) {
                DropTarget t = findTarget((ViewGroup) child, x, y);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private int[] targetPoint(DropTarget target, int x, int y) {
        if (target == null) {
            return new int[]{x, y};
        }
        offsetIn((View) target, mLocation);
        return new int[]{x - mLocation[0], y - mLocation[1]};
    }

    /** The position of a descendant's top-left corner in this layer's coordinates. */
    private void offsetIn(View descendant, int[] out) {
        mRect.set(0, 0, 0, 0);
        offsetDescendantRectToMyCoords(descendant, mRect);
        out[0] = mRect.left;
        out[1] = mRect.top;
    }
}
