/*
 * Shows twelve shop statistics for a chosen day, for the current week or for the current month.
 * The date spinner and the week and month buttons each set beginTime and endTime on one shared
 * TSurveyOverview request and execute it. onFinished writes the reply into twelve TextSwitchers,
 * and the last four get a percent sign. The Prev-day button is disabled while a spinner-driven
 * request runs and is enabled again when any reply arrives.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextSwitcher;

import java.text.DecimalFormat;
import java.util.Calendar;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.http.HttpTaskRunner.IEventListener;
import jd.dd.seller.http.entities.IepSurveyOverview;
import jd.dd.seller.http.protocol.TSurveyOverview;
import jd.dd.seller.tcp.UserInfo;
import jd.dd.seller.ui.adapter.DatePickListAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.util.DateUtils;

public class ActivitySurveyOverview extends BaseActivity implements IEventListener,
        OnItemSelectedListener, OnClickListener {
    /**
     * One request object serves every query, so its time fields carry over between calls.
     */
    private TSurveyOverview mSurveyOverview = new TSurveyOverview();
    private Button mPrevDay;
    private Button mThisWeek;
    private Button mThisMonth;

    private Spinner mDate;
    private DatePickListAdapter mAdapter;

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
     * Up to two decimals with no trailing zeros: 12.0 gives "12", 3.5 gives "3.5", 0.456 gives
     * "0.46".
     */
    private DecimalFormat mDataFormat = new DecimalFormat("#.##");

    /**
     * Reused by onClick, which resets it to the current time on each click before doing date
     * arithmetic.
     */
    private Calendar mCalendar = Calendar.getInstance();

    public static Intent getIntent(Context context) {
        Intent intent = new Intent(context, ActivitySurveyOverview.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_overview);
    }

    @Override
    public void onContentChanged() {
        // No request is started here; queries come from spinner selections and button clicks.
        mDate = (Spinner) findViewById(R.id.date);
        mAdapter = new DatePickListAdapter(this);
        mDate.setAdapter(mAdapter);
        mDate.setOnItemSelectedListener(this);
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
        mPrevDay = (Button) findViewById(R.id.prevDay);
        mThisWeek = (Button) findViewById(R.id.thisWeek);
        mThisMonth = (Button) findViewById(R.id.thisMonth);

        UserInfo userInfo = AppConfig.getInst().mMy;
        mSurveyOverview.aid = userInfo.aid;
        mSurveyOverview.uid = userInfo.pin;
        mSurveyOverview.setOnEventListener(this);
    }

    @Override
    public void onFinished(Message msg) {
        dismissRequestDialog();
        mPrevDay.setEnabled(true);
        if (mSurveyOverview.responseSuccess()) {
            // A successful reply without a body leaves the values shown before.
            if (mSurveyOverview.mSurveyOverive != null) {
                IepSurveyOverview survey = mSurveyOverview.mSurveyOverive;
                setData(mData1, survey.upv, false);
                setData(mData2, survey.collectCount, false);
                setData(mData3, survey.customerCount, false);
                setData(mData4, survey.shopCollectCount, false);
                setData(mData5, survey.orderAmount, false);
                setData(mData6, survey.orderCount, false);
                setData(mData7, survey.orderCustomerCount, false);
                setData(mData8, survey.averagePriceOfOrder, false);
                // The last four fields are rates and are shown with a trailing percent sign.
                setData(mData9, survey.shopDealRate, true);
                setData(mData10, survey.payRate, true);
                setData(mData11, survey.customerReturnRate, true);
                setData(mData12, survey.duplicateBuyRate, true);
            }
        } else {
            showMyMsg(false, getString(R.string.notification_get_survey_overview_data_failed));
        }
    }

    /**
     * Shows "--" only when both the int and float views are negative: -2 gives "--", while -0.5
     * truncates to int 0 and prints "-0.5"; 45.678 as a fraction prints "45.68%". The data must
     * not be null.
     */
    private void setData(TextSwitcher v, Number data, boolean isFraction) {
        if (data.intValue() < 0 && data.floatValue() < 0) {
            v.setText("--");
        } else {
            v.setText(String.format("%s" + (isFraction ? "%%" : ""), mDataFormat.format(data)));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Clearing the button states lets week or month be picked again, since clicking a selected
        // button is ignored.
        mThisWeek.setSelected(false);
        mThisMonth.setSelected(false);
        if (view != null) {
            // The row view can be null, so the month label is hidden only when it exists.
            view.findViewById(R.id.month).setVisibility(View.GONE);
        }

        // Stays disabled until onFinished, so Prev day cannot move the selection again while a
        // request is running.
        mPrevDay.setEnabled(false);
        Calendar calendar = (Calendar) parent.getItemAtPosition(position);
        // A single day is queried with the same formatted date as both begin and end.
        mSurveyOverview.beginTime = mSurveyOverview.endTime = DateUtils.DATE_FORMATTER.format(calendar
                .getTime());
        // Cleared so that a reply without a body does not repaint the previous numbers.
        mSurveyOverview.mSurveyOverive = null;
        mSurveyOverview.execute();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = mCalendar;
        calendar.setTimeInMillis(System.currentTimeMillis());
        switch (v.getId()) {
        case R.id.prevDay:
            // Moves to the next adapter position, capped at the last; e.g. with 7 items, position
            // 3 becomes 4 and position 6 stays 6. It returns because the selection callback sends
            // the request.
            mDate.setSelection(Math.min(mDate.getSelectedItemPosition() + 1, mAdapter.getCount() - 1));
            return;
        case R.id.thisWeek:
            // Clicking the already selected button returns without sending a request.
            if (!v.isSelected()) {
                mThisWeek.setSelected(true);
                mThisMonth.setSelected(false);
                mSurveyOverview.endTime = DateUtils.DATE_FORMATTER.format(calendar.getTime());
                // Calendar numbers Sunday as 1 to Saturday as 7; subtracting 1 and mapping
                // Sunday's 0 to 7 starts weeks on Monday. Wednesday gives 3 and goes back 2 days;
                // Sunday gives 7 and goes back 6, both landing on Monday.
                int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (0 == day_of_week) {
                    day_of_week = 7;
                }
                calendar.add(Calendar.DATE, -day_of_week + 1);
                mSurveyOverview.beginTime = DateUtils.DATE_FORMATTER.format(calendar.getTime());
            } else {
                return;
            }
            break;
        case R.id.thisMonth:
            if (!v.isSelected()) {
                mThisWeek.setSelected(false);
                mThisMonth.setSelected(true);
                mSurveyOverview.endTime = DateUtils.DATE_FORMATTER.format(calendar.getTime());
                // On the 17th this goes back 16 days, to the first of the month.
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH) - 1;
                calendar.add(Calendar.DATE, -dayOfMonth);
                mSurveyOverview.beginTime = DateUtils.DATE_FORMATTER.format(calendar.getTime());
            } else {
                return;
            }
            break;
        default:
            break;
        }
        // Week, month and any other id reach this point, and each re-runs the request with the
        // range now set.
        mSurveyOverview.mSurveyOverive = null;
        mSurveyOverview.execute();
    }
}
