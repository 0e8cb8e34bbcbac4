/*
 * Shows waiter service statistics for a chosen day and for the month up to that day, filtered by
 * group or by a single waiter. A loader builds the filter entries from the local database
 * according to the account level, and the date spinner drives two TShopData requests, one for the
 * day and one for the month. Their listeners write six figures each into twelve TextSwitchers, so
 * both requests share the filter and date fields set before each execute. The group spinner only
 * listens once a date has been selected, and a contact-update broadcast reloads the filter
 * entries.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextSwitcher;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbContact;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.entities.IepShopData;
import jd.dd.seller.http.protocol.TShopData;
import jd.dd.seller.ui.adapter.DatePickListAdapter;
import jd.dd.seller.ui.adapter.WaiterGroupFilterSpinnerAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.TaskLoader;
import jd.dd.seller.util.DateUtils;

/**
 * 客服概况数据
 * 
 */
public class ActivityWaiterOverview extends BaseActivity implements
		AdapterView.OnItemSelectedListener, View.OnClickListener,
		LoaderManager.LoaderCallbacks<ArrayList<TbContact>> {
	/**
	 * Sentinel groupIds in the filter entries: ALL_GROUP means no group or waiter filter, and
	 * WAITER marks an entry that filters by the contact's uid.
	 */
	public static final int ALL_GROUP = -1;
	public static final int WAITER = -2;
	private TShopData mTodayShopData = new TShopData();
	private TShopData mMonthShopData = new TShopData();
	private Spinner mDate;
	private DatePickListAdapter mAdapter;
	private Spinner mGroups;
	private WaiterGroupFilterSpinnerAdapter mWaiterGroupAdapter;
	private Button mPrevDay;
	private TextSwitcher mData1;
	private TextSwitcher mData2;
	private TextSwitcher mData3;
	private TextSwitcher mData4;
	private TextSwitcher mData5;
	private TextSwitcher mData6;
	private TextSwitcher mData7;
	private TextSwitcher mData8;
	private TextSwitcher mData9;
	private TextSwitcher mData10;
	private TextSwitcher mData11;
	private TextSwitcher mData12;
	/**
	 * Drops trailing zeros and shows at most two decimals, so 3.0 is shown as "3" and 12.5 as
	 * "12.5".
	 */
	private DecimalFormat mDataFormat = new DecimalFormat("#.##");
	private TbAccountInfo mAccountInfo;

	public static Intent getIntent(Context context) {
		Intent intent = new Intent(context, ActivityWaiterOverview.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiter_overview);
	}

	@Override
	public void onContentChanged() {
		mDate = (Spinner) findViewById(R.id.date);
		mDate.setOnItemSelectedListener(this);
		mAdapter = new DatePickListAdapter(this);
		mDate.setAdapter(mAdapter);
		mGroups = (Spinner) findViewById(R.id.group);
		mWaiterGroupAdapter = new WaiterGroupFilterSpinnerAdapter(this);
		mGroups.setAdapter(mWaiterGroupAdapter);
		mPrevDay = (Button) findViewById(R.id.prevDay);

		mData1 = (TextSwitcher) findViewById(R.id.data1);
		mData2 = (TextSwitcher) findViewById(R.id.data2);
		mData3 = (TextSwitcher) findViewById(R.id.data3);
		mData4 = (TextSwitcher) findViewById(R.id.data4);
		mData5 = (TextSwitcher) findViewById(R.id.data5);
		mData6 = (TextSwitcher) findViewById(R.id.data6);
		mData7 = (TextSwitcher) findViewById(R.id.data7);
		mData8 = (TextSwitcher) findViewById(R.id.data8);
		mData9 = (TextSwitcher) findViewById(R.id.data9);
		mData10 = (TextSwitcher) findViewById(R.id.data10);
		mData11 = (TextSwitcher) findViewById(R.id.data11);
		mData12 = (TextSwitcher) findViewById(R.id.data12);

		mTodayShopData.aid = mMonthShopData.aid = AppConfig.getInst().mMy.aid;
		mTodayShopData.uid = mMonthShopData.uid = AppConfig.getInst().mMy.pin;
		mTodayShopData.setOnEventListener(mTodayShopDataListener);
		mMonthShopData.setOnEventListener(mMonthShopDataListener);

		// Loads the filter entries in the background; onLoadFinished hands them to the group
		// spinner adapter.
		getSupportLoaderManager().restartLoader(0, null, this);
		mAccountInfo = AppConfig.getInst().mAccountInfo;
		// 组长(2)与主管(1)可切换分组
		mGroups.setEnabled(2 == mAccountInfo.level
				|| 1 == mAccountInfo.level);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Blocks the previous-day button until one of the two listeners reports back.
		mPrevDay.setEnabled(false);
		if (parent == mDate) {
			view.findViewById(R.id.month).setVisibility(View.GONE);
			Calendar calendar = (Calendar) parent.getItemAtPosition(position);
			onDateChanged(calendar);
			// The group listener is registered only after a date is handled, so group selections
			// never send a request before beginTime and endTime are set.
			mGroups.setOnItemSelectedListener(this);
		} else {
			TbContact contact = (TbContact) parent.getItemAtPosition(position);
			// Exactly one of waiter and groupId is set for a single waiter or a group, and both
			// are cleared for the all-groups entry.
			if(WAITER == contact.groupId){
				mTodayShopData.waiter = mMonthShopData.waiter = contact.uid;
				mTodayShopData.groupId = mMonthShopData.groupId = null;
			}else if(ALL_GROUP == contact.groupId){
				mTodayShopData.waiter = mMonthShopData.waiter = null;
				mTodayShopData.groupId = mMonthShopData.groupId = null;
			}else{
				mTodayShopData.groupId = mMonthShopData.groupId = String.valueOf(contact.groupId);
				mTodayShopData.waiter = mMonthShopData.waiter = null;
			}
			// Each result is cleared before its request, so the listener's null check never
			// redisplays the previous filter's figures.
			mTodayShopData.mShopData = null;
			mTodayShopData.execute();
			mMonthShopData.mShopData = null;
			mMonthShopData.execute();
		}
	}

	/**
	 * The day request covers just the given date, and the month request runs from the first of
	 * that month to the same date.
	 */
	private void onDateChanged(Calendar calendar) {
		mTodayShopData.endTime = mTodayShopData.beginTime = mMonthShopData.endTime = DateUtils.DATE_FORMATTER
				.format(calendar.getTime());
		int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Moves the calendar back to day 1; on day 17 it goes back 16 days, and on day 1 it does
		// not move.
		calendar.add(Calendar.DAY_OF_MONTH, -(monthDay - 1));
		mMonthShopData.beginTime = DateUtils.DATE_FORMATTER.format(calendar
				.getTime());
		mTodayShopData.mShopData = null;
		mTodayShopData.execute();
		mMonthShopData.mShopData = null;
		mMonthShopData.execute();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Fills the first six figures with the day's results, and shows an error message when the
	 * request fails.
	 */
	private HttpTaskRunner.IEventListener mTodayShopDataListener = new HttpTaskRunner.IEventListener() {

		@Override
		public void onFinished(Message msg) {
			mPrevDay.setEnabled(true);
			if (mTodayShopData.responseSuccess()) {
				IepShopData shopData = mTodayShopData.mShopData;
				if (shopData != null) {
					setData(mData1, shopData.consultCount, false);
					setData(mData2, shopData.serviceCount, false);
					setData(mData3, shopData.contributeToOrderCount, false);
					setData(mData4, shopData.responseRate, true);
					setData(mData5, shopData.contributeToOrderRate, true);
					setData(mData6, shopData.satisfiedRate, true);
				}
			} else {
				showMyMsg(false,
						getString(R.string.notification_get_waiter_overview_failed));
			}
		}
	};

	/**
	 * Fills the last six figures with the month's results; a failed request leaves them unchanged
	 * and shows no message.
	 */
	private HttpTaskRunner.IEventListener mMonthShopDataListener = new HttpTaskRunner.IEventListener() {

		@Override
		public void onFinished(Message msg) {
			mPrevDay.setEnabled(true);
			if (mMonthShopData.responseSuccess()) {
				IepShopData shopData = mMonthShopData.mShopData;
				if (shopData != null) {
					setData(mData7, shopData.consultCount, false);
					setData(mData8, shopData.serviceCount, false);
					setData(mData9, shopData.contributeToOrderCount, false);
					setData(mData10, shopData.responseRate, true);
					setData(mData11, shopData.contributeToOrderRate, true);
					setData(mData12, shopData.satisfiedRate, true);
					return;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prevDay:
			// Moves the selection one position forward, clamped at the last index, so with 7 dates
			// position 6 stays at 6; the change runs onItemSelected.
			mDate.setSelection(Math.min(
					mDate.getSelectedItemPosition() + 1,
					mAdapter.getCount() - 1));
			break;

		default:
			break;
		}
	}

	/**
	 * Writes a figure as text, appending a percent sign when percent is true; 12.5 becomes
	 * "12.5%".
	 */
	private void setData(TextSwitcher v, Number data, boolean percent) {
		// Both conversions must be negative, so -1 becomes "--" but -0.5, whose intValue is 0, is
		// formatted as "-0.5".
		if(data.intValue() < 0 && data.floatValue() < 0){
			v.setText("--");
		}else{
			v.setText(String.format("%s" + (percent ? "%%" : ""),
					mDataFormat.format(data)));			
		}
	}
	
	@Override
	public Loader<ArrayList<TbContact>> onCreateLoader(int id, Bundle args) {
		return new TaskLoader<ArrayList<TbContact>>(this,
				new Callable<ArrayList<TbContact>>() {

					@Override
					public ArrayList<TbContact> call() throws Exception {
						TbAccountInfo accountInfo = AppConfig.getInst().mAccountInfo;
						if (accountInfo == null) {
							return null;
						}
						ArrayList<TbContact> adapterValue = new ArrayList<TbContact>();
						// Level 1 gets an all-groups entry, every group and every waiter; level 2
						// gets its own group and that group's waiters; any other level gets only
						// its own entry as a waiter.
						switch (accountInfo.level) {
						case 1:
							TbContact all = new TbContact();
							all.groupId = ALL_GROUP;
							all.groupname = getString(R.string.label_all_waiter_group);
							adapterValue.add(all);
							ArrayList<TbContact> groups = DbHelper
									.get_org_group(accountInfo.userId);
							if (groups != null) {
								adapterValue.addAll(groups);
							}
							ArrayList<TbContact> waiters = DbHelper
									.get_org(accountInfo.userId);
							if (waiters != null) {
								for (TbContact c : waiters) {
									// Overwrites the loaded groupId with WAITER so onItemSelected
									// filters by this contact's uid rather than by a group.
									c.groupId = WAITER;
								}
								adapterValue.addAll(waiters);
							}
							break;
						case 2:
							TbContact myGroup = new TbContact();
							myGroup.groupId = accountInfo.groupId;
							myGroup.groupname = accountInfo.groupName;
							adapterValue.add(myGroup);
							waiters = DbHelper.get_org_by_groupid(
									accountInfo.userId, accountInfo.groupId);
							if (waiters != null) {
								for (TbContact c : waiters) {
									c.groupId = WAITER;
								}
								adapterValue.addAll(waiters);
							}
							break;
						default:
							TbContact me = new TbContact();
							me.uid = accountInfo.userId;
							me.nickname = accountInfo.nickname;
							me.groupId = WAITER;
							adapterValue.add(me);
							break;
						}

						return adapterValue;
					}
				});
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<TbContact>> loader,
			ArrayList<TbContact> data) {
		if (data != null) {
			mWaiterGroupAdapter.setContacts(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<TbContact>> loader) {

	}

	@Override
	public void onLocalLightweightNotify(Intent intent) {
		// Only the "update_contact_info" key reloads the filter entries; every notification is
		// still passed on to the base class.
		String key = intent.getStringExtra("key");
		if ("update_contact_info".equals(key)) {
			getSupportLoaderManager().restartLoader(0, null, this);
		}
		super.onLocalLightweightNotify(intent);
	}
}
