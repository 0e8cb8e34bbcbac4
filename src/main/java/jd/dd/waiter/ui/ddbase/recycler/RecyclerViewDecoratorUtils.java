/*
 * Builds list setups by mode: holdersOfMode fixes the layout of each row type, and
 * initAdapterFromMode makes the adapter with it, wires the click context, and sets the layout
 * manager, adapter and divider on the list.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.IContext;

/**
 * Sets a list up for one of the app's list modes: the layouts of its row types, its adapter and
 * its dividers. Every mode shows the paging footer as row type {@link #VIEW_TYPE_FOOTER}.
 */
public class RecyclerViewDecoratorUtils {
    public static final int VIEW_TYPE_FOOTER = 100;

    /** The row layouts of a mode, by row type. */
    static SparseArray<Integer> holdersOfMode(int mode) {
        SparseArray<Integer> holders = new SparseArray<Integer>();
        switch (mode) {
            case 1: // order management: orders
                holders.put(0, R.layout.holder_ordermanage_order);
                break;
            case 3: // the goods of one order
                holders.put(0, R.layout.holder_ordermanage_goods_single_small);
                holders.put(1, R.layout.holder_ordermanage_goods_mulitiply);
                break;
            case 2: // orders to ship (DDHolderOrderDeport)
            case 5: // the goods of one order to ship
                holders.put(0, R.layout.holder_order_depot_goods_single);
                holders.put(1, R.layout.holder_order_depot_goods_multiply);
                break;
            case 8: // the items of a shop data group
                holders.put(0, R.layout.holder_popdata_group_child);
                break;
            case 9: // diagnosis warnings
                holders.put(0, R.layout.holder_diagnose_warning);
                break;
            case 10: // a customer's orders to call about, and the customer's own number
                holders.put(0, R.layout.holder_call_tel_order);
                holders.put(1, R.layout.holder_call_tel_pin);
                break;
            // Unknown modes show title rows.
            default:
                holders.put(0, R.layout.holder_simple_title);
                break;
        }
        // Added for every mode after the switch, so the paging footer always has a layout.
        holders.put(VIEW_TYPE_FOOTER, R.layout.holder_footer);
        return holders;
    }

    public static DDBaseRecyclerViewAdapter initAdapterFromMode(int mode, IContext context, RecyclerView recyclerView) {
        DDBaseRecyclerViewAdapter adapter = new DDBaseRecyclerViewAdapter(holdersOfMode(mode));
        // Registered before the adapter is set, so the holders made for it get the listeners.
        adapter.registerContext(context);
        if (recyclerView != null) {
            // A layout manager set by the caller is kept; otherwise a vertical list is used.
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                        LinearLayoutManager.VERTICAL, false));
            }
            recyclerView.setAdapter(adapter);
            // One dp rounded to pixels, at least 1: at density 2.75 it is 3, at 0.75 it is 1.
            int size = Math.max(1, Math.round(recyclerView.getResources().getDisplayMetrics().density));
            // Mode 3 rows are parted by one dp, others by eight, which is 24 pixels at density
            // 2.75; size is at least 1, so build never returns null here, and no divider follows
            // the last row.
            RecyclerView.ItemDecoration divider = RecyclerViewDivider.RecyclerViewDividerBuilder.builder()
                    .color(0xfff7f8f8)
                    .size(mode == 3 ? size : size * 8)
                    .excludeEndDivider()
                    .build();
            recyclerView.addItemDecoration(divider);
        }
        return adapter;
    }
}
