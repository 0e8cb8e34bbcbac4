/*
 * Holder that adds nothing to the base title, description and icon binding.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.view.View;

/**
 * A row that shows only its title (and description, when it has one).
 */
public class DDHolderTitle extends DDBaseHolder {
    public DDHolderTitle(View itemView) {
        super(itemView);
    }
}
