package jd.dd.waiter.ui.controller.ordermanager;

import java.util.Calendar;

/**
 * Receives the filter chosen in the order filter popup of {@link FilterController}.
 */
public interface IFilterOrders {

    /**
     * @param from  first day of the range
     * @param to    last day of the range
     * @param extra the order status code chosen, or null for every status
     */
    void onDateFilter(Calendar from, Calendar to, String extra);
}
