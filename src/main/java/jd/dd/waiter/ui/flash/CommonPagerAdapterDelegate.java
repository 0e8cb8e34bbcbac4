package jd.dd.waiter.ui.flash;

import android.view.View;

/**
 * Supplies the pages of a FlashPagerAdapter: how many, the layout of each and how to fill it.
 */
public interface CommonPagerAdapterDelegate {

    int getCount();

    int getLayoutItAtPostion(int postion);

    void initViewAtPosition(View root, int postion);
}
