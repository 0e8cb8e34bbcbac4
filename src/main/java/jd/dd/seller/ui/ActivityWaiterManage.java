/*
 * Lets the user review and edit the shop's waiter list, grouped by waiter group, and save the
 * edits back. onContentChanged builds the views and starts the TWaiterList request. Its result
 * arrives in onFinished, which fills the list adapter and fills the filter spinner with the groups
 * plus a merged all-waiters group at position 0. Picking a spinner entry switches the list to that
 * group. Saving sends the waiter list of that position-0 group through TSaveWaiterSetting, either
 * from the nav bar's save item or from onDestroy when the adapter reports unsaved edits.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Iterator;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepWaiterList;
import jd.dd.seller.http.protocol.TSaveWaiterSetting;
import jd.dd.seller.http.protocol.TWaiterList;
import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.ui.adapter.WaiterFilterSpinnerAdapter;
import jd.dd.seller.ui.adapter.WaiterManageListAdapter;
import jd.dd.seller.ui.base.BaseActivity;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

public class ActivityWaiterManage extends BaseActivity implements View.OnClickListener ,
		HttpTaskRunner.IEventListener, AdapterView.OnItemSelectedListener {
	private WaiterManageListAdapter mWaiterManageListAdapter;
	private TWaiterList mWaiterList = new TWaiterList();
	private TSaveWaiterSetting mSaveWaiterSetting = new TSaveWaiterSetting();
	private ListView mList;
	private View mEmpty;
	private Spinner mWaiterFilter;
	private WaiterFilterSpinnerAdapter mFilterWaiterByGroupSpinnerAdapter;
	/**
	 * Set on every save; when true, the save listener finishes the activity instead of reporting
	 * the result.
	 */
	private boolean mIsPendingExit;
	
	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, ActivityWaiterManage.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiter_manage);
	}

	@Override
	public void onContentChanged() {
		// All view setup and the initial load happen here, which runs once setContentView in
		// onCreate installs the layout. The added save item carries R.id.save, which
		// onNavigationItemClick dispatches on.
		NavigationBar navigationBar = getNavigationBar();

		navigationBar.getSecondaryNavigationBarItemGroup()
				.addNavigationBarItem(navigationBar
				.newNavigationBarItem(R.id.save, R.string.button_save,
						0, 5));

		mList = (ListView) findViewById(R.id.list);
		mWaiterManageListAdapter = new WaiterManageListAdapter(this);
		mList.setAdapter(mWaiterManageListAdapter);
		mWaiterFilter = (Spinner) findViewById(R.id.waiterFilter);
		mWaiterFilter.setOnItemSelectedListener(this);
		mFilterWaiterByGroupSpinnerAdapter = new WaiterFilterSpinnerAdapter(this);
		mWaiterFilter.setAdapter(mFilterWaiterByGroupSpinnerAdapter);
		mEmpty = findViewById(R.id.empty);
		
		UserInfo myInfo = AppConfig.getInst().mMy;
		// Both requests are sent with the same pin and aid from the logged-in user.
		mSaveWaiterSetting.uid = mWaiterList.uid = myInfo.pin;
		mSaveWaiterSetting.aid = mWaiterList.aid = myInfo.aid;
		mWaiterList.setOnEventListener(this);
		mSaveWaiterSetting.setOnEventListener(mSaveWaiterSettingListener);
		// The dialog is dismissed in onFinished, on success or failure.
		showRequestDialog();
		mWaiterList.execute();
	}
	
	private HttpTaskRunner.IEventListener mSaveWaiterSettingListener = new HttpTaskRunner.IEventListener() {
		
		@Override
		public void onFinished(Message msg) {
			dismissRequestDialog();
			// 如果等待退出
			if(mIsPendingExit) {
				finish();
				return;
			}
			if(mSaveWaiterSetting.responseSuccess()){
				// Clearing the edited flag keeps onDestroy from saving the same data a second
				// time.
				mWaiterManageListAdapter.setDataEdited(false);
				showMyMsg(true, getString(R.string.notification_save_waiter_setting_success));
			}else{
				showMyMsg(false, getString(R.string.notification_save_waiter_setting_failed));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onNavigationItemClick(NavigationBarItem navigationBarItem) {
		switch (navigationBarItem.getId()) {
		case R.id.save:
			saveWaiterSetting(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onFinished(Message msg) {
		dismissRequestDialog();
		if(mWaiterList.responseSuccess()){
			if(mWaiterList.waiterList != null){
				ArrayList<IepWaiterList.WaiterGroup> waiterGroups = mWaiterList.waiterList.body;
				// A successful response with no body returns early, leaving the empty view as it
				// was.
				if(waiterGroups == null){
					return ;
				}
				mWaiterManageListAdapter.setWaiterGroups(waiterGroups);
				// The spinner gets its own list copy, so inserting the combined group below does
				// not add it to the list adapter's groups.
				ArrayList<IepWaiterList.WaiterGroup> filterGroups = new ArrayList<IepWaiterList.WaiterGroup>(waiterGroups);
				IepWaiterList.WaiterGroup allWaiter = new IepWaiterList.WaiterGroup();
				allWaiter.groupId = -1L;
				allWaiter.groupName = getString(R.string.label_all_waiter);
				allWaiter.waiters = new ArrayList<IepWaiterList.Waiter>();
				for (Iterator<IepWaiterList.WaiterGroup> iterator = waiterGroups.iterator(); iterator.hasNext();) {
					IepWaiterList.WaiterGroup waiterGroup = iterator.next();
					if(waiterGroup.waiters == null){
						continue;
					}
					for (Iterator<IepWaiterList.Waiter> it = waiterGroup.waiters.iterator(); it.hasNext();) {
						IepWaiterList.Waiter waiter = it.next();
						// Duplicates are detected with equals, so a waiter present in two groups
						// appears once; groups A {w1, w2} and B {w2, w3} merge to {w1, w2, w3}.
						if(!allWaiter.waiters.contains(waiter)){
							allWaiter.waiters.add(waiter);
						}
					}
				}
				// It must stay at index 0, because saveWaiterSetting reads the data to send from
				// spinner position 0.
				filterGroups.add(0, allWaiter);
				mFilterWaiterByGroupSpinnerAdapter.setWaiterGroups(filterGroups);
				// Selecting the combined group runs onItemSelected, which switches the list
				// adapter to group id -1.
				mWaiterFilter.setSelection(0, true);
			}else{
				mWaiterManageListAdapter.setWaiterGroups(null);
			}
			// INVISIBLE rather than GONE, so the empty view keeps its layout space while the list
			// has rows.
			mEmpty.setVisibility(mWaiterManageListAdapter.getCount() != 0 ? View.INVISIBLE : View.VISIBLE);
		}else{
			showMyMsg(false, getString(R.string.notification_get_waiter_list_failed));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		IepWaiterList.WaiterGroup waiterGroup = (IepWaiterList.WaiterGroup) parent.getItemAtPosition(position);
		// The spinner items are WaiterGroup objects, so the list is switched by their groupId, -1
		// for the combined group.
		mWaiterManageListAdapter.switchToGroup(waiterGroup.groupId);
		mEmpty.setVisibility(mWaiterManageListAdapter.getCount() != 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	private void saveWaiterSetting(boolean pendingExit){
		mIsPendingExit = pendingExit;
		// The spinner is empty until a waiter list has loaded, so nothing is sent before then; the
		// exit flag is still recorded above.
		if(mFilterWaiterByGroupSpinnerAdapter.getCount() == 0){
			return ;
		}
		// 保存全局列表数据
		IepWaiterList.WaiterGroup allWaiter = (IepWaiterList.WaiterGroup) mFilterWaiterByGroupSpinnerAdapter.getItem(0);
		mSaveWaiterSetting.data = allWaiter.waiters;
		if(!pendingExit) {
			showRequestDialog();
		}
		mSaveWaiterSetting.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsaved edits are sent on the way out with the dialog suppressed; the listener then
		// calls finish instead of showing a message.
		if(mWaiterManageListAdapter.isDataEdited()){
			saveWaiterSetting(true);
		}
	}
}
