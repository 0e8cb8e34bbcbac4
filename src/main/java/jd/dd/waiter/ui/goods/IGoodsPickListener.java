package jd.dd.waiter.ui.goods;

import jd.cdyjy.jimcore.http.entities.Product;

/**
 * 商品选中事件回调
 */
public interface IGoodsPickListener
{
    /**
     * 商品选中结果回调
     * @param data 变更数据
     * @param position 商品所在位置
     * @param isPicked 是否选中
     */
    void onGoodsPicked(Product data, final int position, final boolean isPicked);

    /**
     * 商品全选
     * @param isPicked 是否全选
     */
    void onGoodsPickedAll(final boolean isPicked);
}
