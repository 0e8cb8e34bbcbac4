/*
 * Lets the user choose which plugins are loaded into the workspace for one position id, and in
 * what order. setContentView in onCreate triggers onContentChanged, which fills the screen from
 * the local database. The network request started next then re-saves the cache and rebuilds both
 * lists from the server result. mExistPluginList (isLoad 1, shown in mExistPlugins) and
 * mPluginList (all others, shown in mPlugins) are kept in step with their containers. A click
 * animates an item up and onDelete animates it down, each finishing in an animate-move listener,
 * while saveDbData writes isLoad and localSort changes on a background thread.
 */
package jd.dd.waiter.ui;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbPlugin;
import jd.cdyjy.jimcore.http.entities.IepPlugin;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TGetPluginList;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.SingleThreadPoolUtil;
import jd.dd.waiter.ui.widget.AnimateMoveLayout;
import jd.dd.waiter.ui.widget.DragController;
import jd.dd.waiter.ui.widget.DragLayer;
import jd.dd.waiter.ui.widget.DragScroller;
import jd.dd.waiter.ui.widget.DragSource;
import jd.dd.waiter.ui.widget.PluginLayout;
import jd.dd.waiter.ui.widget.PluginView;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * Serves as the click listener for lower-grid items, the scroller and listener for the DragLayer,
 * the Runnable that auto-scrolls during a drag, and the event listener for loaded plugin views.
 */
public class ActivityPluginManage extends BaseActivity implements View.OnClickListener, DragScroller, DragController.DragListener,
														  Runnable, PluginView.OnPluginEventListener{
	
	/**
	 * DIRECTION_TOP to scroll upper
	 */
	private static final int DIRECTION_TOP = 0;
	/**
	 * DIRECTION_BOTTOM to scroll lower
	 */
	private static final int DIRECTION_BOTTOM = 1;

	/**
	 * Read by run() to pick the sign of each scroll step.
	 */
	private int mScrollDirection = DIRECTION_TOP;
	/**
	 * Shared by onClick and onDelete. It is emptied, then offset into AnimateMoveLayout
	 * coordinates so its left and top give the target container's origin.
	 */
	private Rect mMoveTargetRect = new Rect();

	/**
	 * Set to a quarter of the screen width, e.g. 1080 px gives 270 px per item view.
	 */
	private int mPluginWidth;

	/**
	 * Comes from the "position_id" extra, default 1. It selects database rows and filters server
	 * data.
	 */
	private int mPositionId;

	/**
	 * Placeholder shown in mExistPlugins when no plugin is loaded.
	 */
	private View mNoExistPluginView;
	
	/**
	 * Placeholder shown in mPlugins when every plugin is loaded.
	 */
	private View mNoPluginView;

	private static final int WHAT_GET_PLUGIN_LIST  = 0x01;
	
	/**
	 * Request listener that uses its what code to choose how to handle the result.
	 */
	public class EventLister implements HttpTaskRunner.IEventListener{
		private int what;
		public EventLister(int what){
			this.what = what;
		}
		public EventLister(){
		}
		
		@Override
		public boolean equals(Object o){
			return super.equals(o);
		}
		
		@Override
		public void onFinished(Message msg) {
			// The dialog is dismissed before the result is examined, on success and on failure
			// alike.
			dismissRequestDialog();
			
			switch (what) {
			case WHAT_GET_PLUGIN_LIST:	//获取插件列表
				if (mTGetPluginList == null || !mTGetPluginList.requestSuccess()) {
					showMsg(getString(R.string.notification_get_workspace_plugin_failed));
				} else {
					// code 1 with a non-null list counts as success. The whole server list is
					// cached before filtering, so the database keeps plugins of other positions.
					if (mTGetPluginList.code == 1 && mTGetPluginList.mPlugins != null) {
						ArrayList<Object> list = new ArrayList<Object>(mTGetPluginList.mPlugins);
						// 存入缓存
						DbHelper.savePluginsWithDeleteOld(AppConfig.getInst().getUid(), list);
						// 存入服务器中工作台使用的数据(即去掉了网点中,全部工作台列表外的插件数据--去掉了非工作台使用的)
						list = extractWorkData(list);
						// The server result replaces both lists wholesale, and prepareData then
						// rebuilds the views from them.
						classifyExistPluginFromIepPlugin(list);
						prepareData();
					} else {
						showMsg(mTGetPluginList.msg);
					}
				}
				break;
			}
			
			// Detaches the listener from the finished task and clears msg.obj so the message no
			// longer holds the task.
			if (msg != null){
	            if(msg.obj != null && msg.obj instanceof TBaseProtocol){
	            	TBaseProtocol task = (TBaseProtocol) msg.obj;
	            	task.setOnEventListener(null);
	                msg.obj = null;
	            }
	        }
		}
	}

	private TGetPluginList mTGetPluginList;

	/**
	 * get intent to open Activity
	 * @param context
	 * @return intent
	 */
    public static Intent createIntent(Context context){
		return new Intent(context, ActivityPluginManage.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plugin_manage);
		// Runs after setContentView, so the database-backed screen is already shown while this
		// request is pending.
		getWorkDataSetting();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		mPluginWidth = getResources().getDisplayMetrics().widthPixels / 4;

		// A missing extra falls back to position 1.
		mPositionId = getIntent().getIntExtra("position_id", 1);

		NavigationBar navigationBar = getNavigationBar();

		// Edit and save are created together, but only one is visible at a time, switched by
		// setEditMode.
		mEdit = navigationBar.newNavigationBarItem(R.id.edit, R.string.action_edit, 0, 5);
		mSave = navigationBar.newNavigationBarItem(R.id.save, R.string.action_save, 0, 5);
		mSave.setVisible(false);

		navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(mSave);
		navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(mEdit);

		mExistPlugins = (PluginLayout) findViewById(R.id.existPlugins);
		
		mDragLayer = (DragLayer) findViewById(R.id.dragLayer);
		mDragLayer.setDragScoller(this);
		mDragLayer.setDragListener(this);

		mPlugins = (GridLayout) findViewById(R.id.plugins);
		mAnimateMoveLayout = (AnimateMoveLayout) findViewById(R.id.animation);

		mScroll = (ScrollView) findViewById(R.id.scroll);

		mDragSort = (TextView) findViewById(R.id.dragSort);
		
		// Two separate placeholder instances are needed because a view can have only one parent.
		// Inflating against mExistPlugins only supplies layout params.
		mNoExistPluginView = (PluginView) getLayoutInflater().inflate(R.layout.layout_no_plugin_item, mExistPlugins, false);
		mNoExistPluginView.getLayoutParams().width = mPluginWidth;
		
		mNoPluginView = (PluginView) getLayoutInflater().inflate(R.layout.layout_no_plugin_item, mExistPlugins, false);
		mNoPluginView.getLayoutParams().width = mPluginWidth;
		
		// LayoutTransition is available only above HONEYCOMB. All start delays are zeroed and
		// appear/disappear animations are disabled, so only the 200 ms change animations remain.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mLayoutTransition = mPlugins.getLayoutTransition();
			mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
			mLayoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
			mLayoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);
			mLayoutTransition.setStartDelay(LayoutTransition.CHANGING, 0);
			mLayoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);

			mLayoutTransition.disableTransitionType(LayoutTransition.APPEARING);
			mLayoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);

			mLayoutTransition.setDuration(200);
		}

		// A null query result is treated as an empty list, so both containers show their
		// placeholders.
		List<TbPlugin> plugins = DbHelper.queryPluginsByPositionId(AppConfig.getInst().getUid(), mPositionId);
		if(plugins == null){
			plugins = new ArrayList<TbPlugin>();
		}
		classifyExistPluginFromTbPlugin(plugins);
		prepareData();
	}
	
	/**
	 * Builds the plugin-list request from the aid and uid of AppConfig and tags its listener with
	 * WHAT_GET_PLUGIN_LIST.
	 */
	private void getWorkDataSetting() {
		mTGetPluginList = new TGetPluginList();
		mTGetPluginList.aid = AppConfig.getInst().getAid();
		mTGetPluginList.uid = AppConfig.getInst().getUid();
		addAutoFinishTasker(mTGetPluginList);
		mTGetPluginList.setOnEventListener(new EventLister(WHAT_GET_PLUGIN_LIST));
		mTGetPluginList.execute();
	}

	/**
	 * 取出工作台使用数据
	 * @param plugins 全部插件数据
	 * @return 服务器中工作台使用的数据
	 */
	private ArrayList<Object> extractWorkData(ArrayList<Object> plugins) {
		// Keeps non-null entries whose categoryId is not 6 and whose positionId equals
		// mPositionId. Every element is cast to IepPlugin.
		ArrayList<Object> pluginstemp = new ArrayList<Object>();
		for(Object o : plugins){
			if(o != null){
				IepPlugin plugin = ((IepPlugin) o);
				if(plugin.categoryId != 6 && plugin.positionId == this.mPositionId){
					pluginstemp.add(plugin);
				}
			}
		}
		return pluginstemp;
	}

	/**
	 * Rebuilds both containers from the two lists, so each container's order matches its list
	 * after the sort.
	 */
	private void prepareData() {

		mExistPlugins.removeAllViews();
		mPlugins.removeAllViews();

		// Both lists are sorted by localSort, ascending.
		Collections.sort(mExistPluginList, new SortComparator());
		Collections.sort(mPluginList, new SortComparator());

		// Loaded items get the plugin event listener (delete and start drag) instead of a click
		// listener.
		for (IepPlugin plugin : mExistPluginList) {
			PluginView pv = (PluginView) getLayoutInflater().inflate(
					R.layout.layout_plugin_item, mExistPlugins, false);
			pv.getLayoutParams().width = mPluginWidth;
			pv.setName(plugin.name);
			pv.setOnPluginEventListener(this);
			pv.setImageUrl(plugin.icon);
			pv.setTag(plugin);
			mExistPlugins.addView(pv);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// The transition is detached during the bulk add, so filling the grid does not run
			// change animations, and is restored afterwards.
			mPlugins.setLayoutTransition(null);
		}

		// Unloaded items use onClick, which moves them up.
		for (IepPlugin plugin : mPluginList) {
			PluginView pv = (PluginView) getLayoutInflater().inflate(
					R.layout.layout_plugin_item, mPlugins, false);
			pv.getLayoutParams().width = mPluginWidth;
			pv.setName(plugin.name);
			pv.setOnClickListener(this);
			pv.setImageUrl(plugin.icon);
			pv.setTag(plugin);
			mPlugins.addView(pv);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(mLayoutTransition);
		}
		
		// The placeholder is added before invalidateEditState, which hides edit when no plugin is
		// loaded.
		if(mExistPluginList.size() == 0){
			showNoExistPluginView();
		}
		
		invalidateEditState();

		if(mPluginList.size() == 0){
			showNoPluginView();
		}
		
	}
	
	/**
	 * Removing first keeps addView from failing when the placeholder already has this parent, so
	 * repeated calls leave exactly one copy at the end.
	 */
	public void showNoExistPluginView(){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(null);
		}
		
		mExistPlugins.removeView(mNoExistPluginView);
		mExistPlugins.addView(mNoExistPluginView);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(mLayoutTransition);
		}
	}
	
	/**
	 * Removing a view that is not a child has no effect, so this can be called unconditionally.
	 */
	public void hideNoExistPluginView(){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(null);
		}
		
		mExistPlugins.removeView(mNoExistPluginView);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(mLayoutTransition);
		}
	}
	
	/**
	 * Same remove-then-add pattern as showNoExistPluginView, applied to the lower grid.
	 */
	public void showNoPluginView(){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(null);
		}
		
		mPlugins.removeView(mNoPluginView);
		mPlugins.addView(mNoPluginView);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(mLayoutTransition);
		}
	}
	
	public void hideNoPluginView(){
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(null);
		}
		
		mPlugins.removeView(mNoPluginView);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mPlugins.setLayoutTransition(mLayoutTransition);
		}
	}

	/**
	 * 将TbPlugin暂存分类
	 * @param list TbPlugin数据
	 */
	private void classifyExistPluginFromTbPlugin(List<TbPlugin> list){
		// Copies each non-null database row into a new IepPlugin. Rows with isLoad 1 go to the
		// loaded list and all others to the available list.
		mExistPluginList.clear();
		mPluginList.clear();
		for(TbPlugin plugin : list){
			if(plugin != null){
				IepPlugin p = new IepPlugin();
				p.id = plugin.pluginId;
				p.name = plugin.name;
				p.categoryId = plugin.categoryId;
				p.configArgs = plugin.configArgs;
				p.description = plugin.description;
				p.icon = plugin.icon;
				p.isLoad = plugin.isLoad;
				p.positionId = plugin.positionId;
				p.sort = plugin.sort;
				p.startArgs = plugin.startArgs;
				p.localSort = plugin.localSort;
				if(p.isLoad == 1){
					mExistPluginList.add(p);
				}else{
					mPluginList.add(p);
				}
			}
		}
	}

	/**
	 * 将服务器返回的数据暂存分类
	 * @param list IepPlugin数据
	 */
	private void classifyExistPluginFromIepPlugin(List<Object> list){
		// Elements that are not IepPlugin, including null, are skipped by the instanceof test.
		mExistPluginList.clear();
		mPluginList.clear();
		for(Object o : list){
			if(o instanceof IepPlugin){
				IepPlugin plugin = (IepPlugin) o;
				if(plugin != null){
					if(plugin.isLoad == 1){
						mExistPluginList.add(plugin);
					}else{
						mPluginList.add(plugin);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding request tasks when the activity is destroyed.
		cancelTasker();
	}

	private DragLayer mDragLayer;
	private LayoutTransition mLayoutTransition;
	private GridLayout mPlugins;
	private PluginLayout mExistPlugins;

	/**
	 * Mirrors setEditMode; views added while editing take this state in mAddListener.
	 */
	private boolean mIsEditMode;
	private AnimateMoveLayout mAnimateMoveLayout;

	private ArrayList<IepPlugin> mPluginList = new ArrayList<IepPlugin>();
	private ArrayList<IepPlugin> mExistPluginList = new ArrayList<IepPlugin>();

	/**
	 * Finishes an add once the clicked view's animated move ends.
	 */
	private AnimateMoveLayout.OnAnimateMoveListener mAddListener = new AnimateMoveLayout.OnAnimateMoveListener() {

		@Override
		public void onMoveStart(View view) {

		}

		@Override
		public void onMoveEnd(View view) {

			final PluginView dv = (PluginView) view;
			// Swaps the click listener for plugin events, so the view now behaves as a loaded
			// item.
			dv.setOnClickListener(null);
			dv.setOnPluginEventListener(ActivityPluginManage.this);
			dv.setEditMode(mIsEditMode);

			// 这里添加到mExistPlugins中
			mExistPlugins.addView(view);

			IepPlugin plugin = (IepPlugin) view.getTag();
			if(plugin != null){
				// Appends at the end: with 3 loaded plugins, localSort becomes 3 and the list
				// grows to 4.
				plugin.localSort = mExistPluginList.size();
				plugin.isNeedChangeLocalSort = true;
				mExistPluginList.add(plugin);
				// Persists the isLoad change set in onClick together with the new localSort.
				saveDbData();
			}

			hideNoExistPluginView();
			
			invalidateEditState();

			// If that was the last available plugin, the lower grid shows its placeholder.
			if(mPluginList.size() == 0){
				showNoPluginView();
			}
		}
	};
	
	/**
	 * Finishes a removal. It takes the plugin from mCurrentPlugin, which onDelete sets, rather
	 * than from the view's tag.
	 */
	private AnimateMoveLayout.OnAnimateMoveListener mRemoveListener = new AnimateMoveLayout.OnAnimateMoveListener() {

		@Override
		public void onMoveStart(View view) {

		}

		@Override
		public void onMoveEnd(View view) {

			// The view becomes a lower-grid item again: click adds it back and long click is
			// cleared.
			view.setOnClickListener(ActivityPluginManage.this);
			view.setOnLongClickListener(null);
			((PluginView) view).setEditMode(false);
			mPlugins.addView(view);

			if(mCurrentPlugin != null){
				// Appends at the end of the available list, the same way mAddListener does for the
				// loaded list.
				mCurrentPlugin.localSort = mPluginList.size();
				mCurrentPlugin.isNeedChangeLocalSort = true;
				mPluginList.add(mCurrentPlugin);
			}

			hideNoPluginView();
			
			invalidateEditState();

			if(mExistPluginList.size() == 0){
				showNoExistPluginView();
			}
		}
	};

	private ScrollView mScroll;
	private View mCurrentDragView;
	private TextView mDragSort;

	private NavigationBarItem mEdit;
	private NavigationBarItem mSave;

	private IepPlugin mCurrentPlugin;

	@Override
	public void onClick(View view) {
		// The target is the centre of mExistPlugins, e.g. left 0 and width 1080 give x 540.
		Rect r = mMoveTargetRect;
		r.setEmpty();
		mAnimateMoveLayout.offsetDescendantRectToMyCoords(mExistPlugins, r);
		mAnimateMoveLayout.setOnAnimateMoveListener(mAddListener);
		mAnimateMoveLayout.animateViewTo(view, r.left + mExistPlugins.getWidth()/2, r.top + mExistPlugins.getHeight()/2);

		// The view leaves its parent at once. The plugin is marked loaded and dropped from
		// mPluginList here, but joins mExistPluginList only in onMoveEnd.
		ViewParent p = view.getParent();
		if (p != null) {
			if (p instanceof ViewManager) {
				((ViewManager) p).removeView(view);
				
				mCurrentPlugin = (IepPlugin) view.getTag();
				if(mCurrentPlugin != null){
					mCurrentPlugin.isLoad = 1;
					mCurrentPlugin.isNeedChangeIsLoad = true;
					// The move's onMoveEnd reads the plugin from the moved view's tag, so a
					// second click before then does not change which plugin is added.
					mPluginList.remove(mCurrentPlugin);
				}
			}
		}
	}

	@Override
	public void onNavigationItemClick(NavigationBarItem item) {
		switch (item.getId()) {
		default:
			break;
		case R.id.edit:
			setEditMode(true);
			break;
		case R.id.save:
			setEditMode(false);
			
			// Save renumbers localSort from the current child order of mExistPlugins, which drags
			// may have changed. A child with no tag is skipped.
			for(int i = 0; i < mExistPlugins.getChildCount(); i ++){
				PluginView view = (PluginView) mExistPlugins.getChildAt(i);
				IepPlugin plugin = (IepPlugin) view.getTag();
				if(plugin != null){
					plugin.localSort = i;
					plugin.isNeedChangeLocalSort = true;
				}
			}
			saveDbData();
			
			invalidateEditState();
			break;
		}
	}

	/**
	 * Toggles the drag-sort hint, swaps the edit and save items, and passes the mode to the loaded
	 * container.
	 */
	private void setEditMode(boolean isEditMode) {
		mDragSort.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		
		mEdit.setVisible(!isEditMode);
		mSave.setVisible(isEditMode);
		mIsEditMode = isEditMode;
		
		mExistPlugins.setEditMode(isEditMode);
	}

	/**
	 * The lists are copied inside run, on the worker thread, so they reflect their contents at
	 * that moment. Loaded plugins come first.
	 */
	private void saveDbData(){
		SingleThreadPoolUtil.execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<Object> plugins = new ArrayList<Object>(mExistPluginList);
				plugins.addAll(mPluginList);
				DbHelper.updatePlugs(AppConfig.getInst().getUid(), plugins);
			}
		});
	}

	@Override
	public void scrollLeft() {
		
	}

	@Override
	public void scrollRight() {
		
	}

	@Override
	public void scrollBottom() {
		// Posts run(), which repeats itself until the drag ends or scrollOutside removes it.
		mScrollDirection = DIRECTION_BOTTOM;

		mScroll.post(this);
	}

	@Override
	public void scrollTop() {
		mScrollDirection = DIRECTION_TOP;

		mScroll.post(this);

	}

	@Override
	public void scrollOutside() {
		// Cancels any pending auto-scroll step.
		mScroll.removeCallbacks(this);
	}

	@Override
	public void onDragEnd() {
		// Clearing this makes the next run() stop rescheduling itself.
		mCurrentDragView = null;
	}

	@Override
	public void onDragStart(View v, DragSource source, Object info,
			int dragAction) {
		mCurrentDragView = v;
	}

	/**
	 * Enters edit mode before the drag starts. The view must implement DragSource.
	 */
	private void drag(View v) {
		setEditMode(true);
		mDragLayer.startDrag(v, ((DragSource) v), null, 0);
	}

	@Override
	public void run() {
		// Scrolls by one item height per second, e.g. height 200 scrolls by -200 toward the top or
		// by 200 toward the bottom.
		if (mCurrentDragView != null) {

			mScroll.smoothScrollBy(0,
					mScrollDirection == DIRECTION_TOP ?
							-mCurrentDragView.getHeight() : mCurrentDragView.getHeight());
			mScroll.postDelayed(this, 1000);//每次滑动一个item高度, 1秒后继续滑动
		}
	}

	@Override
	public void onDelete(PluginView plugin) {
		
		// Mirrors onClick: the view is sent to the centre of mPlugins, and onMoveEnd in
		// mRemoveListener finishes the move.
		plugin.setEditMode(false);
		Rect r = mMoveTargetRect;
		r.setEmpty();
		mAnimateMoveLayout.offsetDescendantRectToMyCoords(mPlugins, r);
		mAnimateMoveLayout.setOnAnimateMoveListener(mRemoveListener);
		mAnimateMoveLayout.animateViewTo(plugin, r.left + mPlugins.getWidth()/2, r.top + mPlugins.getHeight()/2);

		ViewParent p = plugin.getParent();
		if (p != null) {
			if (p instanceof ViewManager) {
				((ViewManager) p).removeView(plugin);
				
				// The plugin is marked unloaded and removed from mExistPluginList here, and it
				// joins mPluginList when the move ends.
				mCurrentPlugin = (IepPlugin) plugin.getTag();
				if(mCurrentPlugin != null){
					mCurrentPlugin.isLoad = 0;
					mCurrentPlugin.isNeedChangeIsLoad = true;
					mExistPluginList.remove(mCurrentPlugin);
				}
			}
		}
	}

	@Override
	public void onStartDrag(PluginView plugin) {
		drag(plugin);
	}
	
	public void invalidateEditState(){
		// Edit is offered only outside edit mode and while at least one plugin is loaded.
		mEdit.setVisible(!mIsEditMode && mExistPluginList.size() != 0);
	}
	
	public static class SortComparator implements Comparator<Object>{
		@Override
		public int compare(Object lhs, Object rhs) {
			// Sorts ascending by localSort through subtraction, e.g. 2 - 5 = -3 puts 2 first. A
			// null lhs compares as equal.
			return lhs == null ? 0 : ((IepPlugin) lhs).localSort - ((IepPlugin) rhs).localSort;
		}
    }
}
