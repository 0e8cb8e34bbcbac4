/*
 * Keeps one boolean, mChecked, and draws from it: a green or grey rounded track with a white knob
 * at the right or left end. While enabled, every touch action is taken, and only the release
 * becomes performClick. performClick flips the state, redraws, runs any click listener and then
 * tells the OnChangedListener.
 */
package jd.dd.waiter.ui.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap flips it and tells the
 * listener; {@link #setChecked} sets the state without telling it.
 */
public class WiperSwitch extends View {

    public interface OnChangedListener {
        void onChanged(WiperSwitch wiperSwitch, boolean checkState);
    }

    private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xd0, 0xd0, 0xd0);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private OnChangedListener mListener;

    public WiperSwitch(Context context) {
        this(context, null);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WiperSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // Redraws only on a real change; no listener is told.
        if (mChecked != checked) {
            mChecked = checked;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Only the release flips the switch, so a press-and-drag still counts as a tap wherever it
        // ends.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        // Returning true for the press keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick, so a click listener already reads the new
        // value.
        mChecked = !mChecked;
        invalidate();
        boolean handled = super.performClick();
        if (mListener != null) {
            mListener.onChanged(this, mChecked);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 51 x 31 dp, e.g. 153 x 93 px at density 3; resolveSize gives way to an exact or
        // smaller size from the parent.
        int w = resolveSize((int) (51 * density), widthMeasureSpec);
        int h = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // r = h / 2 rounds the track ends; the knob, 2 px smaller in radius, sits centered in the
        // left or right end.
        float cx = mChecked ? w - r : r;
        canvas.drawCircle(cx, r, r - 2, mPaint);
    }
}
