/*
 * Lets the user reorder POP data groups and show or hide them. The list is filled from
 * DDPOPDataCacheManager's total group cache. A checkbox toggle calls setItemVisible with the row
 * index, a finished drag calls moveItem, and tapping a row opens the detail screen for that
 * group's title. The activity is the adapter's IContext, so rows get this activity as their click
 * and check listener. Every edit goes to the shared cache manager singleton, which the snapshot
 * fragment reads visible groups from, and onStop asks it to save.
 */
package jd.dd.waiter.ui.popdata;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.ddbase.DDBaseGroupData;
import jd.dd.waiter.ui.ddbase.IContext;
import jd.dd.waiter.ui.ddbase.recycler.RecyclerViewDivider;
import jd.dd.waiter.ui.ddbase.recycler.adapter.DDDraggableItemAdapter;
import jd.dd.waiter.ui.ddbase.recycler.drag.RecyclerViewDragDropManager;
import jd.dd.waiter.ui.task.ISimpleTask;
import jd.dd.waiter.ui.task.SimpleTask;
import jd.dd.waiter.util.DensityUtil;

public class DDPOPDataGroupManagerActivity extends BaseActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, ISimpleTask, RecyclerViewDragDropManager.OnItemDragEventListener, IContext {

  private RecyclerView mRecyclerView;
  private RecyclerView.LayoutManager mLayoutManager;
  private DDDraggableItemAdapter mAdapter;
  private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

  private SimpleTask mQueryTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_popdata_group_manager);
    initViews();
    refreshData();
  }

  /**
   * Reads the total group list from the cache manager and hands it to the adapter; the snapshot
   * fragment uses the visible-only list instead.
   */
  private void refreshData() {
    List<DDBaseGroupData> groups = DDPOPDataCacheManager.instance().cacheTotalGroupDataHolder();
    mAdapter.setData(groups);
  }

  private void initViews() {

    mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
    // View type 0 maps to the manager row layout; this table is how the adapter learns which
    // layout to inflate.
    SparseArray<Integer> holderAarray = new SparseArray<>();
    holderAarray.put(0, R.layout.holder_popdata_group_manager);
    mAdapter = new DDDraggableItemAdapter(holderAarray);
    // Registers this activity as the adapter's IContext; its getters below return this activity as
    // the click and check listener, and null for long clicks.
    mAdapter.registerContext(this);

    // The RecyclerView gets the drag manager's wrapper, not mAdapter itself, and the manager is
    // attached and given this drag listener only after that adapter is set.
    RecyclerView.Adapter mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setAdapter(mWrappedAdapter);
    mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    mRecyclerViewDragDropManager.setOnItemDragEventListener(this);

    RecyclerView.ItemDecoration decorator = RecyclerViewDivider.RecyclerViewDividerBuilder.builder()
                                                                                          .color(0xfff7f8f8)
                                                                                          .size(DensityUtil.dp2px(1))
                                                                                          .build();
    if (decorator != null) {
      mRecyclerView.addItemDecoration(decorator);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Each row carries its group in the R.id.tag tag; a click on a view without such a tag does
    // nothing, even on holder_main.
    Object tag = v.getTag(R.id.tag);
    DDBaseGroupData vho = null;
    if (tag instanceof DDBaseGroupData) {
      vho = (DDBaseGroupData) tag;
    }
    switch (id) {
      case R.id.holder_main: {
        if (vho != null) {
          UIHelper.showPopdataGroupManagerDetail(this, vho.title);
        }
      }
      break;
      default: {
      }
      break;
    }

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

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The row index comes from the R.id.holder_index tag and a missing or non-Integer tag skips
    // the update; the index goes straight to the cache manager, so it refers to the list loaded in
    // refreshData.
    Object positionObj = buttonView.getTag(R.id.holder_index);
    if (positionObj instanceof Integer) {
      int postion = (int) positionObj;
      DDPOPDataCacheManager.instance().setItemVisible(postion, isChecked);
    }
  }

  @Override
  public void onItemDragStarted(int position) {

  }

  @Override
  public void onItemDragPositionChanged(int fromPosition, int toPosition) {

  }

  @Override
  public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    mAdapter.getData();
    // Mirrors the finished drag into the cache manager so the new order is kept; for example,
    // dragging the first row below the third gives moveItem(0, 2).
    DDPOPDataCacheManager.instance().moveItem(fromPosition, toPosition);
  }

  @Override
  public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

  }

  @Override
  public void onSimpleTaskFinish(int id, Object raw) {
  }

  @Override
  protected void onStop() {
    // Runs on every stop, so order and visibility changes are saved even when the activity is only
    // backgrounded.
    DDPOPDataCacheManager.instance().asyncSave();
    super.onStop();
  }
}
