/*
 * Adapter whose rows can be reordered in its live list.
 */
package jd.dd.waiter.ui.ddbase.recycler.adapter;

import android.util.SparseArray;

import java.util.Collections;
import java.util.List;

import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;

/**
 * An adapter whose rows can be moved by dragging.
 */
public class DDDraggableItemAdapter extends DDBaseRecyclerViewAdapter {

    public DDDraggableItemAdapter(SparseArray<Integer> holders) {
        super(holders);
    }

    /** Moves the row at from to to, shifting the rows between. */
    public void moveItem(int from, int to) {
        List<DDBaseData> data = getData();
        // Adjacent swaps shift the rows between: moving 1 to 4 in a, b, c, d, e gives a, c, d, e,
        // b.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // When from equals to no swap runs but the move is still reported; both must be valid
        // positions, or the swaps throw.
        notifyItemMoved(from, to);
    }
}
