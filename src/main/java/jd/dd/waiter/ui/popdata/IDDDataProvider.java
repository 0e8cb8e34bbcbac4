package jd.dd.waiter.ui.popdata;

import jd.dd.waiter.ui.ddbase.DDBaseData;

/**
 * Gives listing code a read-only view of the visible child items.
 */
public interface IDDDataProvider {

  /**
   * 获取指定位置的孩子项，一定是可见的类型
   *
   * @param idx 索引
   * @return 指定位置的孩子项
   */
  DDBaseData getItem(int idx);

  /**
   * 可见孩子项的个数
   *
   * @return 可见孩子项的个数
   */
  int getCount();
}
