/*
 * Goods entry extending DDVHOMap whose selection flag starts true.
 */
package jd.dd.waiter.ui.ordermanage;

import jd.dd.waiter.ui.ddbase.DDVHOMap;

public class DDVHOGoods extends DDVHOMap
{
    /**
     * 选择商品状态：用户选择采购的商品
     */
    public boolean isChecked = true;
}
