/*
 * Lists the 30 days counting back from when the adapter was created, one row per day, with a month
 * label on the first row and wherever a new month begins. The same Calendar instance is reused by
 * getItem and moved by each row while it is filled.
 */
package jd.dd.seller.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import jd.dd.seller.R;
import jd.dd.seller.util.DateUtils;

public class DatePickListAdapter extends VHAdapter {
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Fixed at construction, so the list does not move forward when the day changes while it is
     * open.
     */
    private long mCurrentTime = System.currentTimeMillis();
    private boolean mIsFullDate;

    /**
     * Date list begin from today
     * @param isFullDate whether the date includes the year, default is true
     */
    public DatePickListAdapter(Activity context, boolean isFullDate) {
        super(context);
        mIsFullDate = isFullDate;
    }

    /**
     * Date list begin from today
     */
    public DatePickListAdapter(Activity context) {
        this(context, true);
    }

    @Override
    public int getCount() {
        // Row n shows the day n days before mCurrentTime, so rows run from today back 29 days.
        return 30;
    }

    @Override
    public Object getItem(int position) {
        mCalendar.setTimeInMillis(mCurrentTime);
        mCalendar.add(Calendar.DATE, -position);
        // Returns the shared calendar itself, so the value is valid only until the next getItem
        // call.
        return mCalendar;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_date_pick_list_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position) {
        return new DateViewHolder();
    }

    private class DateViewHolder extends VH {
        private TextView month;
        private TextView date;

        @Override
        public void setupViewItem(View v, int position) {
            month = (TextView) v.findViewById(R.id.month);
            date = (TextView) v.findViewById(R.id.date);
        }

        @Override
        public void fillViewItem(Object entity, int position) {
            // The calendar is read for the labels first, because the one-day step below changes
            // it.
            Calendar calendar = (Calendar) entity;
            month.setText(DateUtils.MONTH_FORMATTER.format(calendar.getTime()));
            date.setText(mIsFullDate ? DateUtils.DATE_FORMATTER.format(calendar.getTime())
                    : DateUtils.DATE_FORMATTER_WITHOUT_YEAR.format(calendar.getTime()));

            int currentMonth = calendar.get(Calendar.MONTH);
            // Steps one day later to see whether this row is the last day of its month. Since rows
            // run backwards in time, that day is the first row of its month on screen.
            calendar.add(Calendar.DATE, 1);
            int monthOfNextDay = calendar.get(Calendar.MONTH);

            // For example, a row for day 31 whose next day is the 1st of the following month shows
            // its month label. Row 0 always shows it.
            month.setVisibility((0 == position || monthOfNextDay != currentMonth)
                    ? View.VISIBLE : View.GONE);
        }
    }
}
