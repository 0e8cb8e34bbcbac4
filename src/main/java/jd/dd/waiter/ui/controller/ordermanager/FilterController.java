/*
 * Runs an order filter popup made of date buttons (today, this week, last 30 days, a custom range
 * picked in a calendar dialog) and status checkboxes, and holds the chosen from/to calendars. The
 * factories keep the activity weakly. The popup is inflated lazily on the first
 * showFilterWindowAtAnchor call. The left button restores the defaults. The right button dismisses
 * the popup and sends copies of from/to, together with a comma-joined status code, to the
 * IFilterOrders listener. Every date selection simply overwrites from and to.
 */
package jd.dd.waiter.ui.controller.ordermanager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.temp.DateDialog;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

public class FilterController implements View.OnClickListener, OnRangeSelectedListener {

    /**
     * defaultMode is also used as an index into mDataRbList, and defaultStatus as an index into
     * mStatusRbList. STATUS_ALL is -1, which is not a position in that list.
     */
    private final @FilterDateMode int defaultMode;
    private final @FilterStatusMode int defaultStatus;
    private WeakReference<Activity> contextRef;
    private WeakReference<IFilterOrders> filterRef;
    private DateDialog         mDatePicker;
    private List<TextView>  mDataRbList;
    private List<CheckBox>  mStatusRbList;
    private OverflowPopWindow mOverflowPopWindow;

    /**
     * from and to can be the very same Calendar object, for example in today mode. That is why
     * onDialogWillClose reports copies.
     */
    private Calendar from;
    private Calendar to;


    public FilterController(@FilterDateMode int mode, @FilterStatusMode int status) {
        defaultMode = mode;
        defaultStatus = status;

        resetDefaultDate();
    }

    private void resetDefaultDate() {
        switch (defaultMode) {
            // Today mode and any unlisted mode fall through to the same case, and both give from
            // and to a single shared instance.
            case FilterDateMode.MODE_TODAY:
            default:
                to = Calendar.getInstance();
                from = to;
                break;
            case FilterDateMode.MODE_WEEK:
                to = Calendar.getInstance();
                from = DateUtils.getThisWeekCalendarFrom(to);
                break;
            case FilterDateMode.MODE_MONTH:
                to = Calendar.getInstance();
                from = DateUtils.getTodayBefore30Days();
                break;
        }
    }

    /**
     * 重置状态
     */
    private void resetFilterDialog() {
        // Restores the custom-date button's label, which onRangeSelected replaces with the picked
        // range.
        TextViewUtils.setTextViewVisibleIfPossiable(CollectionUtils.objectAtLast(mDataRbList), 0, R.string.button_pick_data, null);
        // This only works because the ids at the findViewsById call are in the same order as the
        // FilterDateMode values 0 to 2.
        TextView tvDefault = CollectionUtils.objectAtIndex(mDataRbList, defaultMode);
        ViewUtils.toggleViewSelected(mDataRbList, tvDefault, true);

        CheckBox cbDefault = CollectionUtils.objectAtIndex(mStatusRbList, defaultStatus);
        ViewUtils.toggleViewChecked(mStatusRbList, cbDefault, true);
        // Resetting the dialog also resets the stored dates, not only the button states.
        resetDefaultDate();

        if (mDatePicker != null) {
            mDatePicker.showTitle(R.string.date_begin);
            mDatePicker.reset();
        }
    }

    public Calendar getFrom() {
        return from;
    }

    public Calendar getTo() {
        return to;
    }

    public String getStatusCode() {
        // Joins the tags of checked boxes with commas and then drops the trailing comma. For
        // example, tags 3 and 4 give "3,4," and then "3,4"; no checked boxes give "". Before the
        // popup exists, defaultStatus is mapped to a single code instead, and STATUS_ALL matches
        // no case, so the result is "".
        StringBuilder sb = new StringBuilder();

        if (mStatusRbList != null) {
            for (int i = 0; i < mStatusRbList.size(); i++) {
                CompoundButton bt = mStatusRbList.get(i);
                if (bt.isChecked()) {
                    Object tag = bt.getTag();
                    if (tag != null) {
                        sb.append(tag.toString()).append(",");
                    }
                }
            }
            int length = sb.length();
            if (length > 0) {
                sb.deleteCharAt(length - 1);
            }
        } else {
            switch (defaultStatus) {
                case FilterStatusMode.STATUS_COMPLETE:
                    sb.append(3);
                    break;
                case FilterStatusMode.STATUS_CANCEL:
                    sb.append(4);
                    break;
                case FilterStatusMode.STATUS_LOCK:
                    sb.append(5);
                    break;
                case FilterStatusMode.STATUS_WAITING_DEPOT:
                    sb.append(1);
                    break;
                case FilterStatusMode.STATUS_WAITING_CONFIRM:
                    sb.append(2);
                    break;
            }
        }

        return sb.toString();
    }

    public static FilterController getFilterController(Activity activity) {
        // Defaults to today and all statuses.
        FilterController controller = new FilterController(FilterDateMode.MODE_TODAY, FilterStatusMode.STATUS_ALL);
        controller.contextRef = new WeakReference<>(activity);

        return controller;
    }

    public static FilterController getFilterController(Activity activity, @FilterDateMode int defaultMode, @FilterStatusMode int defaultStatus) {
        FilterController controller = new FilterController(defaultMode, defaultStatus);
        controller.contextRef = new WeakReference<>(activity);

        return controller;
    }

    public FilterController setFilterListener(IFilterOrders filter) {
        // Holds the listener weakly and returns this so calls can be chained after a factory.
        this.filterRef = new WeakReference<>(filter);
        return this;
    }

    /**
     * 判断Activity是否已失效
     */
    private boolean checkInvalidate() {
        // Reports invalid when no activity reference was set or the activity has been collected.
        boolean invalidate = true;

        if (contextRef != null) {
            Activity context = contextRef.get();
            if (context != null) {
                invalidate = false;
            }
        }

        return invalidate;
    }

    private void initFilterWinodw() {
        if(!checkInvalidate()) {
            Activity context = contextRef.get();
            View actionflow = LayoutInflater.from(context).inflate(R.layout.pop_window_order_manage_filter, null, false);
            mDataRbList = ViewUtils.findViewsById(actionflow, R.id.thisDay, R.id.thisWeek, R.id.thisMonth, R.id.pick);
            // These ids are in the same order as the FilterStatusMode values 0 to 4.
            mStatusRbList = ViewUtils.findViewsById(actionflow, R.id.status_complete, R.id.status_cancel, R.id.status_lock, R.id.status_waiting_depot, R.id.status_waiting_confirm);

            // Only the date buttons get this listener. The status checkboxes toggle by themselves,
            // tv_left resets the dialog, and tv_right confirms.
            ViewUtils.addViewClickListener(mDataRbList, this);
            ViewUtils.setViewClickListener(actionflow, R.id.tv_left, this);
            ViewUtils.setViewClickListener(actionflow, R.id.tv_right, this);

            // A width of -1 is ViewGroup.LayoutParams.MATCH_PARENT.
            mOverflowPopWindow = new OverflowPopWindow(context, actionflow, -1, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.Scorpio_Animation_DropDown);
            resetFilterDialog();
        }
    }

    public void showFilterWindowAtAnchor(View anchor) {
        // If the activity is gone, initFilterWinodw builds nothing and nothing is shown; the next
        // call tries again.
        if (mOverflowPopWindow == null) {
            initFilterWinodw();
        }

        if(mOverflowPopWindow != null) {
            mOverflowPopWindow.showPopupWindow(anchor, 0, 0);
        }
    }


    private void showDataPicker() {
        // The dialog is built once and reports the chosen range back through onRangeSelected. Its
        // last selection is cleared before every show.
        if (mDatePicker == null) {
            if (checkInvalidate()) {
                return ;
            }
            Activity context = contextRef.get();

            Calendar mCalendar = Calendar.getInstance();
            Calendar maxDate = Calendar.getInstance();

            mDatePicker = new DateDialog(context, R.style.Scorpio_Dialog_Date, this, mCalendar);
            mDatePicker.setCalendarSectionRange();
            mDatePicker.showTitle(R.string.date_begin);
            mDatePicker.setMonthlyLimit();
        }

        mDatePicker.resetLastSelectedDates();
        mDatePicker.show();
    }

    @Override
    public void onClick(View view) {
        // Only TextView clicks are handled, and the popup's CheckBoxes never have this listener
        // registered.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            int id = view.getId();

            // A fresh "today" is made on each click. For the day button, from and to end up as
            // that one instance.
            Calendar today = Calendar.getInstance();

            switch (id) {
                case R.id.tv_left:
                    resetFilterDialog();
                    break;
                case R.id.tv_right:
                    if (mOverflowPopWindow != null) {
                        mOverflowPopWindow.dismiss();
                    }
                    // The popup is dismissed first, and then the current dates and status code are
                    // reported.
                    onDialogWillClose();
                    break;
                case R.id.thisDay:
                    ViewUtils.toggleViewSelected(mDataRbList, tv, true);
                    onDateSet(today, today);
                    break;
                case R.id.thisWeek: {
                    ViewUtils.toggleViewSelected(mDataRbList, tv, true);
                    Calendar begin = DateUtils.getThisWeekCalendarFrom(today);
                    onDateSet(begin, today);
                    break;
                }
                case R.id.thisMonth: {
                    ViewUtils.toggleViewSelected(mDataRbList, tv, true);
                    Calendar begin = DateUtils.getTodayBefore30Days();
                    onDateSet(begin, today);
                    break;
                }
                case R.id.pick:
                    showDataPicker();
                    break;
            }

        }
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        // The first and last picked days bound the range. A single picked day makes to the same as
        // from, and an empty list changes nothing.
        CalendarDay fromDay = CollectionUtils.objectAtIndex(dates, 0);
        if (fromDay != null) {
            Calendar from = fromDay.getCalendar();
            Calendar to = null;

            CalendarDay toDay = CollectionUtils.objectAtLast(dates);

            if (toDay != null) {
                to = toDay.getCalendar();
            }

            if (to == null) {
                to = from;
            }

            // The custom button takes the range text as its label and becomes the selected date
            // button.
            TextView mPicker = CollectionUtils.objectAtLast(mDataRbList);
            String timeStr = DateUtils.getTimeRange(from, to);
            TextViewUtils.setTextViewVisibleIfPossiable(mPicker, View.VISIBLE, 0, timeStr);
            ViewUtils.toggleViewSelected(mDataRbList, mPicker, true);

            onDateSet(from, to);
        }
    }

    private void onDateSet(Calendar from, Calendar to) {
        this.from = from;
        this.to = to;
    }

    private void onDialogWillClose() {
        // Nothing is reported when no listener is set or it has been collected. Each calendar is
        // copied through its instant, so the listener cannot change the stored from/to.
        if (filterRef != null && filterRef.get() != null) {
            String code = getStatusCode();

            IFilterOrders l = filterRef.get();
            Calendar fromCopy = Calendar.getInstance();
            fromCopy.setTime(from.getTime());

            Calendar toCopy = Calendar.getInstance();
            toCopy.setTime(to.getTime());

            l.onDateFilter(fromCopy, toCopy, code);
        }
    }
}
