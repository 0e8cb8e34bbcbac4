/*
 * Shows one day's traffic statistics for recorded protocol packets. The "yyyy-MM-dd" text in
 * selected_date picks which down and up record files ProtocolRecorder reads. A background
 * ComputeTask groups each file's lines by their parsed type field, appends per-type counts and
 * sizes to count_detail, then posts the totals. Every run starts in compute(), which clears the
 * detail text and shows a blocking progress dialog that only the task's last UI-thread post
 * dismisses. The previous/next buttons and a changed picker date trigger a run, while the other
 * two buttons open the HTTP monitor or copy the database file.
 */
package jd.dd.waiter.monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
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
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.BaseGson;

public class ActivityDebugMonitor extends BaseActivity {
	ProgressDialog dialog;
	TextView selected_date;
	TextView count_flow;
	TextView count_packet;
	TextView count_up_flow;
	TextView count_down_flow;
	TextView count_up_packet;
	TextView count_down_packet;
	TextView count_detail;
	
	/**
	 * Lines of the down file grouped by type; the map is reused across runs and cleared only when
	 * that file reads as non-null.
	 */
	HashMap<String, ArrayList<String>> mapDownKeyArray = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> mapUpKeyArray = new HashMap<String, ArrayList<String>>(); 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_debug_monitor, null);
		setContentView(view);
		
		// One listener serves every button: branches that return skip the recompute, while the
		// previous/next branches fall through to compute() at the end.
		android.view.View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( v.getId() == R.id.last_date) {
					String currentText = selected_date.getText().toString();
					selected_date.setText(getLastDate(currentText));
					
				}else if(v.getId() == R.id.next_date) {
					String currentText = selected_date.getText().toString();
					selected_date.setText(getNextDate(currentText));
				}else if(v.getId() == R.id.selected_date) {
					final String currentText = selected_date.getText().toString();
					selectDate(ActivityDebugMonitor.this, selected_date, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// currentText was captured before the picker opened, so statistics are
							// recomputed only when OK actually changed the date.
							if(!currentText.equals(selected_date.getText().toString())) {
								compute();
							}
						}
					});
					return;
				}else if(v.getId() == R.id.go_http) {
					Intent it  = new Intent(ActivityDebugMonitor.this, ActivityDebugMonitorHTTP.class);
					startActivity(it);
					return;
				}else if(v.getId() == R.id.go_get_dbfile) {
					ProtocolRecorder.copyDBFile(ActivityDebugMonitor.this);
					return;
				}
				
				compute();
			}
		};
		selected_date = (TextView) findViewById(R.id.selected_date);
		selected_date.setOnClickListener(onClickListener);
		
		count_flow = (TextView) findViewById(R.id.count_flow);
		count_packet = (TextView) findViewById(R.id.count_packet);
		count_up_flow = (TextView) findViewById(R.id.count_up_flow);
		count_down_flow = (TextView) findViewById(R.id.count_down_flow);
		count_up_packet = (TextView) findViewById(R.id.count_up_packet);
		count_down_packet = (TextView) findViewById(R.id.count_down_packet);
		
		count_detail = (TextView) findViewById(R.id.count_detail);
		count_detail.setMovementMethod(new ScrollingMovementMethod());
		
		findViewById(R.id.last_date).setOnClickListener(onClickListener);
		findViewById(R.id.next_date).setOnClickListener(onClickListener);
		findViewById(R.id.go_http).setOnClickListener(onClickListener);
		findViewById(R.id.go_get_dbfile).setOnClickListener(onClickListener);
		selected_date.setText(getTodayDate());
		
		dialog = new ProgressDialog(this);
		dialog.setMessage("Please wait while computing...");
		dialog.setIndeterminate(true);
		// Not cancelable, so the dialog stays until ComputeTask's final UI-thread post dismisses
		// it.
		dialog.setCancelable(false);
		compute();
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			
		}
		// Home finishes the activity, and every item is still passed on to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}

	private void compute(){
		// The detail text is cleared before the task starts so appended per-type lines from a
		// previous date do not mix with the new ones.
		count_detail.setText(null);
		dialog.show();
		ComputeTask task = new ComputeTask(this);
		Thread taskhread = new Thread(task);
		// As a daemon, the worker thread does not keep the process alive if it is still running
		// when everything else ends.
		taskhread.setDaemon(true);
		taskhread.start();
	}
	
	/**
	 * Runs off the UI thread, reading and grouping both files, and touches views only through
	 * runOnUiThread. The counters are fields so the final UI post can read them after run() has
	 * summed them.
	 */
	private class ComputeTask implements Runnable {
		public final int DIRECTION_UP = 1;
		public final int DIRECTION_DOWN = 2;
		Activity activity;
		long downFlowCount=0;
		int downPacketCount=0;
		long upFlowCount=0;
		int upPacketCount=0;
		
		public ComputeTask(Activity context) {
			activity = context;
		}
		
		/**
		 * Posts one HTML-coloured line to count_detail: up lines use red and down lines use blue.
		 * Only the two DIRECTION constants are passed in, so displayed is always set.
		 */
		private void appendProtocol(final int direction, final String protocol) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String displayed = null;
					if( direction == DIRECTION_UP) { //上行
						displayed = String.format("<font color='red'>%s</font>", protocol);
					}else if(direction == DIRECTION_DOWN) {	 //下行
						displayed = String.format("<font color= 'blue'>%s</font>",protocol);
					}
					count_detail.append(Html.fromHtml(displayed));
					count_detail.append("\n");
				}
			});
		}
		public void run() {
			// The counters are reset at the start of each run, because the same fields are summed
			// anew for every run.
			downFlowCount=0;
			downPacketCount=0;
			upFlowCount=0;
			upPacketCount=0;
			
			// The same date string names both files, so the down and up statistics always cover
			// the same day.
			String datetime = selected_date.getText().toString();
			String fileName = ProtocolRecorder.formatDownFileName(datetime);
			
			//下行统计信息
			ArrayList<String> stringList = ProtocolRecorder.read(activity,fileName);
			if( stringList != null) {
				mapDownKeyArray.clear();
				downPacketCount = stringList.size();
				for(String string:stringList) {
					// Each line counts as its default-charset byte length plus 2 for the line
					// ending, so a 98-byte line adds 100.
					downFlowCount += string.getBytes().length + 2;//packet end use \r\n;
					ProtocolRecorder.IepProtoclRecoder base = BaseGson.instance().gson().fromJson(string, ProtocolRecorder.IepProtoclRecoder.class);
					String key = base.type;
					// Lines whose type is null still count toward the packet and byte totals but
					// are left out of the per-type breakdown.
					if( key != null) {
						ArrayList<String> valueArrayList = mapDownKeyArray.get(key);
						if( valueArrayList == null) {
							valueArrayList = new ArrayList<String>();
						}
						valueArrayList.add(string);
						// Putting the list back matters only for a newly created list; for an
						// existing key it replaces the list with itself.
						mapDownKeyArray.put(key, valueArrayList);
					}
				}
				
				if( !mapDownKeyArray.isEmpty()) {
					Iterator<Map.Entry<String, ArrayList<String>>> iterator = mapDownKeyArray.entrySet().iterator();
					while( iterator.hasNext() ) {
						Map.Entry<String, ArrayList<String>> entryMap = iterator.next();
						ArrayList<String> entryValues = entryMap.getValue();
						// Bytes for one type are re-summed with the same plus-2 rule, so the
						// per-type sizes add up to downFlowCount minus the bytes of lines without
						// a type.
						long count = 0;
						for( String string : entryValues ) {
							count += string.getBytes().length + 2;
						}
						String appendText = String.format("协议:%s * 数量:%d * 大小:%s", entryMap.getKey(), entryValues.size(),formatSizeShow(count));
						appendProtocol(DIRECTION_DOWN,appendText);
					}
				}
			}
			
			//上行统计信息
			fileName = ProtocolRecorder.formatUpFileName(datetime);
			// The up file goes through the same steps as the down file, filling mapUpKeyArray and
			// the up counters.
			stringList = ProtocolRecorder.read(activity,fileName);
			if( stringList != null) {
				mapUpKeyArray.clear();
				upPacketCount = stringList.size();
				for(String string:stringList) {
					upFlowCount += string.getBytes().length + 2;//packet end use \r\n;
					ProtocolRecorder.IepProtoclRecoder base = BaseGson.instance().gson().fromJson(string, ProtocolRecorder.IepProtoclRecoder.class);
					String key = base.type;
					if( key != null) {
						ArrayList<String> valueArrayList = mapUpKeyArray.get(key);
						if( valueArrayList == null) {
							valueArrayList = new ArrayList<String>();
						}
						valueArrayList.add(string);
						mapUpKeyArray.put(key, valueArrayList);
					}
				}
				
				if( !mapUpKeyArray.isEmpty()) {
					Iterator<Map.Entry<String, ArrayList<String>>> iterator = mapUpKeyArray.entrySet().iterator();
					while( iterator.hasNext() ) {
						Map.Entry<String, ArrayList<String>> entryMap = iterator.next();
						ArrayList<String> entryValues = entryMap.getValue();
						long count = 0;
						for( String string : entryValues ) {
							count += string.getBytes().length + 2;
						}
						String appendText = String.format("协议:%s * 数量:%d * 大小:%s", entryMap.getKey(), entryValues.size(),formatSizeShow(count));
						appendProtocol(DIRECTION_UP,appendText);
					}
				}
			}
				
			// Totals are set only after both files are processed. Dismissing the dialog last keeps
			// the screen blocked until every count is shown.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					count_flow.setText(formatSizeShow(downFlowCount + upFlowCount));
					count_up_flow.setText(formatSizeShow(upFlowCount));
					count_down_flow.setText(formatSizeShow(downFlowCount));
					
					//协议包为上下行包算总数
					count_packet.setText(String.valueOf(( downPacketCount + upPacketCount)));
					
					count_up_packet.setText(String.valueOf(upPacketCount));
					count_down_packet.setText(String.valueOf(downPacketCount));
										
					dialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * Below 1024 the size stays in bytes, below 1024*1024 it is shown in K, and otherwise in M,
	 * with up to two decimals. For example, 1023 gives "1023 B", 1536 gives "1.5 K", and 3145728
	 * gives "3 M".
	 */
	public String formatSizeShow(long size) {
		String returnSring = null;
		double dB = size/1024.0;
		if( dB < 1) {
			returnSring = String.valueOf(size) + " B";
		}else {
			DecimalFormat df = new DecimalFormat("#.##");
			double dM = dB/1024.0;
			if( dM < 1) {
				returnSring = df.format(dB) + " K";
			}else {
				returnSring = df.format(dM) + " M";
			}
		}
		return returnSring;
	}
	/**
	 * Parses str with time_format; an empty or unparseable string yields the current time instead
	 * of null, so callers always get a usable Date.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date StrToDate(String str,String time_format) {  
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
	 * Opens a date picker preset to the date in targetTV. OK writes the chosen date back as
	 * "yyyy-MM-dd" and then calls listener with a null view, so the listener must not rely on its
	 * argument. Cancel leaves the text unchanged and does not call listener.
	 */
	public void selectDate(Context context, final TextView targetTV, final View.OnClickListener listener) {
		assert targetTV != null;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View view = View.inflate(context, R.layout.tq_dialog_date_select, null);
		final DatePicker dpdate = (DatePicker) view.findViewById(R.id.dpdate);

		builder.setView(view);
		builder.setTitle("日期选择");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// DatePicker months are zero-based, so 1 is added, and %02d pads the month
						// and day; a picker month of 0 becomes "01".
						String selectedDate = String.format("%d-%02d-%02d",
								dpdate.getYear(), dpdate.getMonth() + 1,dpdate.getDayOfMonth());
						targetTV.setText(selectedDate);
						dialog.dismiss();
						if (listener != null) {
							listener.onClick(null);
						}
					}
				});
		builder.setNegativeButton("Cancel" ,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});

		// When the text is empty the picker keeps its own default date. An unparseable text falls
		// back to today through StrToDate.
		String strDate = targetTV.getText().toString();
		if (!TextUtils.isEmpty(strDate)) {
			Date initDate = StrToDate(strDate, "yyyy-MM-dd");
			Calendar cal = Calendar.getInstance();
			cal.setTime(initDate);
			// Calendar.MONTH is also zero-based, so it goes straight into init; the null listener
			// means date changes are not reported until OK is pressed.
			dpdate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH), null);
		}

		Dialog dialog = builder.create();
		dialog.show();
	}

	// previous day of a "yyyy-MM-dd" date, today if it cannot be parsed
	@SuppressLint("SimpleDateFormat")
	public static String getLastDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date bDate = format.parse(date);
				Calendar day = new GregorianCalendar();
				day.setTime(bDate);
				// Calendar carries the change across month and year boundaries, so the first of a
				// month yields the last day of the previous month.
				day.add(Calendar.DAY_OF_MONTH, -1);
				return DateFormat.format("yyyy-MM-dd", day).toString();
			} catch (Exception e) {
			}
		}
		return getTodayDate();
	}

	// next day of a "yyyy-MM-dd" date, today if it cannot be parsed
	@SuppressLint("SimpleDateFormat")
	public static String getNextDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date bDate = format.parse(date);
				Calendar day = new GregorianCalendar();
				day.setTime(bDate);
				// Adding one day likewise rolls the last day of a month over to the first of the
				// next month.
				day.add(Calendar.DAY_OF_MONTH, 1);
				return DateFormat.format("yyyy-MM-dd", day).toString();
			} catch (Exception e) {
			}
		}
		return getTodayDate();
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTodayDate() {
		// A new formatter is built on each call, so this method keeps no shared formatter state
		// between calls.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}
}
