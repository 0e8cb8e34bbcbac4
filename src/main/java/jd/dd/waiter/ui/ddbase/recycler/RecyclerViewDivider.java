/*
 * Reserves space beside each row in getItemOffsets and paints that same space in onDraw, both
 * finding first and last rows from the adapter position and the item count. The builder holds the
 * settings and the private constructor copies them, so a divider does not change after it is
 * built.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider of one colour and size after each row (and, if asked, before the first),
 * across a vertical (orientation 1) or horizontal (orientation 0) list.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mSize;
    private final boolean mBegin;
    private final boolean mEnd;
    private final Paint mPaint = new Paint();

    private RecyclerViewDivider(RecyclerViewDividerBuilder b) {
        mOrientation = b.orientation;
        mSize = b.size;
        mBegin = b.begin;
        mEnd = b.end;
        mPaint.setColor(b.color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private boolean isVertical() {
        // Any orientation other than 0 counts as vertical.
        return mOrientation != 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Example: 5 rows, size 8, end excluded: row 0 gets 0 before and 8 after, rows 1 to 3 get
        // 8 after, and row 4 gets nothing.
        int before = mBegin && position == 0 ? mSize : 0;
        int after = !mEnd && position == count - 1 ? 0 : mSize;
        if (isVertical()) {
            // Vertical lists space rows above and below; horizontal lists space them left and
            // right.
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isVertical()) {
                if (mBegin && position == 0) {
                    // Drawn in the space getItemOffsets reserved above the first row.
                    c.drawRect(child.getLeft(), child.getTop() - mSize, child.getRight(), child.getTop(), mPaint);
                }
                // Same rule as the offset after a row, so paint falls only in reserved space.
                if (mEnd || position != count - 1) {
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mSize, mPaint);
                }
            } else {
                if (mBegin && position == 0) {
                    c.drawRect(child.getLeft() - mSize, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
                }
                if (mEnd || position != count - 1) {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
                }
            }
        }
    }

    public static class RecyclerViewDividerBuilder {
        /**
         * Defaults: vertical, size 1, no divider before the first row and one after the last;
         * colour stays 0 unless set.
         */
        private int orientation = 1;
        private int color;
        private int size = 1;
        private boolean begin;
        private boolean end = true;

        public static RecyclerViewDividerBuilder builder() {
            return new RecyclerViewDividerBuilder();
        }

        public RecyclerViewDividerBuilder orientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public RecyclerViewDividerBuilder color(int color) {
            this.color = color;
            return this;
        }

        public RecyclerViewDividerBuilder size(int size) {
            this.size = size;
            return this;
        }

        public RecyclerViewDividerBuilder beginDividerAvailable(boolean begin) {
            this.begin = begin;
            return this;
        }

        public RecyclerViewDividerBuilder excludeEndDivider() {
            this.end = false;
            return this;
        }

        /** No divider when its size is not positive. */
        public RecyclerViewDivider build() {
            return size > 0 ? new RecyclerViewDivider(this) : null;
        }
    }
}
