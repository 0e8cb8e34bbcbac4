/*
 * A debug screen that lists one day's recorded HTTP entries and sums their counts and sizes. The
 * day is the yyyy-MM-dd text in selected_date. The arrows and a date picker change that text and
 * then call compute. compute clears the list and the summary, shows a blocking progress dialog and
 * starts a ComputeTask thread. The task reads that day's file through ProtocolRecorder, groups the
 * parsed entries by their "type" field, posts every row and summary line back to the UI thread,
 * and finally dismisses the dialog. Tapping a row opens ActivityDebugMonitorHTTPDetail with that
 * entry's JSON text.
 */
package jd.dd.seller.monitor;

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

import jd.dd.seller.R;
import jd.dd.seller.json.JSONObjectProxy;
import jd.dd.seller.ui.adapter.VHAdapter;
import jd.dd.seller.ui.base.BaseActivity;

public class ActivityDebugMonitorHTTP extends BaseActivity {
    /**
     * Scrollable summary text; ComputeTask appends one total line to it, then one line per type.
     */
    TextView count_detail;
    /**
     * Holds the current day as yyyy-MM-dd text and is the only place ComputeTask reads the date
     * from, so every date change sets this text before compute runs.
     */
    TextView selected_date;
    ListView mListView;

    HttpProtocolListAdapter mAdapter;

    /**
     * Shown by compute and dismissed on the UI thread at the end of ComputeTask.run.
     */
    ProgressDialog dialog;
    /**
     * Entries grouped by their "type" value; ComputeTask clears and rebuilds it on its worker
     * thread for each day that is read.
     */
    HashMap<String, ArrayList<JSONObjectProxy>> mapDownKeyArray = new HashMap<String, ArrayList<JSONObjectProxy>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.activity_debug_monitor_http, null);
        setContentView(view);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow buttons move the date one day back or forward and recompute
                // immediately.
                if (v.getId() == R.id.last_date) {
                    String currentText = selected_date.getText().toString();
                    selected_date.setText(getLastDate(currentText));
                    compute();
                } else if (v.getId() == R.id.next_date) {
                    String currentText = selected_date.getText().toString();
                    selected_date.setText(getNextDate(currentText));
                    compute();
                } else if (v.getId() == R.id.selected_date) {
                    // Captured before the picker opens, so the callback can skip recomputing when
                    // OK is pressed without moving to another day.
                    final String currentText = selected_date.getText().toString();
                    selectDate(ActivityDebugMonitorHTTP.this, selected_date, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newText = selected_date.getText().toString();
                            if (!currentText.equals(newText)) {
                                compute();
                            }
                        }
                    });
                }
            }
        };

        count_detail = (TextView) findViewById(R.id.count_detail);
        count_detail.setMovementMethod(new ScrollingMovementMethod());
        selected_date = (TextView) findViewById(R.id.selected_date);
        selected_date.setOnClickListener(onClickListener);
        findViewById(R.id.last_date).setOnClickListener(onClickListener);
        findViewById(R.id.next_date).setOnClickListener(onClickListener);
        // Start on today's date so the first compute below reads today's file.
        selected_date.setText(getTodayDate());

        mListView = (ListView) findViewById(R.id.vListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Rows are the JSONObjectProxy objects added by ComputeTask; only their JSON text
                // is passed on, and the detail screen rebuilds the object from that string.
                JSONObjectProxy message = (JSONObjectProxy) l.getItemAtPosition(position);
                Intent intent = new Intent(ActivityDebugMonitorHTTP.this, ActivityDebugMonitorHTTPDetail.class);
                intent.putExtra("detail", message.toString());
                ActivityDebugMonitorHTTP.this.startActivity(intent);
            }
        });

        mAdapter = new HttpProtocolListAdapter(this);
        mListView.setAdapter(mAdapter);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait while computing...");
        dialog.setIndeterminate(true);
        // Not cancelable, so the screen stays blocked until ComputeTask dismisses it.
        dialog.setCancelable(false);

        compute();
    }


    /**
     * The home (up) item closes the screen; every item is still passed on to the superclass.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * 计算按日期存储的协议
     */
    private void compute() {
        // Clearing first matters because ComputeTask only adds rows and appends text, so a
        // previous day's results would otherwise stay mixed in.
        mAdapter.removeAll();
        count_detail.setText(null);

        dialog.show();
        ComputeTask task = new ComputeTask(this);
        Thread taskhread = new Thread(task);
        // A daemon thread does not keep the VM from exiting.
        taskhread.setDaemon(true);
        taskhread.start();
    }

    /**
     * 格式化文件大小显示
     */
    public String formatSizeShow(long size) {
        // Chooses the unit by dividing by 1024. Under 1024 it prints raw bytes, under 1024*1024
        // kilobytes, and otherwise megabytes, with at most two decimals. For example, 1536 gives
        // "1.5 K" and 3145728 gives "3 M".
        String ret;
        double dB = size / 1024.0;
        if (dB < 1) {
            ret = String.valueOf(size) + " B";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            double dM = dB / 1024.0;
            if (dM < 1) {
                ret = df.format(dB) + " K";
            } else {
                ret = df.format(dM) + " M";
            }
        }
        return ret;
    }

    /**
     * Parses str with the given format; falls back to the current time if str is empty or unparsable.
     */
    public Date StrToDate(String str, String time_format) {
        Date date;
        if (TextUtils.isEmpty(str)) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            date = cal.getTime();
        } else {
            // A new formatter is made on each call; with default lenient parsing, out-of-range
            // fields roll over, so only text that does not match the pattern reaches the catch.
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
     * Shows a DatePicker dialog preset from targetTV's text. OK writes the picked day back into
     * targetTV and then calls listener with a null view, so the listener must not use its
     * argument. Cancel leaves the text alone and does not call the listener.
     */
    public void selectDate(Context context, final TextView targetTV, final View.OnClickListener listener) {
        assert (targetTV != null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.tq_dialog_date_select, null);
        final DatePicker dpdate = (DatePicker) view.findViewById(R.id.dpdate);
        builder.setView(view);
        builder.setTitle("日期选择");

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months are zero-based, hence the +1, so index 0 becomes "01"; %02d
                // padding keeps the text in the yyyy-MM-dd form that StrToDate, getLastDate and
                // getNextDate parse.
                String selectedDate = String.format("%d-%02d-%02d", dpdate.getYear(), dpdate.getMonth() + 1, dpdate.getDayOfMonth());
                targetTV.setText(selectedDate);
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // With empty text the picker keeps its own default day. Otherwise the text is parsed,
        // falling back to now, and passed back in with Calendar's zero-based month, which
        // DatePicker.init also expects.
        String strDate = targetTV.getText().toString();
        if (!TextUtils.isEmpty(strDate)) {
            Date initDate = StrToDate(strDate, "yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(initDate);
            dpdate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), null);
        }

        Dialog dialog = builder.create();
        dialog.show();
    }

    //prior date
    public static String getLastDate(String date) {
        // Empty or unparsable input ends at the fallback below, so the back arrow always yields a
        // valid date. Calendar.add rolls across boundaries, so the first of a month becomes the
        // last day of the month before.
        if (!TextUtils.isEmpty(date)) {
            try {
                // Parse input date string, subtract one day, and format output date string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date bDate = format.parse(date);
                Calendar d1 = new GregorianCalendar();
                d1.setTime(bDate);
                d1.add(Calendar.DATE, -1);
                String prevDate = DateFormat.format("yyyy-MM-dd", d1).toString();
                return prevDate;
            } catch (Exception e) {
            }
        }

        // Default: return today
        return getTodayDate();
    }

    //next date
    public static String getNextDate(String date) {
        // Mirrors getLastDate with +1 day; adding past a month's last day rolls into the next
        // month or year.
        if (!TextUtils.isEmpty(date)) {
            try {
                // Parse input date string, add one day, and format output date string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date bDate = format.parse(date);
                Calendar d1 = new GregorianCalendar();
                d1.setTime(bDate);
                d1.add(Calendar.DATE, 1);
                String nextDate = DateFormat.format("yyyy-MM-dd", d1).toString();
                return nextDate;
            } catch (Exception e) {
            }
        }

        // Default: return today
        return getTodayDate();
    }

    //Current date
    public static String getTodayDate() {
        // Formats in the device's default time zone, so "today" is the local calendar day;
        // ProtocolRecorder names its files with the same pattern.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = format1.format(new Date(System.currentTimeMillis()));
        return todayDate;
    }

    /**
     * Row adapter whose items are the JSONObjectProxy entries added by ComputeTask; each row shows
     * the entry's type and the byte size of its "http" text.
     */
    public class HttpProtocolListAdapter extends VHAdapter {
        public HttpProtocolListAdapter(Activity c) {
            super(c);
        }

        @Override
        protected View createItemView(int position, ViewGroup viewGroup) {
            View v = mInflater.inflate(R.layout.item_debug_monitor_http, null);
            return v;
        }

        @Override
        protected VH createViewHolder(int position) {
            VH vh = new VHMore();
            return vh;
        }

        private class VHMore extends VH {
            TextView tvType;
            TextView tvFlow;

            /**
             * Looks up the two TextViews once per row view; fillViewItem then only sets their
             * text.
             */
            @Override
            public void setupViewItem(View v, int position) {
                tvType = (TextView) v.findViewById(R.id.type);
                tvFlow = (TextView) v.findViewById(R.id.flow);
            }

            @Override
            public void fillViewItem(Object obj, int position) {
                JSONObjectProxy objectProxy = (JSONObjectProxy) obj;
                String type = objectProxy.getStringOrNull("type");
                String http = objectProxy.getStringOrNull("http");

                tvType.setText(type);
                // The size counts bytes of the text in the platform default charset, not
                // characters; an entry without "http" leaves this view's text untouched.
                if (http != null)
                    tvFlow.setText(formatSizeShow(http.getBytes().length));
            }
        }
    }

    /**
     * Runs off the UI thread. The date text is read directly at the start, and every change to
     * views or the adapter is posted through activity.runOnUiThread.
     */
    private class ComputeTask implements Runnable {
        Activity activity;

        public ComputeTask(Activity context) {
            activity = context;
        }

        /**
         * Posts one summary line to count_detail on the UI thread; posts run in call order, so the
         * total line comes before the per-type lines.
         */
        private void appendProtocol(final String protocol) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    count_detail.append(protocol);
                    count_detail.append("\n");
                }
            });
        }

        @Override
        public void run() {
            // The date text picks the file, e.g. "http_protocol_" followed by the yyyy-MM-dd text.
            String datetime = selected_date.getText().toString();
            String fileName = ProtocolRecorder.formatHttpFileName(datetime);

            ArrayList<String> dataList = ProtocolRecorder.read(activity, fileName);
            // A null list means the file could not be opened or read, for example when nothing was
            // recorded that day; then nothing is listed and only the dialog is dismissed.
            if (dataList != null) {
                mapDownKeyArray.clear();

                // count includes lines without a "type", but those lines are not listed or
                // grouped, and only typed entries add to countFlow.
                final int count = dataList.size();
                long countFlow = 0;
                for (String data : dataList) {
                    final JSONObjectProxy objectProxy = new JSONObjectProxy(data);
                    String type = objectProxy.getStringOrNull("type");
                    if (type != null) {
                        String http = objectProxy.getStringOrNull("http");
                        if (http != null) {
                            countFlow += http.getBytes().length;
                        }

                        // Creates the list the first time a type is seen; putting an existing list
                        // again keeps the same mapping.
                        ArrayList<JSONObjectProxy> valueArrayList = mapDownKeyArray.get(type);
                        if (valueArrayList == null) {
                            valueArrayList = new ArrayList<JSONObjectProxy>();
                        }
                        valueArrayList.add(objectProxy);
                        mapDownKeyArray.put(type, valueArrayList);

                        // objectProxy is a new final local on each pass, so each posted Runnable
                        // adds its own entry and rows appear in file order.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.add(objectProxy);
                            }
                        });
                    }
                }

                // Total line with the line count and the formatted byte sum; e.g. three entries
                // totalling 2048 bytes show a count of 3 and "2 K".
                String appendText = String.format("协议总条数:%d * 总大小：%s", count, formatSizeShow(countFlow));
                appendProtocol(appendText);

                // HashMap iteration order is unspecified, so the per-type lines come in no fixed
                // order.
                if (!mapDownKeyArray.isEmpty()) {
                    Iterator<Map.Entry<String, ArrayList<JSONObjectProxy>>> it = mapDownKeyArray.entrySet().iterator();
                    while (it.hasNext()) {
                        // countFlow is reset for each type, so each line shows that type's entry
                        // count and the summed byte size of its "http" texts.
                        countFlow = 0;
                        Map.Entry<String, ArrayList<JSONObjectProxy>> entry = it.next();
                        ArrayList<JSONObjectProxy> entryValues = entry.getValue();
                        for (JSONObjectProxy objectProxy : entryValues) {
                            String http = objectProxy.getStringOrNull("http");
                            if (http != null) {
                                countFlow += http.getBytes().length;
                            }
                        }

                        appendText = String.format("协议:%s * 数量:%d * 大小:%s", entry.getKey(), entryValues.size(), formatSizeShow(countFlow));
                        appendProtocol(appendText);
                    }
                }
            }

            // Reached on both the read path and the null-list path, so the progress dialog is
            // dismissed in either case.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }
}
