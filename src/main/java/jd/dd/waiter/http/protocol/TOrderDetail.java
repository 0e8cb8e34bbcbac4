/*
 * Reuses its parent's paged customer order query and, after the parent has parsed the reply,
 * exposes the first raw order as orderDetail.
 */
package jd.dd.waiter.http.protocol;

import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;
import jd.dd.waiter.util.CollectionUtils;

/**
 * @brief 客户订单信息接口
 */
public class TOrderDetail extends TOrderDetailWithOID {

    public IepCustomerOrder orderDetail;

    @Override
    public void parseData(String body) {
        super.parseData(body);
        orderDetail = CollectionUtils.objectAtIndex(raw, 0);
    }
}
