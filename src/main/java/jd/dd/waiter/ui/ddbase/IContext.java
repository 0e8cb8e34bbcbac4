/*
 * Listener supplier that the holders wire their views to.
 */
package jd.dd.waiter.ui.ddbase;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The screen that receives the clicks and check changes of the holders of its lists.
 */
public interface IContext {
    View.OnClickListener getOnClickListener();

    CompoundButton.OnCheckedChangeListener getOnCheckChangedListener();

    /**
     * May return null; holders then set no long-click listener.
     */
    View.OnLongClickListener getOnLongClickListener();
}
