/*
 * Shows and edits message-notification preferences. onContentChanged runs when setContentView in
 * onCreate installs the layout. It binds each sound-setting row, and the vibrate and PC-online
 * switches, to the shared settings object MyInfo.mConfig and to the per-type DDNotifyConfig from
 * AppConfig. Every listener callback only changes these objects in memory, and onDestroy writes
 * the notify config into the settings and starts DDSaveSettingTask. The quiet-period label is
 * rebuilt after the quiet-period screen returns and when a get_sys_setting packet arrives.
 */
package jd.dd.waiter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.cdyjy.jimcore.tcp.protocol.BaseMessage;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.http.entities.IeqCDNPlatformResult;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.cdn.DDCDNConfig;
import jd.dd.waiter.ui.notification.DDNotifyConfig;
import jd.dd.waiter.ui.task.impl.DDSaveSettingTask;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.ui.widget.DDSoundSettingView;
import jd.dd.waiter.util.CollectionUtils;
import jd.dd.waiter.util.DateUtils;
import jd.dd.waiter.util.JSONUtils;
import jd.dd.waiter.util.ViewUtils;

/**
 * 推送设置
 */
public class ActivityMessageSetting extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener, DDSoundSettingView.DDSoundSettingListener {
    /**
     * Shown when the stored quiet-period start or end is empty; creatUninterceptTime substitutes
     * each one separately.
     */
    public static final String DEFAULT_TIME_START = "22:00";
    public static final String DEFAULT_TIME_END = "08:00";
    private WiperSwitch mNotifyByVibrate;
    private WiperSwitch mNotifyWhenComputernline;
    private View mWhenComputerOnline;
    /**
     * The same object as MyInfo.mConfig; the vibrate and PC-online switches write straight into
     * it, and onServiceReceivedPacket replaces it with a fresh database copy.
     */
    private TbMySetting mSettings;
    private TextView mUninterceptTv;
    /**
     * Rows found under R.id.div_title in layout order; a row's position decides its notify type
     * through getKeyAtRadioGroupIndex.
     */
    private List<DDSoundSettingView> mSoundDivs;
    /**
     * Per-type enable flags and sound choices shared with AppConfig; the row callbacks edit it and
     * onDestroy serializes it.
     */
    private DDNotifyConfig mNotifyConfig;
    private TextView mTvPlatFormNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
    }

    /**
     * Maps a row position to its notify type key: 0 gives -1, 1 gives 2 and 2 gives 0. Any other
     * position also gives 0, so a fourth row would share the key of the third.
     */
    private int getKeyAtRadioGroupIndex(int index) {
        int key = 0;
        switch (index) {
            case 0:
                key = -1;
                break;
            case 1:
                key = 2;
                break;
            case 2:
                key = 0;
                break;
            default:
                break;
        }
        return key;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Loads the settings from the database only when the shared MyInfo.mConfig is still empty,
        // and reuses it otherwise.
        if (MyInfo.mConfig == null) {
            MyInfo.mConfig = DbHelper.getMySetting();
        }

        mTvPlatFormNotification = (TextView) findViewById(R.id.activity_message_setting_platform);

        // The platform-notification link keeps its layout visibility unless the CDN config exists
        // and has a non-empty url. The url rides in the view's tag for onClick, and an empty brand
        // is formatted in as an empty string.
        final IeqCDNPlatformResult config = DDCDNConfig.instance().getCDNPlatformResult();
        if (config != null) {
            String brand = config.brand;
            if (TextUtils.isEmpty(brand)) {
                brand = "";
            }

            String h5 = config.url;
            if (!TextUtils.isEmpty(h5)) {
                mTvPlatFormNotification.setTag(h5);
                mTvPlatFormNotification.setText(App.stringWithFormat(R.string.platform_notification, brand));
                mTvPlatFormNotification.setOnClickListener(this);
                mTvPlatFormNotification.setVisibility(View.VISIBLE);
            }
        }

        mSettings = MyInfo.mConfig;

        mSoundDivs = ViewUtils.getViewGoupAtId(getWindow().getDecorView(), R.id.div_title);
        int size = CollectionUtils.size(mSoundDivs);
        mNotifyConfig = AppConfig.getInst().getNotifyConfig();
        String[] titles = getResources().getStringArray(R.array.preference_notify);
        // Loops over the rows found, not over the titles, so extra rows get an empty title and
        // extra titles are ignored. Each row starts from the switch state and sound button stored
        // for its type; for example, row 1 reads type 2's enable flag and sound value.
        for (int i = 0; i < size; i++) {
            String title = "";
            if (i < titles.length) {
                title = titles[i];
            }
            int type = getKeyAtRadioGroupIndex(i);
            DDSoundSettingView child = mSoundDivs.get(i);
            child.setType(type).setTitle(title).setDDSoundSetiingViewListener(this);
            child.setDefaultWiperSwitch(mNotifyConfig.isEnableAtKey(type));
            child.setDefaultRadioGroupCheckID(getSouncCheckIDFromType(mNotifyConfig.getSoundValAtKey(type)));
        }

        mNotifyByVibrate = (WiperSwitch) findViewById(R.id.notifyByVibrate);
        // Both switches start from fields of the shared settings. Their listeners are attached
        // only after these setChecked calls, so the initial state does not reach onChanged.
        mNotifyByVibrate.setChecked(mSettings.msg_notify_vibrate);
        mNotifyWhenComputernline = (WiperSwitch) findViewById(R.id.notifyWhenComputeronline);
        mNotifyWhenComputernline.setChecked(mSettings.msg_notify_pc_online);
        mNotifyByVibrate.setOnChangedListener(this);
        mNotifyWhenComputernline.setOnChangedListener(this);
        mWhenComputerOnline = findViewById(R.id.activity_message_setting_keep_tip);
        // The tip below the PC-online switch is shown only in the seller build.
        if (SellerConstant.IS_SELLER_VERSION) {
            mWhenComputerOnline.setVisibility(View.VISIBLE);
        } else {
            mWhenComputerOnline.setVisibility(View.GONE);
        }

        findViewById(R.id.activity_message_setting_unintercept).setOnClickListener(this);
        mUninterceptTv = (TextView) findViewById(R.id.uninterceot_tv);
        // Shows the quiet-period range; onActivityResult and onServiceReceivedPacket refresh it
        // again.
        mUninterceptTv.setText(creatUninterceptTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_message_setting_platform:
                // The tag holds the CDN url set in onContentChanged, and the link text doubles as
                // the web page title.
                Object tag = v.getTag();
                if (tag instanceof String) {
                    String h5 = (String) tag;
                    UIHelper.openWebViewActivity(this, mTvPlatFormNotification.getText().toString(), h5);
                }
                break;
            case R.id.activity_message_setting_unintercept:
                UIHelper.openUninterceptSettingActivity(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Switch changes only edit the in-memory settings, so they are saved when the screen is
        // destroyed, not on each toggle. The per-type switches and sounds go into reserve1, where
        // AppConfig.loadMySetting reads them.
        mSettings.reserve1 = JSONUtils.getJsonString(mNotifyConfig);
        new DDSaveSettingTask().execute();
    }


    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        switch (wiperSwitch.getId()) {
            case R.id.notifyByVibrate:
                mSettings.msg_notify_vibrate = checkState;
                // Turning vibration on gives one vibration at once as a sample; turning it off
                // only clears the flag.
                if (checkState) {
                    NotifyUtils.getInst().vibrate();
                }
                break;
            case R.id.notifyWhenComputeronline:
                mSettings.msg_notify_pc_online = checkState;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the quiet-period label from the stored start and end times, each falling back to its
     * own default when empty. With both unset, 22:00 and 08:00 go into label_time_period_tomorrow
     * when DateUtils.compareHourMinutes returns true for that pair, and otherwise into
     * label_time_period.
     */
    private String creatUninterceptTime() {
        String startTime ;
        if (TextUtils.isEmpty(mSettings.uninterceptStartTime)) {
            startTime = DEFAULT_TIME_START;
        } else {
            startTime = mSettings.uninterceptStartTime;
        }
        String endTime ;
        if (TextUtils.isEmpty(mSettings.uninterceptEndTime)) {
            endTime = DEFAULT_TIME_END;
        } else {
            endTime = mSettings.uninterceptEndTime;
        }
        String uninterceptTimeString;
        if (DateUtils.compareHourMinutes(startTime, endTime)) {
            uninterceptTimeString = getString(R.string.label_time_period_tomorrow, startTime, endTime);
        } else {
            uninterceptTimeString = getString(R.string.label_time_period, startTime, endTime);
        }
        return uninterceptTimeString;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code is taken as the result of the quiet-period screen opened from
        // onClick; the label is rebuilt from the updated settings.
        if (requestCode == UIHelper.ACTIVITY_RESULT_REQUEST_CODE_UNINTERCEPT_TIME_SETTING) {
            mUninterceptTv.setText(creatUninterceptTime());
        }
    }

    @Override
    public void onServiceReceivedPacket(BaseMessage packet) {
        super.onServiceReceivedPacket(packet);
        // The settings are reread from the database and the label is redrawn. The two switches
        // keep the state they show, while later toggles write into the new settings object.
        if (packet != null && "get_sys_setting".equals(packet.type)) {
            MyInfo.mConfig = DbHelper.getMySetting();
            mSettings = MyInfo.mConfig;
            mUninterceptTv.setText(creatUninterceptTime());
        }
    }

    @Override
    public void onWiperSwitchChanged(int type, WiperSwitch button, boolean isChecked) {
        // Row switch and radio changes only touch the in-memory notify config; nothing is saved
        // until onDestroy.
        mNotifyConfig.setEnableAtKey(type, isChecked);
    }

    @Override
    public void onRadioGroupChanged(int type, RadioGroup rg, int checkedID) {
        // Turns the checked radio id into a sound type with getSoundTypeFromCheckID, so an unknown
        // id is stored as 1.
        int soundType = getSoundTypeFromCheckID(checkedID);
        mNotifyConfig.setSoundTypeAtKey(type, soundType);
    }

    /**
     * Maps a sound type to a radio id: 1, 2 and 3 select their own buttons, and any other value,
     * such as 0, checks dongdongRingtone.
     */
    private int getSouncCheckIDFromType(int soundType) {
        int checkedID;
        switch (soundType) {
            case 1:
                checkedID = R.id.dongdongRingtone;
                break;
            case 2:
                checkedID = R.id.dongdongNotice;
                break;
            case 3:
                checkedID = R.id.defaultSystemRingtone;
                break;
            default:
                checkedID = R.id.dongdongRingtone;
                break;
        }
        return checkedID;
    }

    /**
     * Inverse of getSouncCheckIDFromType; an unmatched id falls back to 1, so the two mappings
     * agree for types 1 to 3 only.
     */
    private int getSoundTypeFromCheckID(int checkedID) {
        int soundType;
        switch (checkedID) {
            case R.id.dongdongRingtone:
                soundType = 1;
                break;
            case R.id.dongdongNotice:
                soundType = 2;
                break;
            case R.id.defaultSystemRingtone:
                soundType = 3;
                break;
            default:
                soundType = 1;
                break;
        }
        return soundType;
    }

}
