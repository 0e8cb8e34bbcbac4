/*
 * Lists the thirty days up to the moment the adapter was built, newest first. Each row shows its
 * date, and a month label marks the first row of each month. A single Calendar is reset and
 * stepped back on every getItem call, and the row holder then moves it forward.
 */
package jd.dd.waiter.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import jd.dd.waiter.R;
import jd.dd.waiter.util.DateUtils;

public class DatePickListAdapter extends VHAdapter
{
    /**
     * Every getItem call shares and overwrites this Calendar, so a returned item is only valid
     * until the next call.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Fixed at construction, so the rows do not shift while the list stays open.
     */
    private long mCurrentTime = System.currentTimeMillis();

    private boolean mIsFullDate;

    public DatePickListAdapter(Activity activity, boolean isFullDate)
    {
        super(activity);
        this.mIsFullDate = isFullDate;
    }

    public DatePickListAdapter(Activity activity)
    {
        this(activity, true);
    }

    @Override
    public int getCount()
    {
        // Fixed length: rows 0 to 29 run from the base day back to 29 days earlier.
        return 30;
    }

    @Override
    public Object getItem(int position)
    {
        mCalendar.setTimeInMillis(mCurrentTime);
        // Row k is k days before mCurrentTime, so row 3 is three days earlier.
        mCalendar.add(Calendar.DATE, -position);
        return mCalendar;
    }

    @Override
    protected View createItemView(int position, ViewGroup parent)
    {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_date_pick_list_item, parent, false);
    }

    @Override
    protected VH createViewHolder(int position)
    {
        return new DateViewHolder();
    }

    private class DateViewHolder extends VH
    {
        private TextView month;
        private TextView date;

        @Override
        public void setupViewItem(View v, int position)
        {
            month = (TextView) v.findViewById(R.id.month);
            date = (TextView) v.findViewById(R.id.date);
        }

        @Override
        public void fillViewItem(Object obj, int position)
        {
            Calendar calendar = (Calendar) obj;
            month.setText(DateUtils.MONTH_FORMATTER.format(calendar.getTime()));
            // mIsFullDate chooses between the formatter with the year and the one without.
            date.setText(mIsFullDate ? DateUtils.DATE_FORMATTER.format(calendar.getTime()) : DateUtils.DATE_FORMATTER_WITHOUT_YEAR.format(calendar.getTime()));

            int currentMonth = calendar.get(Calendar.MONTH);
            // Moves the shared Calendar forward one day to test whether this row is the last day
            // of its month; this changes the object getItem returned.
            calendar.add(Calendar.DATE, 1);
            int monthOfNextDay = calendar.get(Calendar.MONTH);
            // The label shows on the top row and on each month's last day, which is that month's
            // first row in the newest-first list.
            month.setVisibility(position == 0 || monthOfNextDay != currentMonth ? View.VISIBLE : View.GONE);
        }
    }
}
