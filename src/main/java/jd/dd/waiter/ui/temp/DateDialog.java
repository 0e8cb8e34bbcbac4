package jd.dd.waiter.ui.temp;

import android.app.Dialog;
import android.content.Context;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import java.util.Calendar;
import java.util.List;

/**
 * A dialog with a calendar that opens at the given day; picking a day (or a range of days)
 * tells the listener and closes the dialog.
 */
public class DateDialog extends Dialog {
    private final MaterialCalendarView mCalendarView;

    private DateDialog(Context context, int theme, Calendar calendar) {
        super(context, theme);
        mCalendarView = new MaterialCalendarView(context);
        if (calendar != null) {
            mCalendarView.setCurrentDate(CalendarDay.from(calendar));
        }
        setContentView(mCalendarView);
    }

    public DateDialog(Context context, int theme, final OnDateSelectedListener listener, Calendar calendar) {
        this(context, theme, calendar);
        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                dismiss();
                listener.onDateSelected(widget, date, selected);
            }
        });
    }

    public DateDialog(Context context, int theme, final OnRangeSelectedListener listener, Calendar calendar) {
        this(context, theme, calendar);
        mCalendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates) {
                dismiss();
                listener.onRangeSelected(widget, dates);
            }
        });
    }

    public MaterialCalendarView getCalendarView() {
        return mCalendarView;
    }

    /** Days after today cannot be picked. */
    public void setCalendarSectionRange() {
        mCalendarView.state().edit().setMaximumDate(CalendarDay.from(Calendar.getInstance())).commit();
    }

    /** Days more than a month before today cannot be picked. */
    public void setMonthlyLimit() {
        Calendar from = Calendar.getInstance();
        from.add(Calendar.MONTH, -1);
        mCalendarView.state().edit().setMinimumDate(CalendarDay.from(from)).commit();
    }

    public void showTitle(int titleId) {
        setTitle(titleId);
    }

    /** Forgets a range begun and shows this month again. */
    public void reset() {
        mCalendarView.clearSelection();
        mCalendarView.setCurrentDate(CalendarDay.from(Calendar.getInstance()));
    }

    /** Forgets a range begun on the last showing. */
    public void resetLastSelectedDates() {
        mCalendarView.clearSelection();
    }
}
