/*
 * Shows and edits a do-not-disturb time window kept in the shared MyInfo.mConfig settings object,
 * filling it from DbHelper if it is still null. onContentChanged binds the on/off switch and the
 * start and end rows, fills in defaults of 22:00 and 08:00, and renders the times through
 * updateTime. The time pickers and the switch change the settings object in memory, and each
 * picker redraws the rows through updateTime. On back, the window is sent to the server as a
 * set_sys_setting packet when start and end differ and the network is up. onDestroy then writes
 * the settings to the database. A get_sys_setting packet that arrives while the screen is open
 * reloads the settings from the database and redraws the screen.
 */
package jd.dd.waiter.ui;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.cdyjy.jimcore.tcp.protocol.MessageFactory;
import jd.cdyjy.jimcore.tcp.protocol.up.set_sys_setting;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.NetUtils;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息免打扰设置
 *
 */
public class ActivityUninterceptSetting extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener {

    private WiperSwitch mUninterceptWs;
    private View mStartTimeLl;
    private TextView mStartTimeTv;
    private View mEndTimeLl;
    private TextView mEndTimeTv;
    private TimePickerDialog mTimePickerDialog;
    /**
     * The same object as MyInfo.mConfig, so every edit here changes the global config directly
     * rather than a copy.
     */
    private TbMySetting mSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unintercept_setting);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initNavigationBar();
        setSwipeToFinishEnable(false);
        // The shared config may not be loaded yet; loading it here keeps mSettings non-null for
        // every later handler.
        if (MyInfo.mConfig == null) {
            MyInfo.mConfig = DbHelper.getMySetting();
        }
        // The start and end rows are enabled only while the switch is on, so the times cannot be
        // picked while do-not-disturb is off.
        mSettings = MyInfo.mConfig;
        mUninterceptWs = (WiperSwitch) findViewById(R.id.unintercept_ws);
        mUninterceptWs.setChecked(mSettings.uninterceptTimeEnable);
        mUninterceptWs.setOnChangedListener(this);
        mStartTimeLl = findViewById(R.id.start_time_ll);
        mStartTimeLl.setOnClickListener(this);
        mStartTimeLl.setEnabled(mSettings.uninterceptTimeEnable);
        mEndTimeLl = findViewById(R.id.end_time_ll);
        mEndTimeLl.setOnClickListener(this);
        mEndTimeLl.setEnabled(mSettings.uninterceptTimeEnable);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_tv);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
        // The defaults are written into the settings themselves, so onDestroy persists them even
        // if the user never opens a picker.
        if (TextUtils.isEmpty(mSettings.uninterceptStartTime)) {
            mSettings.uninterceptStartTime = "22:00";
        }
        if (TextUtils.isEmpty(mSettings.uninterceptEndTime)) {
            mSettings.uninterceptEndTime = "08:00";
        }
        updateTime();
    }

    private void initNavigationBar() {
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(navigationBar.getDisplayOptions() & ~1); // 不显示上一页箭头
        navigationBar.setTitle("\u6d88\u606f\u8bbe\u7f6e");
        // The custom back item has id R.id.back, which onNavigationItemClick routes to
        // onBackPressed, so it runs the same sync-or-disable logic as the hardware back key.
        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Compares the displayed strings, not the stored fields. The end text can hold a
        // label_time_tomorrow-formatted value, which then differs from a raw start text.
        String startTime = mStartTimeTv.getText().toString();
        String endTime = mEndTimeTv.getText().toString();
        // An empty window (start equals end) turns the feature off and sends nothing. The warning
        // appears only if the switch was on, and the flag is still saved by onDestroy.
        if (startTime.equals(endTime)) {
            mSettings.uninterceptTimeEnable = false;
            if (mUninterceptWs.isChecked()) {
                showMsg("\u6ca1\u6709\u8bbe\u7f6e\u6d88\u606f\u514d\u6253\u6270\u65f6\u95f4\uff01");
            }
            finish();
        } else {
            // The screen closes whether or not the packet is sent; without a network the change
            // stays local in the database.
            if(NetUtils.isNetworkAvailable(this)) {
              sendSysMessage();
            } else
            {
                showMsg("\u7f51\u7edc\u65ad\u5f00\uff0c\u76f8\u5173\u8bbe\u7f6e\u6ca1\u6709\u540c\u6b65\u5230\u670d\u52a1\u7aef\uff01");

            }
            finish();
        }
    }

    /**
     * Builds a payload such as {"dndTime":{"enable":true,"start":"22:00","end":"08:00"}} and sends
     * it as the string value of the single setting named msg_setting, with the current aid and
     * uid.
     */
    private void sendSysMessage() {
        try {
            JSONObject settingJson = new JSONObject();
            JSONObject dndTimeJson = new JSONObject();
            dndTimeJson.put("enable", mSettings.uninterceptTimeEnable);
            dndTimeJson.put("start", mSettings.uninterceptStartTime);
            dndTimeJson.put("end", mSettings.uninterceptEndTime);
            settingJson.put("dndTime", dndTimeJson);
            set_sys_setting.Value msgSettingValue = new set_sys_setting.Value();
            msgSettingValue.name = "msg_setting";
            msgSettingValue.val = settingJson.toString();

            ArrayList<set_sys_setting.Value> valueList = new ArrayList<>();
            valueList.add(msgSettingValue);
            BaseMessage message = MessageFactory.createSetSysSettingMessage(AppConfig.getInst().getAid(), AppConfig.getInst().getUid(), valueList);
            ServiceManager.getInstance().sendPacket(message);
        } catch (JSONException ex) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_ll:
                // Parses the start text shown on screen as HH:MM. For example, "07:30" gives hour
                // 7 and minute 30. This depends on the two-digit hour written by the picker
                // listeners and the defaults.
                String startTime = mStartTimeTv.getText().toString();
                mTimePickerDialog = new TimePickerDialog(this, new OnStartTimeSetLisener(), Integer.valueOf(startTime.substring(0, 2)), Integer.valueOf(startTime.substring(3)), true);
                mTimePickerDialog.setTitle("\u5f00\u59cb\u65f6\u95f4");
                // Not cancelable, so the dialog closes only through its own buttons.
                mTimePickerDialog.setCancelable(false);
                mTimePickerDialog.show();
                break;
            case R.id.end_time_ll:
                if (mSettings != null) {
                    // The end time is read from mSettings rather than from the TextView, because
                    // the displayed end may be wrapped in the label_time_tomorrow format. If
                    // parsing fails, the picker opens at 08:00.
                    String endTime = mSettings.uninterceptEndTime;
                    if (TextUtils.isEmpty(endTime)) {
                        endTime = "08:00";
                    }
                    int hour = 8;
                    int minutes = 0;
                    try {
                        hour = Integer.valueOf(endTime.substring(0, 2));
                        minutes = Integer.valueOf(endTime.substring(3));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    mTimePickerDialog = new TimePickerDialog(this, new OnEndTimeSetListener(), hour, minutes, true);
                    mTimePickerDialog.setTitle("\u7ed3\u675f\u65f6\u95f4");
                    mTimePickerDialog.setCancelable(false);
                    mTimePickerDialog.show();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is the only place the settings are written to the database, so edits survive even
        // when the server sync was skipped.
        DbHelper.saveMySetting(mSettings);
    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean isChecked) {
        switch (wiperSwitch.getId()) {
            case R.id.unintercept_ws:
                // Only updates memory and the row states; the server sees the change only when
                // back is pressed.
                mSettings.uninterceptTimeEnable = isChecked;
                mStartTimeLl.setEnabled(mSettings.uninterceptTimeEnable);
                mEndTimeLl.setEnabled(mSettings.uninterceptTimeEnable);
                break;
        }
    }

    /**
     * The fallbacks here only affect what is displayed. When DateUtils.compareHourMinutes(start,
     * end) returns true, the end is shown through label_time_tomorrow; otherwise it is shown as
     * stored.
     */
    private void updateTime() {
        if (mSettings != null) {
            String timeEnd = mSettings.uninterceptEndTime;
            if (TextUtils.isEmpty(timeEnd)) {
                timeEnd = "08:00";
            }
            String leftTime = mSettings.uninterceptStartTime;
            if (TextUtils.isEmpty(leftTime)) {
                leftTime = "22:00";
            }
            if (DateUtils.compareHourMinutes(leftTime, timeEnd)) {
                mEndTimeTv.setText(App.stringWithFormat(R.string.label_time_tomorrow, timeEnd));
            } else {
                mEndTimeTv.setText(timeEnd);
            }
            mStartTimeTv.setText(leftTime);
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);

        if (packet == null) return;

        String type = packet.type;
        if ("get_sys_setting".equals(type)) {
            // Replaces the shared config with a fresh database copy, so any unsaved in-memory
            // edits on this screen are dropped.
            MyInfo.mConfig = DbHelper.getMySetting();
            mSettings = MyInfo.mConfig;
            mUninterceptWs.setChecked(mSettings.uninterceptTimeEnable);
            mStartTimeLl.setEnabled(mSettings.uninterceptTimeEnable);
            mEndTimeLl.setEnabled(mSettings.uninterceptTimeEnable);
            updateTime();
        }
    }

    private class OnStartTimeSetLisener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            String hour = String.valueOf(hourOfDay);
            if (hourOfDay < 10) {
                hour = new StringBuffer("0").append(hourOfDay).toString();
            }
            String mim = String.valueOf(minute);
            if (minute < 10) {
                mim = new StringBuffer("0").append(minute).toString();
            }
            String startTime = new StringBuffer(hour).append(":").append(mim).toString();
            mSettings.uninterceptStartTime = startTime;
            updateTime();
        }

    }

    private class OnEndTimeSetListener implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            String hour = String.valueOf(hourOfDay);
            if (hourOfDay < 10) {
                hour = new StringBuffer("0").append(hourOfDay).toString();
            }
            String mim = String.valueOf(minute);
            if (minute < 10) {
                mim = new StringBuffer("0").append(minute).toString();
            }
            String timeEnd = new StringBuffer(hour).append(":").append(mim).toString();
            mSettings.uninterceptEndTime = timeEnd;
            updateTime();
        }

    }
}
