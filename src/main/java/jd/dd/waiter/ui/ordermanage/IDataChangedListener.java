/*
 * Callback for a data list, with one method for appended items and one for changed items.
 */
package jd.dd.waiter.ui.ordermanage;

import java.util.List;

import jd.dd.waiter.ui.ddbase.IDDBaseData;

/**
 * 监听fragment数据调整
 *
 */

public interface IDataChangedListener
{
    void onDateAppend(List<? extends IDDBaseData> data);
    void onDataChanged(List<? extends IDDBaseData> data);

}
