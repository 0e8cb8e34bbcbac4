/*
 * Checks, under Robolectric, that FragmentDateControl reports a picked day as equal from and to
 * calendars, and that clicking the previous-day view selects spinner entry 1, reports yesterday
 * and shows the next-date view.
 */
package jd.dd.waiter.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import jd.dd.waiter.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentDateControlTest {

    /** The day picked is handed on as a one-day range; "previous day" steps one day back. */
    @Test
    public void pickedDayIsOneDayRangeAndPrevStepsBack() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FragmentDateControl fragment = new FragmentDateControl();
        // The anonymous listener can only write through an effectively final local, so a two-slot
        // array holds from in slot 0 and to in slot 1.
        final Calendar[] got = new Calendar[2];
        fragment.setOnDataSetListener(new FragmentDateControl.OnDateSetListener() {
            @Override
            public void onDateSet(Calendar from, Calendar to) {
                got[0] = from;
                got[1] = to;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        Spinner date = (Spinner) root.findViewById(R.id.date);
        date.setSelection(0);
        // Runs queued main-looper work, so a callback posted by the selection has fired before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertNotNull(got[0]);
        // Calendar.equals compares the instant and the calendar settings, so from and to must be
        // the same moment, not just the same day.
        assertEquals(got[0], got[1]);

        root.findViewById(R.id.prevDay).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, date.getSelectedItemPosition());
        Calendar back = Calendar.getInstance();
        back.add(Calendar.DAY_OF_YEAR, -1);
        // Only the day of year is compared, so the time of day in from does not matter.
        assertEquals(back.get(Calendar.DAY_OF_YEAR), got[0].get(Calendar.DAY_OF_YEAR));
        assertEquals(got[0], got[1]);
        assertEquals(View.VISIBLE, root.findViewById(R.id.next_date).getVisibility());
    }
}
