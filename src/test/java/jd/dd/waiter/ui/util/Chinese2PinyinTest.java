/*
 * Checks the two halves of the contact index. getFirstLetter gives the upper-case initial of a
 * Chinese or Latin name. LetterNavBarView maps a touch position to a letter, shows it on the
 * indicator and reports each change to its listener. The bar needs a size from layout before
 * touches can be mapped, and setNavIndicator comes before the touches so the indicator assertions
 * can hold.
 */
package jd.dd.waiter.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class Chinese2PinyinTest {

    @Test
    public void contactsGetTheirIndexLetterAndTheBarJumpsToIt() {
        Chinese2Pinyin p = Chinese2Pinyin.getInstance();
        assertEquals("Z", p.getFirstLetter("张三"));
        assertEquals("L", p.getFirstLetter("李四"));
        assertEquals("W", p.getFirstLetter("王五"));
        assertEquals("A", p.getFirstLetter("阿明"));
        assertEquals("B", p.getFirstLetter("bob"));
        // digits are not a letter: the lists put them under "#"
        assertEquals("1", p.getFirstLetter("123"));
        // Empty input yields null rather than a letter.
        assertNull(p.getFirstLetter(""));

        LetterNavBarView bar = new LetterNavBarView(RuntimeEnvironment.getApplication());
        TextView indicator = new TextView(RuntimeEnvironment.getApplication());
        final List<String> touched = new ArrayList<String>();
        bar.setNavIndicator(indicator);
        bar.setOnTouchingLetterChangedListener(new LetterNavBarView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                touched.add(s);
            }
        });
        // With a 270-pixel-high bar, y=255 must fall on Z and y=265 on the entry after it, "#", at
        // the bottom.
        bar.layout(0, 0, 20, 270);
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 255, 0));
        assertEquals("Z", indicator.getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 5, 265, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        // The UP event at y=5 reports nothing, so the list holds just the two letters passed while
        // pressed, in order.
        assertEquals("[Z, #]", touched.toString());
        assertEquals(View.GONE, indicator.getVisibility());
    }
}
