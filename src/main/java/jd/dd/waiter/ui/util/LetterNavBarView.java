/*
 * Draws 27 labels in equal slots down the view's height and turns each touch into a slot index
 * through letterIndexAt. dispatchTouchEvent reports a letter only when that index differs from
 * mChoose, the slot last reported, and clears mChoose on release. onDraw colours the mChoose slot,
 * so the finger's letter is highlighted only while the finger is down.
 */
package jd.dd.waiter.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z and "#" bar beside a contact list. Touching or sliding over it tells the listener
 * the letter under the finger and shows that letter in the indicator view while touched.
 */
public class LetterNavBarView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    private TextView mIndicator;
    /**
     * -1 means no letter is touched; otherwise this is the index into LETTERS that was last
     * reported.
     */
    private int mChoose = -1;

    public LetterNavBarView(Context context) {
        this(context, null);
    }

    public LetterNavBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterNavBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    /** The view that shows the touched letter; hidden while nothing is touched. */
    public void setNavIndicator(TextView indicator) {
        mIndicator = indicator;
        if (mIndicator != null) {
            mIndicator.setVisibility(View.GONE);
        }
    }

    /** Index of the letter at height y of the bar, kept within the letters. */
    int letterIndexAt(float y) {
        int height = getHeight();
        if (height <= 0) {
            // Before layout there are no slots to hit, so -1 makes the touch report nothing.
            return -1;
        }
        // With a 540 px bar each of the 27 slots is 20 px, so y = 45 gives 2.25, index 2, "C"; a
        // finger above or below the bar is clamped to "A" or "#".
        int index = (int) (y / height * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int index = letterIndexAt(event.getY());
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice lets the same letter be reported again on the next touch.
                mChoose = -1;
                if (mIndicator != null) {
                    mIndicator.setVisibility(View.GONE);
                }
                invalidate();
                break;
            default:
                // Moves within one slot repeat the same index and are dropped, so the listener
                // hears each letter once per pass.
                if (index >= 0 && index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (mIndicator != null) {
                        mIndicator.setText(LETTERS[index]);
                        mIndicator.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the following moves and the release
        // coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        float single = (float) height / LETTERS.length;
        // The text is 80% of a slot's height, capped at 80% of the bar's width so that a narrow
        // bar still fits its letters.
        mPaint.setTextSize(Math.min(single * 0.8f, width * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
            // The baseline sits 80% of the way down each slot, so letter i is drawn roughly within
            // the band from single * i to single * (i + 1).
            float y = single * i + single * 0.8f;
            canvas.drawText(LETTERS[i], width / 2f, y, mPaint);
        }
    }
}
