/*
 * Shows a shop's service statistics for one chosen day next to the totals from the first of that
 * month up to that day. The figures can be for the whole shop, a group or a single waiter. On
 * layout the screen first fetches the group and waiter list to fill the filter spinner. Afterwards
 * a date change or a filter change fires two requests together, one for the day and one for the
 * month so far, each with its own listener writing six figures into its own text switchers. The
 * current date lives in mCurrentDate; the date dialog and the previous-day button hold it within
 * the last 30 days.
 */
package jd.dd.waiter.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextSwitcher;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.http.entities.IepShopData;
import jd.cdyjy.jimcore.http.entities.IepWaiter;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TShopData;
import jd.dd.waiter.http.protocol.TWaiterGroupUsersList;
import jd.dd.waiter.ui.adapter.DatePickListAdapter;
import jd.dd.waiter.ui.adapter.WaiterGroupFilterSpinnerAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.DateDialog;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DateUtils;

public class ActivityWaiterOverview extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        AdapterView.OnItemSelectedListener,
        OnDateSelectedListener {

    public static final int ALL_GROUP = -1;
    public static final int WAITER = -2;

    /**
     * Builds an explicit intent that opens this screen from any Context.
     */
    public static Intent getIntent(Context context) {
        return new Intent(context, ActivityWaiterOverview.class);
    }

    private Button mDate;
    private Spinner mGroups;
    private Button mPrevDay;

    /**
     * Switchers 1 to 6 show the day's figures and 7 to 12 show the month-to-date figures in the
     * same order: consult count, service count, contribute-to-order count, response rate,
     * contribute-to-order rate and satisfied rate.
     */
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
     * Both request objects are reused for every load; their date, group and waiter fields are
     * rewritten before each execute, so between loads they hold the current query.
     */
    private TShopData mTodayShopData = new TShopData();
    private TShopData mMonthShopData = new TShopData();

    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 12.50 prints as "12.5", 3.0 as "3"
     * and 0.456 as "0.46".
     */
    private DecimalFormat mDataFormat = new DecimalFormat("#.##");

    private WaiterGroupFilterSpinnerAdapter mWaiterGroupAdapter;
    private DatePickListAdapter mAdapter;
    private TWaiterGroupUsersList mWaiterList = new TWaiterGroupUsersList();
    /**
     * Starts at the current moment, time of day included, and is changed in place by every date
     * handler.
     */
    private Calendar mCurrentDate = Calendar.getInstance();
    private TbAccountInfo mAccountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiter_overview);
    }

    /**
     * Runs once setContentView has installed the layout, so views are looked up here. A loading
     * dialog is shown and the waiter-list request is sent, but the statistics requests are only
     * prepared here, not sent.
     */
    @Override
    public void onContentChanged() {
        mDate = (Button) findViewById(R.id.date);
        mDate.setOnClickListener(this);
        mAdapter = new DatePickListAdapter(this);

        mGroups = (Spinner) findViewById(R.id.group);
        mWaiterGroupAdapter = new WaiterGroupFilterSpinnerAdapter(this);

        mGroups.setAdapter(mWaiterGroupAdapter);
        mGroups.setOnItemSelectedListener(this);

        mPrevDay = (Button) findViewById(R.id.prevDay);
        mPrevDay.setOnClickListener(this);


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

        // Chained assignment gives all three requests the same account id and user id from the app
        // config.
        mTodayShopData.aid = mMonthShopData.aid = mWaiterList.aid = AppConfig.getInst().getAid();
        mTodayShopData.uid = mMonthShopData.uid = mWaiterList.uid = AppConfig.getInst().getUid();
        showRequestDialog();
        // Listeners are attached before any execute call so each finish callback has a handler.
        mWaiterList.setOnEventListener(mWaiterListListener);
        mTodayShopData.setOnEventListener(mTodayShopDataListener);
        mMonthShopData.setOnEventListener(mMonthShopDataListener);

        mAccountInfo = AppConfig.getInst().mAccountInfo;

        mWaiterList.execute();

        invalidateDate();
        // preventRequest is true, so this only fills in the day and month date ranges.
        onDateChanged(mCurrentDate, true);
    }

    /**
     * Enables or disables the group spinner and swaps its background to the matching normal or
     * greyed drop-down icon.
     */
    private void toggleSpinner(boolean enable) {
        mGroups.setEnabled(enable);
        mGroups.setClickable(enable);
        if (enable) {
            mGroups.setBackgroundResource(R.drawable.icon_spinner_drop_down);
        } else {
            mGroups.setBackgroundResource(R.drawable.icon_spinner_drop_down_disable);
        }
    }

    /**
     * Works on a copy of date so the month-start arithmetic does not move the caller's calendar.
     * Example: for the 17th, the day range is 17th to 17th; subtracting 16 days gives the 1st, so
     * the month range is 1st to 17th. On the 1st nothing is subtracted and both ranges cover the
     * same day.
     */
    private void onDateChanged(Calendar date, boolean preventRequest) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date.getTime());

        mTodayShopData.beginTime = mTodayShopData.endTime = mMonthShopData.endTime = DateUtils.DATE_FORMATTER.format(calendar.getTime());

        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -(dayOfMonth - 1));
        mMonthShopData.beginTime = DateUtils.DATE_FORMATTER.format(calendar.getTime());

        // Old results are dropped so neither request holds figures from the previous date before
        // its new reply arrives.
        mTodayShopData.mShopData = null;
        mMonthShopData.mShopData = null;

        if (!preventRequest) {
            onWillLoad();
            // The previous-day button stays off until a reply re-enables it, so repeated taps
            // cannot start overlapping loads.
            mPrevDay.setEnabled(false);
            mTodayShopData.execute();
            mMonthShopData.execute();
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh "now"; both branches shift it back 30 days to get the earliest day the user may
        // reach.
        Calendar today = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.date:
                DateDialog dlg = new DateDialog(this, R.style.Scorpio_Dialog_Date, this, today);
                today.add(Calendar.DAY_OF_MONTH, -30);
                MaterialCalendarView mcv = dlg.getCalendarView();
                // The calendar allows days from 30 days ago up to the present.
                mcv.state().edit().setMaximumDate(CalendarDay.from(new Date())).commit();
                mcv.state().edit().setMinimumDate(CalendarDay.from(today)).commit();
                dlg.show();
                break;
            case R.id.prevDay:
                // Step back one day; if that falls before the 30-day limit, step forward again so
                // the date stays put. The label refresh and the reload below still run in that
                // case.
                today.add(Calendar.DAY_OF_MONTH, -30);
                mCurrentDate.add(Calendar.DAY_OF_MONTH, -1);
                if (mCurrentDate.before(today)) {
                    mCurrentDate.add(Calendar.DAY_OF_MONTH, 1);
                }
                invalidateDate();
                onDateChanged(mCurrentDate, false);
                break;
            default:
                break;
        }
    }

    /**
     * A value counts as missing only when both its int and float readings are negative. So -1
     * prints "--", while -0.5 has intValue 0 and prints "-0.5". "%%" in the pattern is a literal
     * percent sign, so a rate of 98.5 prints "98.5%"; the value is not multiplied by 100.
     */
    private void setData(TextSwitcher switcher, Number data, boolean isFraction) {
        if (data.intValue() < 0 && data.floatValue() < 0) {
            switcher.setText("--");
        } else {
            switcher.setText(String.format("%s" + (isFraction ? "%%" : ""), mDataFormat.format(data)));
        }
    }

    /**
     * monthOfYear is zero-based, as Calendar.MONTH is, so the picker's values go in unchanged; the
     * time of day in mCurrentDate is kept.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        mCurrentDate.set(Calendar.YEAR, year);
        mCurrentDate.set(Calendar.MONTH, monthOfYear);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        invalidateDate();
        onDateChanged(mCurrentDate, false);
    }

    /**
     * The label uses the same DateUtils formatter as the request dates, so it matches what is
     * queried.
     */
    private void invalidateDate() {
        mDate.setText(DateUtils.DATE_FORMATTER.format(mCurrentDate.getTime()));
    }

    /**
     * Used after a filter change. The date button, previous-day button and spinner stay disabled
     * until the day listener re-enables them; the month listener re-enables only the previous-day
     * button.
     */
    private void load() {
        onWillLoad();
        mDate.setEnabled(false);
        mPrevDay.setEnabled(false);
        mGroups.setEnabled(false);
        mTodayShopData.execute();
        mMonthShopData.execute();
    }


    /**
     * Skips all work once AsyncUtils reports the activity as no longer valid. With a non-empty
     * group list the spinner is enabled and filled; otherwise it is disabled and the adapter gets
     * no list.
     */
    private HttpTaskRunner.IEventListener mWaiterListListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            if (!AsyncUtils.checkInValid(ActivityWaiterOverview.this)) {
                // The pin and the level-limit flag are read up front because both fallback
                // branches need them: a level-limited account still gets its own pin in the
                // adapter.
                String crtPin = App.getPin();
                boolean isLevelLimit = mWaiterList.isLevelLimit();
                dismissRequestDialog();
                if (mWaiterList.responseSuccess()) {
                    if (CollectionUtils.isListNotEmpty(mWaiterList.groupWithWiter)) {
                        toggleSpinner(true);
                        mWaiterGroupAdapter.setContacts(mWaiterList.groupWithWiter);
                    } else { // 没有数据
                        toggleSpinner(false);
                        if (isLevelLimit) {
                            mWaiterGroupAdapter.setContacts(null, crtPin);
                        } else {
                            mWaiterGroupAdapter.setContacts(null);
                        }
                    }
                } else {
                    toggleSpinner(false);
                    if (isLevelLimit) {
                        mWaiterGroupAdapter.setContacts(null, crtPin);
                    } else {
                        mWaiterGroupAdapter.setContacts(null);
                    }
                }
            }
        }
    };
    /**
     * Counts the replies of the current pair of statistics requests; onWillLoad sets it back to 0,
     * so a value of 2 means both have answered.
     */
    private int successFlag = 0;

    /**
     * 当天的统计
     */
    private HttpTaskRunner.IEventListener mTodayShopDataListener = new HttpTaskRunner.IEventListener() {
        // Dismisses the loading dialog on its own reply whether or not the month reply has come,
        // and re-enables all three controls. On failure it shows a hint built from the response
        // instead of touching the day cells.
        @Override
        public void onFinished(Message msg) {
            if (!AsyncUtils.checkInValid(ActivityWaiterOverview.this)) {
                successFlag++;
                if (successFlag == 2) {
                    dismissRequestDialog();
                }
                dismissRequestDialog();
                mDate.setEnabled(true);
                mPrevDay.setEnabled(true);
                mGroups.setEnabled(true);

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
                    String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(mTodayShopData);
                    showMyMsg(false, hintStr);
                }
            }
        }
    };

    /**
     * A positive id filters by that group, id 0 means the whole shop, and a negative id means a
     * single waiter looked up by pin. Each branch clears the other field so only one filter is
     * sent, and then both requests reload. Items that are not IepWaiter are ignored.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof IepWaiter) {
            IepWaiter user = (IepWaiter) obj;
            if (user.id > 0) {
                mTodayShopData.waiter = mMonthShopData.waiter = null;
                mTodayShopData.groupId = mMonthShopData.groupId = String.valueOf(user.id);
            } else if (user.id == 0) { // 所有
                mTodayShopData.waiter = mMonthShopData.waiter = null;
                mTodayShopData.groupId = mMonthShopData.groupId = null;
            } else {
                mTodayShopData.groupId = mMonthShopData.groupId = null;
                mTodayShopData.waiter = mMonthShopData.waiter = user.pin;
            }
            load();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Starts a new pair of requests: the reply counter is reset, and any open dialog is dismissed
     * before the loading dialog is shown again.
     */
    private void onWillLoad() {
        successFlag = 0;
        dismissRequestDialog();
        showRequestDialog();
    }

    /**
     * Closes the loading dialog only on the second reply of the pair and re-enables only the
     * previous-day button. A failed reply shows no message and leaves the month cells with their
     * previous text.
     */
    private HttpTaskRunner.IEventListener mMonthShopDataListener = new HttpTaskRunner.IEventListener() {
        @Override
        public void onFinished(Message msg) {
            if (!AsyncUtils.checkInValid(ActivityWaiterOverview.this)) {
                successFlag++;
                if (successFlag == 2) {
                    dismissRequestDialog();
                }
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
                    }
                }
            }
        }
    };

    /**
     * Copies the calendar widget's year, month and day into mCurrentDate and reloads the same way
     * onDateSet does; it ignores the selected flag.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        int year = date.getYear();
        int monthOfYear = date.getMonth();
        int dayOfMonth = date.getDay();
        mCurrentDate.set(Calendar.YEAR, year);
        mCurrentDate.set(Calendar.MONTH, monthOfYear);
        mCurrentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        invalidateDate();
        onDateChanged(mCurrentDate, false);
    }
}
