/*
 * Hook for configuring each fragment the pager adapter creates, given its position.
 */
package jd.dd.waiter.ui.goods;

import android.content.Context;
import android.support.v4.app.Fragment;

public interface IFragmentInitListener
{
    void initFragment(Context context, Fragment fragment, int position);
}
