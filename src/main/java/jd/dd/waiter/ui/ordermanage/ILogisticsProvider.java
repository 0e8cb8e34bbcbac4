/*
 * Single-method interface supplying the chosen logistics info, or null when none is chosen.
 */
package jd.dd.waiter.ui.ordermanage;

import jd.cdyjy.jimcore.http.entities.IeqLogistics;

public interface ILogisticsProvider
{
    /**
     * 提供已经选择好的物流信息
     * @return 如果没有，则返回null
     */
    public IeqLogistics getLogistics();
}
