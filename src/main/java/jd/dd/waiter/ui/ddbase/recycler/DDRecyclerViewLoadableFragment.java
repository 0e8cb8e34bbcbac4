/*
 * Adds paging to a recycler fragment with one shared footer row whose status lives in its target
 * field. Scrolling to the last row or tapping the footer calls onLoadMoreTrigged, which marks the
 * footer loading; a subclass then fetches and calls onDateAppend or footerStatus. The footer is
 * kept as the last row, and its presence in the adapter is what allows loading.
 */
package jd.dd.waiter.ui.ddbase.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IDDBaseData;
import jd.dd.waiter.ui.fragment.BaseRecyclerFragment;

/**
 * A list that loads in pages. Below a non-empty list stands a footer row; when the list is
 * scrolled to it, or it is tapped after a failure, {@link #onLoadMoreTrigged()} asks for the next
 * page, and {@link #onDateAppend(List)} adds it. Footer status ({@link #footerStatus(int)}): 1
 * loading, 2 failed, 3 more to load, 4 all loaded.
 */
public abstract class DDRecyclerViewLoadableFragment extends BaseRecyclerFragment {
    /**
     * The same instance serves every page, so it is found by identity in the adapter's list.
     */
    private final DDBaseData mFooter = new DDBaseData();

    public DDRecyclerViewLoadableFragment() {
        mFooter.viewType = RecyclerViewDecoratorUtils.VIEW_TYPE_FOOTER;
        mFooter.target = 3;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm instanceof LinearLayoutManager
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                    // Fires on every scroll event at the bottom; the status check in
                    // loadMoreIfIdle stops repeats.
                    loadMoreIfIdle(false);
                }
            }
        });
    }

    private int getFooterStatus() {
        return (Integer) mFooter.target;
    }

    private void loadMoreIfIdle(boolean retry) {
        int status = getFooterStatus();
        // No footer means an empty list, so nothing loads. Scrolling loads only in status 3; a tap
        // also retries after status 2.
        if (mAdapter.getData().contains(mFooter) && (status == 3 || (retry && status == 2))) {
            onLoadMoreTrigged();
        }
    }

    /** The next page is asked for; the footer shows it is loading. */
    protected void onLoadMoreTrigged() {
        // An override that fetches should keep this call, or the status stays 3 and every scroll
        // event at the bottom asks again.
        footerStatus(1);
    }

    protected void footerStatus(int status) {
        mFooter.target = status;
        int index = mAdapter.getData().indexOf(mFooter);
        if (index >= 0) {
            // Rebinds the footer so its holder shows the new status; when the footer is not shown
            // only the value changes.
            mAdapter.notifyItemChanged(index);
        }
    }

    /** The first page: replaces the rows; a non-empty list gets the footer, ready for more. */
    @Override
    public void onDataChanged(List<? extends IDDBaseData> list) {
        List<IDDBaseData> rows = new ArrayList<IDDBaseData>();
        if (list != null) {
            rows.addAll(list);
        }
        // A new first page may have more to load, whatever the old status was.
        mFooter.target = 3;
        if (!rows.isEmpty()) {
            rows.add(mFooter);
        }
        super.onDataChanged(rows);
    }

    /** A further page: added above the footer; an empty page means all is loaded. */
    public void onDateAppend(List<? extends IDDBaseData> list) {
        List<DDBaseData> data = mAdapter.getData();
        if (data.isEmpty()) {
            onDataChanged(list);
            return;
        }
        List<DDBaseData> rows = new ArrayList<DDBaseData>();
        if (list != null) {
            for (IDDBaseData d : list) {
                // Rows must be DDBaseData, or this cast fails.
                rows.add((DDBaseData) d);
            }
        }
        data.remove(mFooter);
        rows.add(mFooter);
        // Set before the rows are added, so the footer binds with its new status.
        mFooter.target = list == null || list.isEmpty() ? 4 : 3;
        int start = data.size();
        // start is the footer's old index: with 20 rows and the footer at 20, removing it leaves
        // 20 rows, and a page of 10 is then inserted at 20 to 29 with the footer at 30.
        mAdapter.notifyItemRemoved(start);
        mAdapter.addData(rows);
    }

    @Override
    protected boolean handleHolderClicked(int id, Object tag, View v) {
        // The footer is compared by identity with the clicked view's tag.
        if (tag == mFooter) {
            loadMoreIfIdle(true);
            return true;
        }
        return super.handleHolderClicked(id, tag, v);
    }
}
