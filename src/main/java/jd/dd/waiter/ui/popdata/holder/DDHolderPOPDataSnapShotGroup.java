/*
 * View holder for a snapshot row that hosts a horizontal nested list. The constructor wires the
 * layout manager, an adapter that maps view type 1 to the snapshot child layout, and a spacing
 * decoration. Each bind then swaps the adapter's data for the bound group's items.
 */
package jd.dd.waiter.ui.popdata.holder;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IDDDataGroup;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseHolder;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.ui.ddbase.recycler.RecyclerViewDivider;
import jd.dd.waiter.util.DensityUtil;

public class DDHolderPOPDataSnapShotGroup extends DDBaseHolder {

    private LinearLayoutManager mLayoutManager;
    private DDBaseRecyclerViewAdapter mAdapter;
    private RecyclerView mRecycler;

    public DDHolderPOPDataSnapShotGroup(View itemView) {
        super(itemView);
        mRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerview);
        mLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);

        SparseArray<Integer> holdersArray = new SparseArray<>();
        holdersArray.put(1, R.layout.holder_popdata_snapshot_child);
        mAdapter = new DDBaseRecyclerViewAdapter(holdersArray);
        mRecycler.setLayoutManager(mLayoutManager);
        mRecycler.setAdapter(mAdapter);
        // Transparent 5dp gaps go between cells, with a leading gap before the first cell and none
        // after the last; orientation 0 matches the horizontal layout manager.
        RecyclerView.ItemDecoration decor = RecyclerViewDivider.RecyclerViewDividerBuilder
                .builder()
                .orientation(0)
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dp2px(5))
                .beginDividerAvailable(true)
                .excludeEndDivider()
                .build();
        // The divider is added only when the builder returns one.
        if (decor != null) {
            mRecycler.addItemDecoration(decor);
        }
    }

    @Override
    public void bindData(DDBaseData data) {
        super.bindData(data);
        if (data instanceof IDDDataGroup) {
            IDDDataGroup wrapper = (IDDDataGroup) data;
            // The one adapter built in the constructor is reused, and only its data changes on
            // each bind.
            mAdapter.setData(wrapper.getGroup());
        }
    }
}
