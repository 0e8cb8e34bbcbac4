/*
 * Receives orders split in two, paid orders first and unpaid orders second.
 */
package jd.dd.waiter.ui.ordermanage.worker;

import android.util.Pair;

import java.util.List;

import jd.dd.waiter.ui.ordermanage.DDVHOOrder;

/**
 * 区分已付款，付款中订单监听
 *
 */

public interface IDDDepartOrderListener
{
    void onDepartOrders(Pair<List<DDVHOOrder>, List<DDVHOOrder>> pair);
}
