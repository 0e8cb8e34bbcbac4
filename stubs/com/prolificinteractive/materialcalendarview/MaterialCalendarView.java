// Stand-in for the material-calendarview library: a month grid to pick a day or a range of days.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Shows one month (with buttons to the months before and after) and lets the user pick days
 * between the minimum and maximum dates. With a range listener, the first tap picks the start and
 * the second the end, and the listener hears every day between; otherwise each tap picks one day.
 */
public class MaterialCalendarView extends LinearLayout {

    public class State {
        private CalendarDay min;
        private CalendarDay max;

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private final State target;
        private CalendarDay min;
        private CalendarDay max;

        StateBuilder(State target) {
            this.target = target;
            this.min = target.min;
            this.max = target.max;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            min = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            max = day;
            return this;
        }

        public void commit() {
            target.min = min;
            target.max = max;
            showMonth();
        }
    }

    private final State mState = new State();
    private final TextView mTitle;
    private final GridLayout mGrid;
    private final Calendar mMonth = Calendar.getInstance();
    private OnDateSelectedListener mDateListener;
    private OnRangeSelectedListener mRangeListener;
    private CalendarDay mRangeStart;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        Button prev = new Button(context);
        prev.setText("<");
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        Button next = new Button(context);
        next.setText(">");
        header.addView(prev);
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        mGrid = new GridLayout(context);
        mGrid.setColumnCount(7);
        addView(mGrid);
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging here goes on past the minimum and maximum dates, while the library's view
                // stops at their months.
                mMonth.add(Calendar.MONTH, -1);
                showMonth();
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMonth.add(Calendar.MONTH, 1);
                showMonth();
            }
        });
        showMonth();
    }

    public State state() {
        return mState;
    }

    /** Shows the month of this day. */
    public void setCurrentDate(CalendarDay day) {
        mMonth.setTimeInMillis(day.getCalendar().getTimeInMillis());
        showMonth();
    }

    /** Forgets a range start picked so far. */
    public void clearSelection() {
        mRangeStart = null;
        showMonth();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        mDateListener = listener;
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        mRangeListener = listener;
    }

    private boolean isEnabledDay(CalendarDay day) {
        return (mState.min == null || !day.isBefore(mState.min)) && (mState.max == null || !mState.max.isBefore(day));
    }

    private void showMonth() {
        mGrid.removeAllViews();
        Calendar c = (Calendar) mMonth.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        mTitle.setText(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1));
        int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < lead; i++) {
            mGrid.addView(new TextView(getContext()));
        }
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            c.set(Calendar.DAY_OF_MONTH, d);
            final CalendarDay day = CalendarDay.from(c);
            TextView cell = new TextView(getContext());
            cell.setText(String.valueOf(d));
            cell.setGravity(Gravity.CENTER);
            cell.setTag(day);
            cell.setEnabled(isEnabledDay(day));
            // Only a range start is marked, in red; a day picked by a single tap is not drawn as
            // selected, while the library's view highlights selected days.
            cell.setTextColor(cell.isEnabled() ? (day.equals(mRangeStart) ? Color.RED : Color.BLACK) : Color.LTGRAY);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDayClicked(day);
                }
            });
            mGrid.addView(cell);
        }
    }

    private void onDayClicked(CalendarDay day) {
        // Whether taps pick one day or a range depends only on whether a range listener is set,
        // while the library's view follows the mode given to setSelectionMode.
        if (mRangeListener == null) {
            if (mDateListener != null) {
                mDateListener.onDateSelected(this, day, true);
            }
            return;
        }
        if (mRangeStart == null) {
            mRangeStart = day;
            showMonth();
            return;
        }
        CalendarDay from = day.isBefore(mRangeStart) ? day : mRangeStart;
        CalendarDay to = day.isBefore(mRangeStart) ? mRangeStart : day;
        mRangeStart = null;
        List<CalendarDay> dates = new ArrayList<CalendarDay>();
        Calendar c = from.getCalendar();
        CalendarDay d = from;
        while (!to.isBefore(d)) {
            dates.add(d);
            c.add(Calendar.DAY_OF_MONTH, 1);
            d = CalendarDay.from(c);
        }
        showMonth();
        mRangeListener.onRangeSelected(this, dates);
    }
}
