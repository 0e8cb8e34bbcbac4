package jd.dd.waiter.ui.ordermanage;

import android.support.v4.app.Fragment;

import jd.dd.waiter.ui.ddbase.DDBaseData;

/**
 * 监听fragment是否提供点击事件的数据
 *
 */

public interface IFragmentDataListener
{
    /**
     * 数据提供通知回调
     *
     * @param fragment 数据提供fragment的实例
     * @param data     数据
     * @param msg      消息内容
     */
    void onFragmentDataProvided(Fragment fragment, DDBaseData data, Object msg);
}
