/*
 * Keeps its own copy of the rows and maps each row's view type to a layout, then to a holder
 * through DDHolderFactory. registerContext must run before holders are made: each holder takes the
 * context once when created, and holders made with none get no click listeners.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.popdata.DDHolderFactory;

/**
 * Shows a list of rows; each row's view type picks a layout from the map given, and
 * {@link DDHolderFactory} makes the holder for that layout. Holders send their clicks to the
 * registered context.
 */
public class DDBaseRecyclerViewAdapter extends RecyclerView.Adapter<DDBaseHolder> {
    private final SparseArray<Integer> mHolders;
    /**
     * Owned list: setData copies into it, and getData hands it out live.
     */
    private final List<DDBaseData> mData = new ArrayList<DDBaseData>();
    private IContext mContext;

    public DDBaseRecyclerViewAdapter(SparseArray<Integer> holders) {
        mHolders = holders;
    }

    public void registerContext(IContext context) {
        mContext = context;
    }

    /** Replaces the rows; null leaves the list empty. */
    public void setData(List<? extends DDBaseData> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        // A full refresh, since all the rows may differ.
        notifyDataSetChanged();
    }

    /** Adds rows after the present ones. */
    public void addData(List<? extends DDBaseData> data) {
        if (data != null && !data.isEmpty()) {
            int start = mData.size();
            mData.addAll(data);
            // Example: with 20 rows and 5 added, positions 20 to 24 are reported as inserted.
            notifyItemRangeInserted(start, data.size());
        }
    }

    /** The rows shown, in order; changes to it show after a notify. */
    public List<DDBaseData> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        // The type must be a key of the layout map, or the row gets the empty fallback holder.
        return mData.get(position).getViewType();
    }

    @Override
    public DDBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Integer layout = mHolders.get(viewType);
        DDBaseHolder holder = layout != null ? DDHolderFactory.getHolderForWidget(parent, layout) : null;
        if (holder == null) {
            // A type without a layout, or a layout without a holder class, gets an empty row.
            holder = new DDBaseHolder(new View(parent.getContext()));
        }
        // Runs once per holder, not per bind, so listeners are set only when the holder is made.
        holder.initListener(mContext);
        return holder;
    }

    @Override
    public void onBindViewHolder(DDBaseHolder holder, int position) {
        holder.bindData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
