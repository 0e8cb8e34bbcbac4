package jd.dd.waiter.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.ddbase.DDBaseData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.IDDBaseData;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.ui.ddbase.recycler.RecyclerViewDecoratorUtils;
import jd.dd.waiter.ui.ordermanage.IDataChangedListener;

/**
 * A fragment that shows a list. The list mode comes from the "mode" argument (see
 * {@link RecyclerViewDecoratorUtils}); the rows' clicks come to
 * {@link #handleHolderClicked(int, Object, View)} with the clicked view's id and its R.id.tag,
 * check changes to {@link #handleCompoundButtonCheckChanged(CompoundButton, boolean, Object)}.
 * The status view says when the list is loading (status 1) or empty (status 2); status 0 shows
 * the rows.
 */
public abstract class BaseRecyclerFragment extends BaseNativeFragment implements IContext,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, IDataChangedListener {
    protected RecyclerView mRecyclerView;
    protected DDBaseRecyclerViewAdapter mAdapter;
    private TextView mStatusView;
    private int mStatus;

    @Override
    protected int layoutID() {
        return R.layout.fragment_recycler;
    }

    @Override
    protected void initViews(View root) {
        super.initViews(root);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        mStatusView = (TextView) root.findViewById(R.id.empty);
        int mode = getArguments() != null ? getArguments().getInt("mode") : 0;
        mAdapter = RecyclerViewDecoratorUtils.initAdapterFromMode(mode, this, mRecyclerView);
    }

    /** Shows these rows in place of the present ones. */
    @SuppressWarnings("unchecked")
    public void onDataChanged(List<? extends IDDBaseData> list) {
        mAdapter.setData((List<? extends DDBaseData>) list);
        setStatus(getItemCount() == 0 ? 2 : 0);
    }

    /** Adds these rows after the present ones. */
    @SuppressWarnings("unchecked")
    public void onDateAppend(List<? extends IDDBaseData> list) {
        mAdapter.addData((List<? extends DDBaseData>) list);
        setStatus(getItemCount() == 0 ? 2 : 0);
    }

    /** The number of rows, without the paging footer. */
    public int getItemCount() {
        int count = 0;
        for (DDBaseData d : mAdapter.getData()) {
            if (d.getViewType() != RecyclerViewDecoratorUtils.VIEW_TYPE_FOOTER) {
                count++;
            }
        }
        return count;
    }

    public void showLoading() {
        setStatus(1);
    }

    public int getStatsViewNowStats() {
        return mStatus;
    }

    private void setStatus(int status) {
        mStatus = status;
        if (mStatusView != null) {
            mStatusView.setVisibility(status == 0 ? View.GONE : View.VISIBLE);
            mStatusView.setText(status == 1 ? R.string.loading : R.string.loading_empty);
        }
        if (mRecyclerView != null) {
            mRecyclerView.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean handleHolderClicked(int id, Object tag, View v) {
        return false;
    }

    protected boolean handleCompoundButtonCheckChanged(CompoundButton buttonView, boolean isChecked, Object tag) {
        return false;
    }

    @Override
    public void onClick(View v) {
        handleHolderClicked(v.getId(), v.getTag(R.id.tag), v);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        handleCompoundButtonCheckChanged(buttonView, isChecked, buttonView.getTag(R.id.tag));
    }

    @Override
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getOnCheckChangedListener() {
        return this;
    }

    @Override
    public View.OnLongClickListener getOnLongClickListener() {
        return null;
    }
}
