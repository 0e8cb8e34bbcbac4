/*
 * Checks that the manager shows a product or order card only when its id is at least ten minutes
 * from the range already shown for that id; times are in milliseconds.
 */
package jd.dd.waiter.ui.controller.chatting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class OrderProductMessageManagerTest {

    /**
     * One minute in milliseconds; every time passed below is built from it.
     */
    private static final long MIN = 60 * 1000L;

    @Test
    public void aCardIsShownOnceInTenMinutesOfItsRange() {
        OrderProductMessageManager m = new OrderProductMessageManager();
        assertTrue(m.showProductMessage(7, 0));
        // 9 minutes after the card shown at 0 is inside the window, so it is hidden.
        assertFalse(m.showProductMessage(7, 9 * MIN));
        // far enough: shown, and the range grows to it
        assertTrue(m.showProductMessage(7, 20 * MIN));
        // The range now ends at 20 minutes, and 25 is only 5 past it.
        assertFalse(m.showProductMessage(7, 25 * MIN));
        // orders keep their own ranges; no id is never filtered
        assertTrue(m.showOrderMessage(7, 1 * MIN));
        assertTrue(m.showProductMessage(0, 1 * MIN));
        assertTrue(m.showProductMessage(0, 1 * MIN));
        m.clear();
        // clear drops every range, so the same id and time show again.
        assertTrue(m.showProductMessage(7, 25 * MIN));
    }
}
