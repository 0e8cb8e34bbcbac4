/*
 * Shows shop statistics for a chosen date range. onContentChanged gathers the title, value and
 * subtitle views of every row in layout order, styles each row, and binds the TSurveyOverview
 * request to this activity. Tapping today, this week or this month, or setting a range in the date
 * fragment, fills the request's begin and end times and runs it. The radio buttons stay disabled
 * until onFinished, which writes each result field into the value switcher at a fixed flat index
 * in mDatas.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.http.entities.IepSurveyOverview;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TSurveyOverview;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.fragment.FragmentDateControl;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DataUtils;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.ViewUtils;

@SuppressWarnings("deprecation")
public class ActivitySurveyOverview extends BaseActivity implements HttpTaskRunner.IEventListener,
		AdapterView.OnItemSelectedListener,FragmentDateControl.OnDateSetListener,View.OnClickListener{

	/**
	 * Display settings for one row: a title string resource, a drawable drawn above the title, and
	 * an ARGB background colour.
	 */
	static class RowBean{
		int titleRes;
		int drawRes;
		int plateRes;
		public RowBean(int titleRes, int drawRes , int plate) {
			this.titleRes = titleRes;
			this.drawRes = drawRes;
			this.plateRes = plate;
		}
	}
	
	private TSurveyOverview mSurveyOverview = new TSurveyOverview();
	/**
	 * Value switchers of all rows in layout order; onFinished addresses them by flat index, so the
	 * number and order of R.id.item children in each row decide which metric lands in which slot.
	 */
	private List<TextSwitcher> mDatas = new ArrayList<TextSwitcher>();
	private List<RadioButton> mRdioButtonGroup = new ArrayList<RadioButton>(3);
	/**
	 * Entry i styles layout row i; a row with no entry keeps the placeholder title.
	 */
	private List<RowBean> mRowsBean = new ArrayList<RowBean>(){{
		add(new RowBean(R.string.label_flow, R.drawable.icon_survey_flow,0xFF2AD2C9));
		add(new RowBean(R.string.label_amount, R.drawable.icon_survey_sales,0xFFFDB933));
		add(new RowBean(R.string.label_conversion, R.drawable.icon_survey_convertion,0xFF7FD670));
		add(new RowBean(R.string.label_callback, R.drawable.icon_survey_revisit,0xFF31D2EA));
		add(new RowBean(R.string.label_mark, R.drawable.icon_survey_attention,0xFFFD6691));
	}};
	
	/**
	 * At most two decimals and no trailing zeros: 12.5 gives "12.5" and 7.0 gives "7".
	 */
	private DecimalFormat mDataFormat = new DecimalFormat("#.##");
	
	public static Intent getIntent(Context context) {
		return new Intent(context, ActivitySurveyOverview.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_survey_overview);
	}
	
	@Override
	public void onContentChanged() {
		// The layout set in onCreate must hold this fragment, or the listener call below throws on
		// null.
		FragmentDateControl dateControl = (FragmentDateControl) getSupportFragmentManager().findFragmentById(R.id.dataControl);
		dateControl.setOnDataSetListener(this);
		
		List<View> rows = ViewUtils.getViewGoupAtId(getWindow().getDecorView(),R.id.row);
		List<TextView> mTitles = new ArrayList<TextView>(4);
		List<TextView> mDataTitles = new ArrayList<TextView>(12);
		for (int i = 0; i < rows.size(); ++i) {
			View view = rows.get(i);
			TextView title = (TextView) ViewUtils.findViewById(view, R.id.title);
			CollectionUtils.append(mTitles, title);
			List<TextSwitcher> data = ViewUtils.getChildrenAtId(view, R.id.item);
			
			//控制布局
			if( i > 1 && CollectionUtils.size(data) > 2) {
				View item = (View) data.get(2).getParent();
				item.setVisibility(View.GONE);
			}
			
			CollectionUtils.append(mDatas, data);
			List<TextView> dataTitles = ViewUtils.getChildrenAtId(view, R.id.txt_subtitle);
			CollectionUtils.append(mDataTitles, dataTitles);
		}

		for (int i = 0; i < mTitles.size(); ++i) {
			TextView title = mTitles.get(i);
			View parent = (View) title.getParent();
			// Placeholder that stays visible only when mRowsBean has no entry for this row.
			mTitles.get(i).setText("==");
			RowBean row = CollectionUtils.objectAtIndex(mRowsBean, i);
			if( row != null) {
				title.setText(row.titleRes);
				title.setCompoundDrawablesWithIntrinsicBounds(0, row.drawRes, 0, 0);
				parent.setBackgroundColor(row.plateRes);
			}
		}
		// Subtitles are assigned in flat order across all rows; array entries beyond the number of
		// subtitle views are skipped by the null check.
		String[] dataTitles = getResources().getStringArray(R.array.survey_overview);
		for (int i = 0; i < dataTitles.length; ++i) {
			TextView dataTitle = CollectionUtils.objectAtIndex(mDataTitles, i);
			if( dataTitle != null){
				dataTitle.setText(dataTitles[i]);
			}
		}
		
		mRdioButtonGroup.add((RadioButton) findViewById(R.id.thisDay));
		mRdioButtonGroup.add((RadioButton) findViewById(R.id.thisWeek));
		mRdioButtonGroup.add((RadioButton) findViewById(R.id.thisMonth));
		for ( RadioButton button : mRdioButtonGroup) {
			button.setOnClickListener(this);
		}
		
		// Account ids are set once here; the date range is set per request in onDateChanged.
		mSurveyOverview.aid = AppConfig.getInst().getAid();
		mSurveyOverview.uid = AppConfig.getInst().getUid();
		mSurveyOverview.setOnEventListener(this);
	}


	@Override
	public void onFinished(Message msg) {
		// A reply that arrives after the activity is no longer valid is dropped without touching
		// views.
		if (!AsyncUtils.checkInValid(this)) {
			dismissRequestDialog();
			// Re-enables the buttons that load disabled, whether the request succeeded or not.
			toggleRadioButtonEnable(true);
			if(mSurveyOverview.responseSuccess()){
				if (mSurveyOverview.mSurveyOverive != null) {
					IepSurveyOverview result = mSurveyOverview.mSurveyOverive;
					
					setDataFormatAtBigNumber(0, result.upv);
					setDataFormatAtBigNumber(1, result.customerCount);
					setDataFormatAtBigNumber(2, result.averagePriceOfOrder);
					setDataFormatAtBigNumber(3, result.orderAmount);
					setDataFormatAtBigNumber(4, result.orderCount);
					setDataFormatAtBigNumber(5, result.orderCustomerCount);
					
					// Rates get a percent sign; the other fields go through the large-number
					// formatter.
					setData(6, result.shopDealRate, true);
					setData(7, result.payRate, true);
					
					//8 零数据
					setData(9, result.customerReturnRate, true);
					setData(10, result.duplicateBuyRate, true);
					//11 零数据
					
					setDataFormatAtBigNumber(12, result.shopCollectCount);
					setDataFormatAtBigNumber(13, result.collectCount);
					
				}
			} else {
				String hintStr = CommonUtil.getHintMessageFromTBaseProtocol(mSurveyOverview);
				showMyMsg(false, hintStr);
			}
		}
	}
	
	/**
	 * Shows "--" only when both the int and float values are negative, so -0.5 (int value 0) still
	 * prints as "-0.5%"; otherwise formats with mDataFormat and, for fractions, a literal "%" from
	 * "%%", so 12.5 gives "12.5%".
	 */
	private void setData(int index, Number data,boolean isFraction){
		TextSwitcher v = CollectionUtils.objectAtIndex(mDatas, index);
		if (v != null) {
			if(data.intValue() < 0 && data.floatValue() < 0) {
				v.setText("--");
			} else {
				v.setText(String.format("%s"+(isFraction?"%%":""), mDataFormat.format(data)));
			}
		}
	}
	
	/**
	 * Any negative value shows "--"; otherwise the value's decimal string goes to
	 * DataUtils.getFormatAsTenThousand.
	 */
	private void setDataFormatAtBigNumber(int index, Number data){
		TextSwitcher v = CollectionUtils.objectAtIndex(mDatas, index);
		if (v != null) {
			if (data.doubleValue() < 0) {
				v.setText("--");
			} else {
				v.setText(DataUtils.getFormatAsTenThousand(data.toString()));
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	private void toggleRadioButtonEnable(boolean isEnable){
		for ( RadioButton button : mRdioButtonGroup) {
			button.setEnabled(isEnable);
		}
	}
	
	/**
	 * Checks only the button whose id matches; passing View.NO_ID unchecks all three.
	 */
	private void toggleRadioButtonChecked(int id){
		for ( RadioButton button : mRdioButtonGroup) {
			button.setChecked( button.getId() == id );
		}
	}
	
	private void onDateChanged(Calendar from, Calendar to){
		mSurveyOverview.beginTime = DateUtils.DATE_FORMATTER_BEGIN.format(from.getTime());
		mSurveyOverview.endTime = DateUtils.DATE_FORMATTER_END.format(to.getTime());
		// Clearing the old result keeps onFinished from redrawing stale numbers if the new
		// response carries none.
		mSurveyOverview.mSurveyOverive = null;
		load();
	}
	
	private void load() {
		// Dismissing first leaves a single dialog when a new range is chosen while one is still
		// showing.
		dismissRequestDialog();
		showRequestDialog();
		// Blocks new range taps while the request runs; onFinished turns them back on.
		toggleRadioButtonEnable(false);
		mSurveyOverview.execute();
	}

	/**
	 * Today, this week (from Monday) or this month (from the 1st), each up to today.
	 */
	@Override
	public void onClick(View v) {
		toggleRadioButtonChecked(v.getId());
		Calendar from = Calendar.getInstance();
		if (v.getId() == R.id.thisWeek) {
			// DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so this gives Monday 1 up to
			// Saturday 6 and Sunday 0, remapped to 7; stepping back dayOfWeek − 1 days lands on
			// Monday, e.g. Wednesday 3 goes back 2 days and Sunday 7 goes back 6.
			int dayOfWeek = from.get(Calendar.DAY_OF_WEEK) - 1;
			if (0 == dayOfWeek) {
				dayOfWeek = 7;
			}
			from.add(Calendar.DATE, -dayOfWeek + 1);
		} else if (v.getId() == R.id.thisMonth) {
			from.set(Calendar.DAY_OF_MONTH, 1);
		}
		// The range always ends now; for today the start is now as well.
		onDateChanged(from, Calendar.getInstance());
	}

	@Override
	public void onDateSet(Calendar from, Calendar to) {
		// a day picked in the date control is no longer one of the ranges
		toggleRadioButtonChecked(View.NO_ID);
		onDateChanged(from, to);
	}
}
