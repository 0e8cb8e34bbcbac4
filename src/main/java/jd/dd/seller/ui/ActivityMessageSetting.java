/*
 * Edits the current user's message-notification settings: sound, vibration, notice while the
 * computer is online, and the ringtone choice. The TbMySetting held in AppConfig is bound to the
 * controls once the content is set. Each change is written into that shared object at once, and
 * the whole object is saved through DbHelper only when the activity is destroyed. Choosing a
 * ringtone plays it on the notification stream through one reused MediaPlayer.
 */
package jd.dd.seller.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import java.io.IOException;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.WiperSwitch;

public class ActivityMessageSetting extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, WiperSwitch.OnChangedListener {
	private TbMySetting mSettings;

	private RadioGroup mRingtones;
	private WiperSwitch mNotifyBySound;
	private WiperSwitch mNotifyByVibrate;
	private WiperSwitch mNotifyWhenComputernline;

	private MediaPlayer mMediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_setting);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		if (AppConfig.getInst().mMySetting == null) {
			AppConfig.getInst().mMySetting = DbHelper.getMySetting(AppConfig.getInst().mMy.pin);
		}
		mSettings = AppConfig.getInst().mMySetting;

		mNotifyBySound = (WiperSwitch) findViewById(R.id.notifyBySound);
		mNotifyBySound.setChecked(mSettings.msg_notify_sound);
		mNotifyByVibrate = (WiperSwitch) findViewById(R.id.notifyByVibrate);
		mNotifyByVibrate.setChecked(mSettings.msg_notify_vibrate);
		mNotifyWhenComputernline = (WiperSwitch) findViewById(R.id.notifyWhenComputeronline);
		mNotifyWhenComputernline.setChecked(mSettings.msg_notify_pc_online);
		mNotifyBySound.setOnChangedListener(this);
		mNotifyByVibrate.setOnChangedListener(this);
		mNotifyWhenComputernline.setOnChangedListener(this);

		mRingtones = (RadioGroup) findViewById(R.id.ringtones);
		// The radio button is checked before the listener is attached, so the initial selection
		// plays no sound.
		mRingtones.check(mSettings.isDefaultRingtone ? R.id.defaultSystemRingtone : R.id.dongdongRingtone);
		mRingtones.setOnCheckedChangeListener(this);

		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		mSettings.isDefaultRingtone = checkedId == R.id.defaultSystemRingtone;
		try {
			// reset returns the player to idle, so a new data source can be set on every
			// selection.
			mMediaPlayer.reset();
			Uri ringtonePath;
			if (mSettings.isDefaultRingtone) {
				// The system default notification sound can be null; nothing plays then, but the
				// choice is still recorded.
				ringtonePath = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
			} else {
				// bundled message ringtone resource
				ringtonePath = Uri.parse("android.resource://" + getPackageName() + "/2131034112");
			}
			if (ringtonePath != null) {
				mMediaPlayer.setDataSource(this, ringtonePath);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e2) {
			e2.printStackTrace();
		} catch (IllegalStateException e3) {
			e3.printStackTrace();
		} catch (IOException e4) {
			e4.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Settings persist only here, once, when the screen goes away; the player is stopped and
		// released afterwards.
		DbHelper.saveMySetting(mSettings);
		mMediaPlayer.stop();
		mMediaPlayer.release();
	}

	@Override
	public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
		switch (wiperSwitch.getId()) {
		case R.id.notifyBySound:
			mSettings.msg_notify_sound = checkState;
			break;
		case R.id.notifyByVibrate:
			mSettings.msg_notify_vibrate = checkState;
			if (checkState) {
				// Turning vibration on vibrates once as a preview.
				AppConfig.getInst().vibrate();
			}
			break;
		case R.id.notifyWhenComputeronline:
			mSettings.msg_notify_pc_online = checkState;
			break;
		}
	}

}
