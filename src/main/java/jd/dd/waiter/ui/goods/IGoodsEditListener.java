/*
 * Single-method callback that receives the product affected by an edit.
 */
package jd.dd.waiter.ui.goods;

import jd.cdyjy.jimcore.http.entities.Product;

/**
 * 商品添加删除事件回调
 */
public interface IGoodsEditListener
{
    void onGoodsEdit(Product product);
}
