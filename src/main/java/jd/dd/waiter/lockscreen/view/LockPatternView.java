/*
 * Tracks a single-finger drag over a 3x3 grid of dots and turns it into an ordered list of cells.
 * onTouchEvent feeds each touch point, including the batched historical ones, through detectAt,
 * hit and addCell, which append to mPattern and mark mDrawn. The listener hears each added cell
 * and, on lift, gets a copy of the whole pattern. The view never judges the pattern: the listener
 * answers by calling setDisplayMode, and the next ACTION_DOWN or clearPattern resets both the
 * pattern and the mode. onDraw reads the same state, plus the last touch point, to draw the links
 * and dots.
 */
package jd.dd.waiter.lockscreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 grid a gesture password is drawn on. A drag through the dots makes the pattern; a dot
 * jumped over between two chosen dots on one line is added too. Lifting the finger hands the
 * pattern to the listener, which then shows it as correct or wrong.
 */
public class LockPatternView extends View {

    /**
     * Only Wrong changes the drawing, turning dots and lines red; Correct and Animate both draw
     * green.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One dot of the grid.
     */
    public static class Cell {
        /**
         * Every Cell is made once here, so Cell.of hands out shared instances and two cells with
         * the same row and column are the same object.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * row and column must each be 0 to 2; any other value throws
         * ArrayIndexOutOfBoundsException from the table lookup.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The chosen cells in drawing order; a cell enters at most once, so this never holds more than
     * nine.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    /**
     * mDrawn[row][column] is true exactly when that cell is in mPattern; it is the quick
     * membership test used by detectAt, addCell and onDraw.
     */
    private final boolean[][] mDrawn = new boolean[3][3];
    private OnPatternListener mOnPatternListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    /**
     * True from ACTION_DOWN until ACTION_UP or a reset; MOVE events and the trailing line in
     * onDraw are ignored while it is false.
     */
    private boolean mInProgress;
    private boolean mTactileFeedbackEnabled;
    /**
     * The last touch point, where the line from the last chosen dot ends while the finger is still
     * down.
     */
    private float mX = -1;
    private float mY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    /**
     * Meant to be called by the listener after onPatternDetected to colour the finished pattern;
     * it only affects onDraw.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /**
     * Also puts the mode back to Correct and ends any drag, but does not call the listener;
     * onTouchEvent does that itself.
     */
    public void clearPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mDrawn[i][j] = false;
            }
        }
        mDisplayMode = DisplayMode.Correct;
        mInProgress = false;
        invalidate();
    }

    private float cellWidth() {
        // Each dot owns a third of the padded area; for example a 330-pixel-wide view with 15
        // pixels of padding on each side gives cells 100 pixels wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        // In that example the centre of column 1 is 15 + 100 + 50 = 165.
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /**
     * The dot under a point: within 70% of a cell's half size from its centre.
     */
    private Cell hit(float x, float y) {
        float w = cellWidth();
        float h = cellHeight();
        // Before layout the size is zero, so nothing can be hit.
        if (w <= 0 || h <= 0) {
            return null;
        }
        int column = (int) ((x - getPaddingLeft()) / w);
        int row = (int) ((y - getPaddingTop()) / h);
        // The left and top tests are needed because casting to int truncates toward zero: a point
        // half a cell left of the grid would otherwise give column 0.
        if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2) {
            return null;
        }
        // The hit circle has radius 0.35 of the smaller side, a little larger than the drawn ring
        // of 0.3; with 100-pixel cells a touch 30 pixels right of a centre hits and one 40 pixels
        // right misses.
        float r = Math.min(w, h) * 0.35f;
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        return dx * dx + dy * dy <= r * r ? Cell.of(row, column) : null;
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A dot exactly between the two, not yet chosen, is passed through.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                int row = last.row + dRow / 2;
                int column = last.column + dColumn / 2;
                if (!mDrawn[row][column]) {
                    // The middle dot is appended before the target so the order follows the
                    // finger's path.
                    append(Cell.of(row, column));
                }
            }
        }
        append(cell);
    }

    private void append(Cell cell) {
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mOnPatternListener != null) {
            // The listener gets the live list, which later cells and clearPattern change; it must
            // copy it to keep it.
            mOnPatternListener.onPatternCellAdded(mPattern);
        }
    }

    private void detectAt(float x, float y) {
        Cell cell = hit(x, y);
        // Points outside any dot, or over a dot already chosen, change nothing, so repeated MOVE
        // samples over one dot add it once.
        if (cell != null && !mDrawn[cell.row][cell.column]) {
            addCell(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled view returns false and leaves its state untouched.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from an empty pattern and the Correct mode, even if
                // the last result is still shown; the listener hears cleared before start.
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                mInProgress = true;
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternStart();
                }
                detectAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress) {
                    // A MOVE event may carry several batched samples; checking each one keeps a
                    // fast swipe from skipping a dot that only an earlier sample crossed.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        detectAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    detectAt(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mInProgress) {
                    // The lift point is checked too, so a dot reached only at the last moment
                    // counts.
                    detectAt(x, y);
                    mInProgress = false;
                    // A drag that touched no dot reports nothing; otherwise the listener gets a
                    // copy that later touches cannot change.
                    if (!mPattern.isEmpty() && mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pattern entirely and reports nothing detected.
                clearPattern();
                if (mOnPatternListener != null) {
                    mOnPatternListener.onPatternCleared();
                }
                break;
        }
        mX = x;
        mY = y;
        invalidate();
        // Every event is consumed while enabled, which keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With 100-pixel cells the ring has radius 30, chosen dots are filled at radius 15 and
        // lines are 7.5 pixels wide.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.3f;
        int color = mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;
        mPaint.setStrokeWidth(radius / 4);
        mPaint.setColor(color);
        // Links are drawn before the dots so the dots sit on top of them.
        for (int i = 1; i < mPattern.size(); i++) {
            Cell a = mPattern.get(i - 1);
            Cell b = mPattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPaint);
        }
        if (mInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mX, mY, mPaint);
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // Unchosen dots are light grey rings; chosen ones are smaller filled dots in the
                // result colour.
                mPaint.setStyle(mDrawn[i][j] ? Paint.Style.FILL : Paint.Style.STROKE);
                mPaint.setColor(mDrawn[i][j] ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(j), centerY(i), mDrawn[i][j] ? radius / 2 : radius, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
    }
}
