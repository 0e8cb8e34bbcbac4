/*
 * Drives LockPatternView with synthetic touch events on a 300 by 300 layout and checks the cells
 * reported through onPatternDetected. It also checks that a disabled view reports nothing.
 */
package jd.dd.waiter.lockscreen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = jd.dd.waiter.TestApp.class)
public class LockPatternViewTest {

    /**
     * Written by the listener on detection. It is reset to null before the disabled case, so a
     * stale pattern cannot satisfy the last check.
     */
    private List<LockPatternView.Cell> detected;

    /**
     * Down time and event time are both the current uptime. The event is recycled after dispatch
     * because MotionEvent.obtain takes it from a pool.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A drag top-left, top-right, bottom-right on a 300px grid (cells 100px): the dots passed
     * over, top-middle and middle-right, join the pattern; a disabled grid takes no drawing.
     */
    @Test
    public void dragMakesPatternWithPassedOverDots() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
        // The view is measured and laid out by hand to 300 px square, so each of the 3 by 3 cells
        // is 100 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        view.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {
            }

            public void onPatternCleared() {
            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                detected = pattern;
            }
        });
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // The touch moves from (50,50) in cell (0,0) to (250,50) in cell (0,2). It skips over
        // (0,1), which the expected list still holds.
        touch(view, MotionEvent.ACTION_MOVE, 250, 50);
        // Going down the right column to (2,2) passes (1,2), so the pattern ends with five cells.
        touch(view, MotionEvent.ACTION_MOVE, 250, 250);
        touch(view, MotionEvent.ACTION_UP, 250, 250);
        assertEquals("[(row=0,clmn=0), (row=0,clmn=1), (row=0,clmn=2), (row=1,clmn=2), (row=2,clmn=2)]",
                String.valueOf(detected));

        detected = null;
        view.setEnabled(false);
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        touch(view, MotionEvent.ACTION_UP, 50, 50);
        assertNull(detected);
    }
}
