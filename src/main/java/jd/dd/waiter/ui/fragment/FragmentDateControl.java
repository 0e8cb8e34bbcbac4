/*
 * Date bar fragment: a spinner of Calendar items from DatePickListAdapter, with two buttons that
 * step the selection up or down by one position. Each selection reports the chosen Calendar to the
 * listener as both the start and the end of the range. Each button is hidden at the end of the
 * list it would move past.
 */
package jd.dd.waiter.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import java.util.Calendar;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.DatePickListAdapter;

public class FragmentDateControl extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public interface OnDateSetListener {
        public void onDateSet(Calendar from, Calendar to);
    }

    private Button mNextDay;
    private Button mPrevDay;
    private Spinner mDate;
    private DatePickListAdapter mAdapter;
    private OnDateSetListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_date_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new DatePickListAdapter(getActivity(), false);
        mDate = (Spinner) view.findViewById(R.id.date);
        mDate.setAdapter(mAdapter);
        mDate.setOnItemSelectedListener(this);

        mNextDay = (Button) view.findViewById(R.id.next_date);
        mNextDay.setOnClickListener(this);

        mPrevDay = (Button) view.findViewById(R.id.prevDay);
        mPrevDay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.prevDay:
                // Moves to the next higher position, capped at the last index; for example, with 7
                // items and position 6 selected it stays at 6.
                mDate.setSelection(Math.min(mDate.getSelectedItemPosition() + 1,
                        mAdapter.getCount() - 1));
                break;
            case R.id.next_date:
                // Moves to the next lower position; onItemSelected hides this button at position
                // 0, so it is never visible where this would go below the first item.
                mDate.setSelection(mDate.getSelectedItemPosition() - 1);
                break;
            default:
                break;
        }
    }

    /**
     * Until a listener is set, selections are not reported.
     */
    public void setOnDataSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner can pass a null view; when one is given, its month label is hidden.
        if (view != null) {
            view.findViewById(R.id.month).setVisibility(View.GONE);
        }
        Calendar now = (Calendar) parent.getItemAtPosition(position);

        mNextDay.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        mPrevDay.setVisibility(position == mAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);

        if (mListener != null && now != null) {
            // The same Calendar object is passed as both ends, so the range covers just the
            // selected day.
            mListener.onDateSet(now, now);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
