package jd.dd.waiter.ui.ddbase.recycler.drag;

import android.view.View;

import jd.dd.waiter.ui.ddbase.recycler.DDBaseHolder;

/**
 * A row that can be dragged to another place in its list (see {@link RecyclerViewDragDropManager}).
 */
public class DDDragHolder extends DDBaseHolder {
    public DDDragHolder(View itemView) {
        super(itemView);
    }
}
