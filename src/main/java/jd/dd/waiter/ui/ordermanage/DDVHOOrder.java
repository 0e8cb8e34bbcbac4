/*
 * Order entry extending DDVHOMap. It starts unchecked, can cache a logistics ID, and exposes its
 * goods as its group.
 */
package jd.dd.waiter.ui.ordermanage;

import java.util.List;

import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.DDVHOMap;
import jd.dd.waiter.ui.ddbase.IDDDataGroup;

public class DDVHOOrder extends DDVHOMap implements IDDDataGroup
{
    /**
     * 订单选择状态
     */
    public boolean isChecked = false;

    /**
     * 存储该订单的物流ID
     */
    public String mCacheLogisticsId;

    public List<DDBaseData> mGoods;

    @Override
    public List<DDBaseData> getGroup()
    {
        // Returns the field itself, so the result is null until mGoods is assigned.
        return mGoods;
    }

}
