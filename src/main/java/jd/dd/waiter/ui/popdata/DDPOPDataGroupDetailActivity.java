/*
 * Shows, in a recycler list, the progress-ring items of one data group, chosen by the group title
 * passed in the "target" intent extra. It reads the items from the DDPOPDataCacheManager singleton
 * when created and forwards a finished drag to that manager's moveItem.
 */
package jd.dd.waiter.ui.popdata;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.DDBaseRecyclerViewAdapter;
import jd.dd.waiter.ui.ddbase.recycler.RecyclerViewDecoratorUtils;
import jd.dd.waiter.ui.ddbase.recycler.drag.RecyclerViewDragDropManager;
import jd.dd.waiter.ui.popdata.widget.DDCircleViewProgressItem;
import jd.dd.waiter.ui.task.ISimpleTask;
import jd.dd.waiter.ui.task.SimpleTask;

import me.evvedor.navigationbar.NavigationBar;

public class DDPOPDataGroupDetailActivity extends BaseActivity
        implements View.OnClickListener, ISimpleTask,
        RecyclerViewDragDropManager.OnItemDragEventListener, IContext {

    private SimpleTask mQueryTask;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private DDBaseRecyclerViewAdapter mAdapter;
    /**
     * The group title from the intent, used both as the screen title and as the lookup key into
     * the cache manager.
     */
    private String mGroupTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popdata_group_manager);
        mGroupTitle = getIntent().getStringExtra("target");
        initViews();
        // initViews must run first, because refreshData hands the items to mAdapter, which
        // initViews creates.
        refreshData();
    }

    private void refreshData() {
        // A title that matches no group gives an empty list, so the screen shows no items.
        List<DDCircleViewProgressItem> groups = DDPOPDataCacheManager.instance().cacheGroupDataHolderAtGroupID(mGroupTitle);
        mAdapter.setData(groups);
    }

    private void initViews() {
        NavigationBar bar = getNavigationBar();
        // A missing or empty title keeps the navigation bar's default title.
        if(!TextUtils.isEmpty(mGroupTitle)) {
            bar.setTitle(mGroupTitle);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // RecyclerViewDecoratorUtils sets up the adapter and its layout from a mode value, with
        // this activity as the IContext.
        mAdapter = RecyclerViewDecoratorUtils.initAdapterFromMode(8, this, mRecyclerView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onSimpleTaskFinish(int id, Object ret) {

    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragPositionChanged(int fromPosition, int toPosition) {

    }

    /**
     * Passes the drag's start and end positions to moveItem, which reorders the groups and their
     * view objects and notifies listeners. Neither the drag's result flag nor moveItem's return
     * value is used.
     */
    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        mAdapter.getData();

        //更新数据
        DDPOPDataCacheManager.instance().moveItem(fromPosition, toPosition);
    }

    @Override
    public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

    }

    /**
     * Item views get this activity as their click listener; no check-change or long-click listener
     * is provided.
     */
    @Override
    public View.OnClickListener getOnClickListener() {
        return this;
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getOnCheckChangedListener() {
        return null;
    }

    @Override
    public View.OnLongClickListener getOnLongClickListener() {
        return null;
    }

}
