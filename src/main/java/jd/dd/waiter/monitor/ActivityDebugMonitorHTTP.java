/*
 * Shows a debug screen that lists the recorded HTTP protocol entries for one day, with a summary
 * of their count and size. The date text holds the chosen day as yyyy-MM-dd. The previous and next
 * buttons and a date picker dialog change it and then call compute. compute clears the list and
 * summary, shows a blocking progress dialog and starts ComputeTask on a daemon thread. That task
 * reads the day's file through ProtocolRecorder, parses each line as JSON, posts each record to
 * the adapter on the UI thread, groups records by type in mapDownKeyArray, writes the total and
 * per-type lines, and dismisses the dialog. Tapping a row sends that record as JSON to the detail
 * screen.
 */
package jd.dd.waiter.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jd.dd.waiter.R;
import jd.dd.waiter.ui.adapter.VHAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.BaseGson;

public class ActivityDebugMonitorHTTP extends BaseActivity {

    TextView count_detail;
    TextView selected_date;
    ListView mListView;
    /**
     * Created once in onCreate and reused by every compute call; it cannot be cancelled, so the
     * screen stays blocked until ComputeTask dismisses it.
     */
    ProgressDialog dialog  = null;

    HttpProtocolListAdapter mAdapter;
    /**
     * Records of the loaded day grouped by type; ComputeTask clears and rebuilds it on its worker
     * thread, then walks it to print per-type totals.
     */
    HashMap<String, ArrayList<ProtocolRecorder.IepProtoclRecoder>> mapDownKeyArray = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_debug_monitor_http, null);
        setContentView(view);
        // One listener serves all three date controls, told apart by view id; each branch updates
        // selected_date before compute, because the worker reads the day from that text.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.last_date) {
                    String currentText = selected_date.getText().toString();
                    // getLastDate falls back to today when the current text is empty or does not
                    // parse as yyyy-MM-dd.
                    selected_date.setText(getLastDate(currentText));
                    compute();
                } else if (v.getId() == R.id.next_date) {
                    String currentText = selected_date.getText().toString();
                    selected_date.setText(getNextDate(currentText));
                    compute();
                } else if (v.getId() == R.id.selected_date) {
                    // Captured before the dialog opens so the callback can tell whether the day
                    // really changed; confirming the same date again skips the reload.
                    final String currentText = selected_date.getText().toString();
                    selectDate(ActivityDebugMonitorHTTP.this, selected_date, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!currentText.equals(selected_date.getText().toString())) {
                                compute();
                            }
                        }
                    });
                }
            }
        };
        count_detail = (TextView)findViewById(R.id.count_detail);
        count_detail.setMovementMethod(new ScrollingMovementMethod());
        selected_date = (TextView)findViewById(R.id.selected_date);
        selected_date.setOnClickListener(onClickListener);
        findViewById(R.id.last_date).setOnClickListener(onClickListener);
        findViewById(R.id.next_date).setOnClickListener(onClickListener);
        // Must be set before the first compute, since ComputeTask builds the file name from this
        // text.
        selected_date.setText(getTodayDate());
        mListView = (ListView)findViewById(R.id.vListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The adapter's items are the parsed records that ComputeTask added, so the cast
                // matches what was stored.
                ProtocolRecorder.IepProtoclRecoder item = (ProtocolRecorder.IepProtoclRecoder)l.getItemAtPosition(position);
                Intent intent = new Intent(ActivityDebugMonitorHTTP.this, ActivityDebugMonitorHTTPDetail.class);
                // the detail screen parses this extra as JSON
                intent.putExtra("detail", BaseGson.instance().gson().toJson(item));
                startActivity(intent);
            }
        });
        mAdapter = new HttpProtocolListAdapter(this);
        mListView.setAdapter(mAdapter);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait while computing...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        // Loads today's records as soon as the screen opens.
        compute();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The home (up) button closes the screen; every item still passes on to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Clears the list and summary on the UI thread, then moves the file work to a new thread; the
     * daemon flag means that thread does not keep the process alive.
     */
    private void compute() {
        mAdapter.removeAll();
        count_detail.setText(null);
        dialog.show();
        ComputeTask task = new ComputeTask(ActivityDebugMonitorHTTP.this);
        Thread taskThread = new Thread(task);
        taskThread.setDaemon(true);
        taskThread.start();
    }

    /**
     * Row adapter over parsed records, supplying VHAdapter with the row layout and a holder that
     * binds each record.
     */
    public class HttpProtocolListAdapter extends VHAdapter {

        public HttpProtocolListAdapter(Activity c) {
            super(c);
        }

        @Override
        protected View createItemView(int position, ViewGroup viewGroup) {
            return mInflater.inflate(R.layout.item_debug_monitor_http, null);
        }

        @Override
        protected VH createViewHolder(int position) {
            return new HttpProtocolListAdapter.VHMore();
        }

        private class VHMore extends VH {

            TextView tvType;
            TextView tvFlow;

            /**
             * Looks up the two row text views; fillViewItem then writes the record's type and the
             * size of its full message.
             */
            @Override
            public void setupViewItem(View v, int position) {
                tvType = (TextView)v.findViewById(R.id.type);
                tvFlow= (TextView)v.findViewById(R.id.flow);
            }

            @Override
            public void fillViewItem(Object aObj, int position) {
                ProtocolRecorder.IepProtoclRecoder objectProxy = (ProtocolRecorder.IepProtoclRecoder)aObj;
                tvType.setText(objectProxy.type);
                // When http is null the flow text is not set for this row.
                if (objectProxy.http != null) {
                    // Size counts bytes in the platform default charset, not characters.
                    tvFlow.setText(formatSizeShow(objectProxy.http.getBytes().length));
                }
            }
        }
    }

    /**
     * Divides by 1024 to pick a unit: under 1024 bytes the raw count with B, under 1024 KB
     * kilobytes with K, otherwise megabytes with M, all with at most two decimals. For example,
     * 500 gives "500 B", 1536 gives "1.5 K" and 3145728 gives "3 M".
     */
    public String formatSizeShow(long size) {
        String sizeShow = "";
        double dB = size / 1024.0;
        if (dB < 1) {
            sizeShow = String.valueOf(size) + " B";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            double dM = dB / 1024.0;
            if (dM < 1) {
                sizeShow = df.format(dB) + " K";
            } else {
                sizeShow = df.format(dM) + " M";
            }
        }
        return sizeShow;
    }

    /**
     * Runs off the UI thread; every view change goes through runOnUiThread, so rows and summary
     * lines appear in the order they are posted.
     */
    private class ComputeTask implements Runnable {

        Activity activity;

        public ComputeTask(Activity context) {
            activity = context;
        }

        /**
         * Posts one summary line, followed by a newline, to count_detail on the UI thread.
         */
        private void appendProtocol(final String aString) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    count_detail.append(aString);
                    count_detail.append("\n");
                }
            });
        }

        @Override
        public void run() {
            // The file name is the http prefix joined to the date text, so a date typed in any
            // other form finds no file.
            String datetime = selected_date.getText().toString();
            String fileName = ProtocolRecorder.formatHttpFileName(datetime);
            ArrayList<String> stringList = ProtocolRecorder.read(activity, fileName);
            // A null list means the file could not be opened or read; then only the progress
            // dialog is dismissed.
            if (stringList != null) {
                mapDownKeyArray.clear();
                // count is the number of lines in the file, including the lines skipped below
                // because they have no type.
                int count = stringList.size();
                long countFlow = 0;
                for (String string : stringList) {
                    // Each line is parsed on its own as one JSON record.
                    final ProtocolRecorder.IepProtoclRecoder base = BaseGson.instance().gson().fromJson(string, ProtocolRecorder.IepProtoclRecoder.class);
                    String type = base.type;
                    // Records without a type are neither grouped nor listed.
                    if (type == null) {
                        continue;
                    }

                    String http = base.http;
                    if (http != null) {
                        countFlow += http.getBytes().length;
                    }
                    // Fetches the list for this type or creates it; put runs every time, which
                    // just replaces the list with itself when the list already existed.
                    ArrayList<ProtocolRecorder.IepProtoclRecoder> valueArrayList = mapDownKeyArray.get(type);
                    if (valueArrayList == null) {
                        valueArrayList = new ArrayList<ProtocolRecorder.IepProtoclRecoder>();
                    }
                    valueArrayList.add(base);
                    mapDownKeyArray.put(type, valueArrayList);

                    // base is final so that the posted Runnable adds exactly this record to the
                    // adapter.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.add(base);
                        }
                    });
                }

                // The total line is written first, then one line per type; HashMap iteration gives
                // the per-type lines no fixed order.
                String appendText = String.format("协议总条数:%d * 总大小：%s",
                        count, formatSizeShow(countFlow));
                appendProtocol(appendText);
                if (!mapDownKeyArray.isEmpty()) {
                    Iterator<Map.Entry<String, ArrayList<ProtocolRecorder.IepProtoclRecoder>>> it = mapDownKeyArray.entrySet().iterator();
                    while (it.hasNext()) {
                        // countFlow is reused as the per-type sum, so it is reset for each entry.
                        countFlow = 0;
                        Map.Entry<String, ArrayList<ProtocolRecorder.IepProtoclRecoder>> entry = it.next();
                        ArrayList<ProtocolRecorder.IepProtoclRecoder> entryValues = entry.getValue();
                        for (ProtocolRecorder.IepProtoclRecoder recoder : entryValues) {
                            String http = recoder.http;
                            if (http != null) {
                                countFlow += http.getBytes().length;
                            }
                        }
                        appendText = String.format("协议:%s * 数量:%d * 大小:%s",
                                entry.getKey(), entryValues.size(), formatSizeShow(countFlow));
                        appendProtocol(appendText);
                    }
                }
            }
            // Runs whether or not a file was read, so the dialog always closes.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Parses str with the given pattern; empty or unparsable input yields the current time rather
     * than null, so callers always get a date.
     */
    public Date StrToDate(String str, String time_format) {
        Date date;
        if (TextUtils.isEmpty(str)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            date = cal.getTime();
        } else {
            SimpleDateFormat format = new SimpleDateFormat(time_format);
            try {
                date = format.parse(str);
            } catch (Exception e) {
                Calendar cal = Calendar.getInstance();
                date = cal.getTime();
            }
        }
        return date;
    }

    /**
     * Opens a date picker preset to the day already in targetTV; Ok writes the chosen day as
     * yyyy-MM-dd into targetTV and then calls listener.
     */
    public void selectDate(Context context, final TextView targetTV, final View.OnClickListener listener) {
        assert targetTV != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.tq_dialog_date_select, null);
        final DatePicker dpdate = (DatePicker) view.findViewById(R.id.dpdate);
        builder.setView(view);
        builder.setTitle("日期选择");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months start at zero, hence the plus one; %02d pads month and day to
                // two digits to match the yyyy-MM-dd form parsed elsewhere.
                String selectedDate = String.format("%d-%02d-%02d", dpdate.getYear(), (dpdate.getMonth() + 1), dpdate.getDayOfMonth());
                targetTV.setText(selectedDate);
                dialog.dismiss();

                if (listener != null) {
                    // The listener receives null as its view, so it must not use the argument.
                    listener.onClick(null);
                }
            }
        });
        // Cancel only closes the dialog, leaving targetTV unchanged and the listener uncalled.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        String strDate = targetTV.getText().toString();
        if (!TextUtils.isEmpty(strDate)) {
            Date initDate = StrToDate(strDate, "yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(initDate);
            // Calendar.MONTH also starts at zero, so it needs no adjustment here; passing a null
            // change listener means picker changes are read only when Ok is pressed.
            dpdate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
        }
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns the day before date as yyyy-MM-dd; Calendar.add crosses month and year boundaries,
     * so the first of a month gives the last day of the month before. Empty or unparsable input
     * returns today.
     */
    public static String getLastDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date bDate = format.parse(date);
                Calendar day = new GregorianCalendar();
                day.setTime(bDate);
                day.add(Calendar.DATE, -1);
                return DateFormat.format("yyyy-MM-dd", day).toString();
            } catch (Exception e) {
            }
        }
        return getTodayDate();
    }

    /**
     * Returns the day after date as yyyy-MM-dd; the last day of a month rolls over to the first of
     * the next. Empty or unparsable input returns today.
     */
    public static String getNextDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date bDate = format.parse(date);
                Calendar day = new GregorianCalendar();
                day.setTime(bDate);
                day.add(Calendar.DATE, 1);
                return DateFormat.format("yyyy-MM-dd", day).toString();
            } catch (Exception e) {
            }
        }
        return getTodayDate();
    }

    /**
     * Today in the device's default time zone, in the same yyyy-MM-dd form used for file names and
     * the date text.
     */
    public static String getTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        return date;
    }
}
