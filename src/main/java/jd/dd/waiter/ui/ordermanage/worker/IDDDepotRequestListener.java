package jd.dd.waiter.ui.ordermanage.worker;

import java.util.List;

import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepCustomerOrder;

/**
 * 出库请求监听
 *
 */

public interface IDDDepotRequestListener
{
    /**
     * 批量订单出库请求全部完成监听
     * @param requests 需要请求出库的所有订单
     * @param success 已成功的出库的订单
     * @param isCancel true人为操作，取消全部出库请求
     */
    void onRequestTotalFinish(List<IepCustomerOrder> requests, List<IepCustomerOrder> success, boolean isCancel);

    /**
     * 某一订单出库请求结束监听
     * @param protocol 出库请求协议
     * @param order 请求的订单ID列表
     * @param succ boolean型，请求结果，true表示请求成功，可根据协议进行针对性的取值，false表示失败
     * @param msg String型，接口返回的出库消息
     */
    void onRequestFinish(TBaseProtocol protocol, List<String> order, boolean succ, String msg);
}
