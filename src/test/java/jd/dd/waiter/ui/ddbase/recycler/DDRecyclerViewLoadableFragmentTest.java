/*
 * Signs in through the sign-in screen, opens the call screen for cust1 and works its paging
 * RecyclerView. footerAfter scrolls, steps the host in 100 ms slices and reads the last adapter
 * position, so every check sees the footer after a fixed amount of running. Pages and a failed
 * status are then fed straight into the fragment through onDateAppend and footerStatus to cover
 * append, end and retry.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.pattern.CreateGesturePasswordActivity;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivitySignIn;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.call.DDCallTelFragment;
import jd.dd.waiter.ui.ddbase.DDSingleFragmentActivity;
import jd.dd.waiter.ui.ddbase.DDVHOMap;

/**
 * The paging list through the call screen (the buyer's orders from the stand-in): the footer under
 * the first page, load-more at the end of the list, a page appended above the footer, the end, a
 * failed load and its retry.
 */
public class DDRecyclerViewLoadableFragmentTest extends AppScreens {

    /** The footer's text once the host has run the given time, after a scroll by dy; null when it is not shown. */
    private String footerAfter(RecyclerView list, int dy, int millis) {
        // A dy of 0 only runs the host. 2000 scrolls past the end, which is what asks for more.
        list.scrollBy(0, dy);
        // Integer division: 1000 ms gives 10 steps, 100 ms gives 1 step and 2100 ms gives 21.
        for (int i = 0; i < millis / 100; i++) {
            mHost.step();
        }
        // The footer is always the adapter's last item. A null holder means it is not laid out,
        // which is how "not shown" is told apart.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? null : StartHost.texts(footer.itemView);
    }

    @Test
    public void pagesEndsFailsAndRetries() {
        mHost.open(new Intent(RuntimeEnvironment.getApplication(), ActivitySignIn.class));
        mHost.type(R.id.etPin, "waiter1");
        mHost.type(R.id.etPwd, "pass1234");
        mHost.click(R.id.button_login);
        // Sign-in ends on the gesture password screen within 15 s; that screen serves only as the
        // context that starts the call screen.
        Activity signedIn = mHost.until(CreateGesturePasswordActivity.class, 15000);
        assertNotNull(signedIn);
        UIHelper.startDDCallTel(signedIn, "cust1", "im.customer", "13900000001", "acc1001");
        DDSingleFragmentActivity screen = mHost.until(DDSingleFragmentActivity.class, 5000);
        DDCallTelFragment calls = (DDCallTelFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(DDCallTelFragment.class.getName());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);

        // the first page: the buyer's number and order; below them, out of sight, the footer ready for more
        DDBaseRecyclerViewAdapter adapter = (DDBaseRecyclerViewAdapter) list.getAdapter();
        assertNull(footerAfter(list, 0, 1000));
        assertTrue(StartHost.texts(list), StartHost.texts(list).contains("5000001"));
        // Three items, the last of them the footer; the item at index 2 has target 3.
        assertEquals(3, adapter.getItemCount());
        assertEquals(3, adapter.getData().get(2).target);
        // scrolled to the end: more is asked for; the screen has no more, so all is loaded
        assertEquals("Loading…", footerAfter(list, 2000, 100));
        // After another 2100 ms the load has finished and found nothing more.
        assertEquals("All loaded", footerAfter(list, 0, 2100));
        // Tapping the footer when all is loaded starts no new load, so the text stays.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("All loaded", footerAfter(list, 0, 100));

        // a page fed to the list goes above the footer, which is ready for more again
        DDVHOMap row = new DDVHOMap();
        List<DDVHOMap> page = new ArrayList<DDVHOMap>();
        page.add(row);
        // The single row goes in at index 2, before the footer, taking the count from 3 to 4.
        calls.onDateAppend(page);
        assertEquals(4, adapter.getItemCount());
        assertEquals(row, adapter.getData().get(2));
        assertEquals("Loading…", footerAfter(list, 2000, 100));
        // an empty page: all loaded
        calls.onDateAppend(Collections.<DDVHOMap>emptyList());
        assertEquals(4, adapter.getItemCount());
        assertEquals("All loaded", footerAfter(list, 2000, 100));

        // a failed load: the end of the list does not retry, a tap on the footer does
        calls.footerStatus(2);
        // Small scrolls up and back at the end of the list keep the failed text, so reaching the
        // end does not retry.
        assertEquals("Loading failed, tap to retry", footerAfter(list, -20, 100));
        assertEquals("Loading failed, tap to retry", footerAfter(list, 20, 100));
        // With four items the footer is at position 3.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("Loading…", footerAfter(list, 0, 100));
        assertEquals("All loaded", footerAfter(list, 0, 2100));
    }
}
