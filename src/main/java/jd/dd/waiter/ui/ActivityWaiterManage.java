/*
 * Lists the account's waiters grouped in an expandable list and saves edits to their settings.
 * onContentChanged sets up the adapter, stamps both HTTP tasks with the current uid and aid, and
 * starts the group-list request; its result arrives in onFinished and fills the adapter. The save
 * item in the navigation bar sends only the waiters the adapter reports as changed. The save
 * task's own listener then reports the outcome and, on success, has the adapter apply the changes,
 * while mIsPendingExit makes a save end by closing the screen instead.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.cdyjy.jimcore.http.entities.IepWaiterGroup;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TSaveWaiterSetting;
import jd.dd.waiter.http.protocol.TWaiterGroupList;
import jd.dd.waiter.ui.adapter.WaiterManagerAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 接待管理
 *
 */
public class ActivityWaiterManage extends BaseActivity implements View.OnClickListener, HttpTaskRunner.IEventListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    private ExpandableListView mExpandListView;
    private WaiterManagerAdapter mAdaper;

    /**
     * Both task objects are reused for every request, each with its own listener: this activity
     * for the list and mSaveWaiterSettingListener for saves.
     */
    private TWaiterGroupList mWaiterList = new TWaiterGroupList();
    private TSaveWaiterSetting mSaveWaiterSetting = new TSaveWaiterSetting();
    private View mEmpty;
    /**
     * Set by each save. When true, the save runs without a progress dialog and the screen finishes
     * once the save completes, whatever the response.
     */
    private boolean mIsPendingExit;

    public static Intent getIntent(Context context) {
        return new Intent(context, ActivityWaiterManage.class);
    }

    /*
     * 保存接待设置回调
     */
    private HttpTaskRunner.IEventListener mSaveWaiterSettingListener = new HttpTaskRunner.IEventListener() {
        @Override public void onFinished(Message msg) {
            // Returns without touching the UI when AsyncUtils.checkInValid reports true for this
            // activity.
            if (AsyncUtils.checkInValid(ActivityWaiterManage.this)) {
                return;
            }
            dismissRequestDialog();
            if (mIsPendingExit) {
                finish();
            } else {
                if (mSaveWaiterSetting.responseSuccess()) {
                    showMyMsg(true, getString(R.string.notification_save_waiter_setting_success));
                    if (mAdaper != null) {
                        // The adapter applies the changed waiters only after a successful save; a
                        // failed save does not call it.
                        mAdaper.applyChangedWaiters();
                    }
                } else {
                    showMyMsg(false, getString(R.string.notification_save_waiter_setting_failed));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiter_manage);
    }

    @Override
    public void onContentChanged() {
        final NavigationBar navigationBar = getNavigationBar();
        navigationBar.getSecondaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.save, R.string.button_save, 0,
                5));
        mExpandListView = (ExpandableListView) findViewById(R.id.listview);
        // The adapter starts on an empty list so the view is usable before the first response
        // arrives.
        mAdaper = new WaiterManagerAdapter(this, mExpandListView, Collections.EMPTY_LIST);
        mExpandListView.setAdapter(mAdaper);
        mExpandListView.setOnChildClickListener(this);
        mExpandListView.setOnGroupClickListener(this);
        mEmpty = findViewById(R.id.empty);
        // Chained assignment gives both tasks the same uid and aid before any request is made.
        mWaiterList.uid = mSaveWaiterSetting.uid = AppConfig.getInst().getUid();
        mWaiterList.aid = mSaveWaiterSetting.aid = AppConfig.getInst().getAid();
        mWaiterList.setOnEventListener(this);
        mSaveWaiterSetting.setOnEventListener(mSaveWaiterSettingListener);
        initData();
    }

    private void initData() {
        showRequestDialog();
        mWaiterList.execute();
    }

    @Override public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            default:
                break;
        }
    }

    @Override
    public void onFinished(Message msg) {
        dismissRequestDialog();
        // A null list is shown as empty. A non-empty list is copied into a new list for the
        // adapter and its first group is expanded with animation. When there are groups the empty
        // view is set to INVISIBLE rather than GONE.
        if (mWaiterList.responseSuccess()) {
            if(mWaiterList.waiterList != null) {
                ArrayList<IepWaiterGroup> newWaiterList = mWaiterList.waiterList;
                if (newWaiterList == null)
                    return;
                ArrayList<IepWaiterGroup> waiterList = new ArrayList<>(newWaiterList);
                mAdaper.putGroupData(waiterList);
                if (CollectionUtils.isListNotEmpty(waiterList)) {
                    mExpandListView.expandGroup(0, true);
                }
            }else{
                mAdaper.putGroupData(Collections.EMPTY_LIST);
            }
            mEmpty.setVisibility(mAdaper.getGroupCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            // On failure the hint text is taken from the protocol response.
            String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(mWaiterList);
            showMyMsg(false, hintStr);
        }
    }

    /**
     * Returning false leaves expand, collapse and child clicks to the list's default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.save:
                saveWaiterSetting(false);
                break;
            default:
                break;
        }
    }

    private void saveWaiterSetting(boolean isPendingExit) {
        mIsPendingExit = isPendingExit;
        List<IepWaiter> waiters = mAdaper.getChangedWaiters();
        // With no changed waiters nothing is sent and a message is shown instead; the pending-exit
        // flag has still been updated.
        if (CollectionUtils.size(waiters) == 0) {
            showMsg(App.string(R.string.label_waiter_server_count_empty));
        } else {
            mSaveWaiterSetting.data = waiters;
            if (!isPendingExit) {
                showRequestDialog();
            }
            mSaveWaiterSetting.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
