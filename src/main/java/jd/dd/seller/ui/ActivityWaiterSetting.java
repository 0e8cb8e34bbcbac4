/*
 * Shows and edits three chat auto-reply settings: first consultation of the day, leave, and
 * hang-up. Each setting has an on/off switch and a content line. The activity loads the shared
 * AppConfig map into three AutoReplyEntity fields and shows their state. Tapping a content line
 * opens ActivityAutoReplyMessage with request code 0, 1 or 2, and onActivityResult stores the
 * returned text. Flipping a switch stores the enable flag. Both paths end in updataFile, which
 * rebuilds the shared map, writes the local XML file and starts an upload.
 */
package jd.dd.seller.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.util.WiperSwitch;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.jss.autoreply.AutoReplyEntity;
import jd.dd.seller.util.jss.autoreply.IAutoReplyParser;
import jd.dd.seller.util.jss.autoreply.UploadAutoReplyFileUtils;

/*
 * 离开、挂起，首次咨询自动回复设置
 */
public class ActivityWaiterSetting extends BaseActivity implements View.OnClickListener, WiperSwitch.OnChangedListener {
		
	private static String TAG = ActivityWaiterSetting.class.getSimpleName();
	
	private View mAutoAnswerContent,mLeftAutoAnswerContent,mHangupAutoAnswerContetn;
	
	private WiperSwitch mFistConsultsSwitch,mLeftsSwitch,mHangupSwitch;	
	
	private TextView mFistConsultsText,mLeftsSwitchText,mHangupSwitchText;
	
	/**
	 * These stay null if the shared map was null or empty at start, because initViewData returns
	 * early. Every handler therefore creates a disabled entity with empty content before it
	 * touches one.
	 */
	private AutoReplyEntity mFistConsultsEntity,mLeftAutoAnswerEntity,mHangupEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiter_setting);
		initView();
	}
	
	private void initView(){
		mAutoAnswerContent = (View) findViewById(R.id.activity_waiter_setting_auto_answer_content_line);
		mLeftAutoAnswerContent = (View) findViewById(R.id.activity_waiter_setting_left_content_line);
		mHangupAutoAnswerContetn = (View) findViewById(R.id.activity_waiter_setting_hangup_content_line);
		mAutoAnswerContent.setOnClickListener(this);
		mLeftAutoAnswerContent.setOnClickListener(this);
		mHangupAutoAnswerContetn.setOnClickListener(this);
		mFistConsultsSwitch = (WiperSwitch) findViewById(R.id.activity_waiter_setting_auto_answer_fist_cb);
		mLeftsSwitch = (WiperSwitch) findViewById(R.id.activity_waiter_setting_left_auto_answer_cb);
		mHangupSwitch = (WiperSwitch) findViewById(R.id.activity_waiter_setting_hangup_auto_answer_cb);
		mFistConsultsSwitch.setOnChangedListener(this);
		mLeftsSwitch.setOnChangedListener(this);
		mHangupSwitch.setOnChangedListener(this);
		mFistConsultsText = (TextView) findViewById(R.id.activity_waiter_setting_content_text);
		mLeftsSwitchText = (TextView) findViewById(R.id.activity_waiter_setting_left_content_text);
		mHangupSwitchText = (TextView) findViewById(R.id.activity_waiter_setting_hangup_content_text);
		// This must run after the views are looked up, because initViewData sets the switches and
		// labels.
		initdata();
	}
	private void initdata(){
		Map<String, Object> autoReplyEntitys=AppConfig.getInst().mAutoReplyEntitys;
		initViewData(autoReplyEntitys);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_waiter_setting_auto_answer_content_line:				
			//首次咨询自动回复
			if("请设置当天首次咨询自动回复".equals(mFistConsultsText.getText().toString())){
				// The request code tells onActivityResult which slot to update: 0 is first
				// consultation, 1 is leave and 2 is hang-up.
				startActivityForResult(ActivityAutoReplyMessage.getIntent(ActivityWaiterSetting.this,null), 0);
			}else{
				startActivityForResult(ActivityAutoReplyMessage.getIntent(ActivityWaiterSetting.this,mFistConsultsText.getText().toString()), 0);
			}
			
			break;			
		case R.id.activity_waiter_setting_left_content_line:
			//离开自动回复
			if("请设置离开自动回复内容".equals(mLeftsSwitchText.getText().toString())){
				startActivityForResult(ActivityAutoReplyMessage.getIntent(ActivityWaiterSetting.this,null), 1);
			}else{
				startActivityForResult(ActivityAutoReplyMessage.getIntent(ActivityWaiterSetting.this,mLeftsSwitchText.getText().toString()), 1);
			}
			
			break;
		case R.id.activity_waiter_setting_hangup_content_line:
			//挂起自动回复
			if("请设置挂起自动回复内容".equals(mHangupSwitchText.getText().toString())){
				startActivityForResult(ActivityAutoReplyMessage.getIntent(ActivityWaiterSetting.this,null), 2);
				
			}else{				
				startActivityForResult(ActivityAutoReplyMessage.getIntent(ActivityWaiterSetting.this,mHangupSwitchText.getText().toString()), 2);
			}
			break;		
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor with no data, or an empty "Shortcut" extra, returns without saving.
		// This path can therefore never clear a reply to empty text.
		if (null == data ) {
			return;
		}
		String content = data.getStringExtra("Shortcut");
		if (TextUtils.isEmpty(content)) {
			return;
		}
		// An unknown request code returns before updataFile, so nothing is written or uploaded.
		switch (requestCode) {
		case 0:
			mFistConsultsText.setText(content);
			if(mFistConsultsEntity==null){
				// A new entity starts disabled. Only its content is set here, so the switch state
				// is left as it was.
				mFistConsultsEntity=new AutoReplyEntity("firstReplyMsg", false, "");
			}
			mFistConsultsEntity.setContent(content);
			break;
		case 1:
			mLeftsSwitchText.setText(content);
			if(mLeftAutoAnswerEntity==null){
				mLeftAutoAnswerEntity=new AutoReplyEntity("leaveReplyMsg", false, "");
			}
			mLeftAutoAnswerEntity.setContent(content);
			break;
		case 2:
			mHangupSwitchText.setText(content);
			if(mHangupEntity==null){
				mHangupEntity=new AutoReplyEntity("muteReplyMsg", false, "");
			}
			mHangupEntity.setContent(content);
			break;
		default:
			return;
		}
		updataFile();
	}

	@Override
	public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
		switch (wiperSwitch.getId()){
		case R.id.activity_waiter_setting_auto_answer_fist_cb:
			//首次自动回复开关
			if(mFistConsultsEntity==null){
				mFistConsultsEntity=new AutoReplyEntity("firstReplyMsg", false, "");
			}
			// The state is read from the field's switch rather than from the checkState parameter.
			mFistConsultsEntity.setEnable(mFistConsultsSwitch.isChecked());
			break;
		case R.id.activity_waiter_setting_left_auto_answer_cb:
			//离开自动回复开关
			if(mLeftAutoAnswerEntity==null){
				mLeftAutoAnswerEntity=new AutoReplyEntity("leaveReplyMsg", false, "");
			}
			mLeftAutoAnswerEntity.setEnable(mLeftsSwitch.isChecked());
			break;
		case R.id.activity_waiter_setting_hangup_auto_answer_cb:
			//挂起自动回复开关
			if(mHangupEntity==null){
				mHangupEntity=new AutoReplyEntity("muteReplyMsg", false, "");
			}
			mHangupEntity.setEnable(mHangupSwitch.isChecked());
			break;
		default:
			// An unknown view id returns without saving.
			return;
	}
		updataFile();
	}
	public void initViewData(Map<String, Object> autoReplyEntitys ){		
		if(null==autoReplyEntitys || autoReplyEntitys.isEmpty()){
			return;
		}
		// The map value must be an AutoReplyEntity or the cast throws. A missing key gives a
		// disabled, empty entity. Content is shown only when it is non-empty, so the label keeps
		// the prompt text that onClick compares against.
		mFistConsultsEntity=(AutoReplyEntity) autoReplyEntitys.get("firstReplyMsg");
		if(mFistConsultsEntity==null){
			mFistConsultsEntity=new AutoReplyEntity("firstReplyMsg", false, "");
		}
		mFistConsultsSwitch.setChecked(mFistConsultsEntity.isEnable());
		if(!TextUtils.isEmpty(mFistConsultsEntity.getContent())){
			mFistConsultsText.setText(mFistConsultsEntity.getContent());
		}		
		mLeftAutoAnswerEntity=(AutoReplyEntity) autoReplyEntitys.get("leaveReplyMsg");
		if(mLeftAutoAnswerEntity==null){
			mLeftAutoAnswerEntity=new AutoReplyEntity("leaveReplyMsg", false, "");
		}
		mLeftsSwitch.setChecked(mLeftAutoAnswerEntity.isEnable());
		if(!TextUtils.isEmpty(mLeftAutoAnswerEntity.getContent())){
			mLeftsSwitchText.setText(mLeftAutoAnswerEntity.getContent());
		}
		mHangupEntity=(AutoReplyEntity) autoReplyEntitys.get("muteReplyMsg");
		if(mHangupEntity==null){
			mHangupEntity=new AutoReplyEntity("muteReplyMsg", false, "");
		}
		mHangupSwitch.setChecked(mHangupEntity.isEnable());
		if(!TextUtils.isEmpty(mHangupEntity.getContent())){
			mHangupSwitchText.setText(mHangupEntity.getContent());
		}
	}
		
	/**
	 * Persists all three entities together, so a change to one slot also rewrites the other two.
	 */
	public void updataFile() {
		if (mFistConsultsEntity == null) {
			mFistConsultsEntity = new AutoReplyEntity(
					"firstReplyMsg", false, "");
		}
		if (mLeftAutoAnswerEntity == null) {
			mLeftAutoAnswerEntity = new AutoReplyEntity(
					"leaveReplyMsg", false, "");
		}
		if(mHangupEntity ==null){
			mHangupEntity  = new AutoReplyEntity("muteReplyMsg", false, "");
		}
		// The whole map is replaced by a new HashMap that holds only the three current entity
		// objects, so any other keys in the old map are dropped.
		AppConfig.getInst().mAutoReplyEntitys=null;
		Map<String, Object> tmpMap = new HashMap<String, Object>();
		tmpMap.put("firstReplyMsg", mFistConsultsEntity);
		tmpMap.put("leaveReplyMsg", mLeftAutoAnswerEntity);
		tmpMap.put("muteReplyMsg", mHangupEntity);
		AppConfig.getInst().mAutoReplyEntitys = tmpMap;
		// The file path is resolved once and cached in AppConfig as filesDir + "/" + file name.
		// For example, pin "abc" gives JD_SHOP_AUTOREPLY_abc.xml. If filesDir or the pin is
		// missing, the method returns before writing or uploading, but the in-memory map has
		// already been updated.
		if (TextUtils.isEmpty(AppConfig.getInst().mAutoReplyLocalFilePath)) {
			File dir = App.getInst().getFilesDir();
			if (dir == null || TextUtils.isEmpty(dir.getPath())) {
				LogUtils.e(TAG, "App.getInst().getFilesDir() is null");
				return;
			}
			if (TextUtils.isEmpty(AppConfig.getInst().mAutoReplyFileName)) {
				if (AppConfig.getInst().mMy == null
						|| TextUtils.isEmpty(AppConfig.getInst().mMy.pin)) {
					LogUtils.e(TAG, "AppConfig.getInst().mMy.pin=null");
					return;
				}
				AppConfig.getInst().mAutoReplyFileName = "JD_SHOP_AUTOREPLY_"
						+ AppConfig.getInst().mMy.pin + ".xml";
			}
			AppConfig.getInst().mAutoReplyLocalFilePath = dir.getPath() + "/"
					+ AppConfig.getInst().mAutoReplyFileName;
		}
		// A failure in the local write is only logged, and the upload below is still attempted.
		try {
			IAutoReplyParser.updateLocalFileData(
					AppConfig.getInst().mAutoReplyLocalFilePath,
					mFistConsultsEntity, mLeftAutoAnswerEntity,
					mHangupEntity);
		} catch (Exception e) {
			LogUtils.e(TAG, "\ufffd\ufffd\ufffd\u00b1\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffde:" + e.toString());
		}
		try {
			// The upload task gets the configured bucket name and the local file path, and it is
			// started at once.
			UploadAutoReplyFileUtils uploadFileTask = new UploadAutoReplyFileUtils(
					AppConfig.getInst().mAutoReplyBucketName,
					AppConfig.getInst().mAutoReplyLocalFilePath);
			uploadFileTask.execute("");
		} catch (Exception ex) {
			LogUtils.e(TAG, "upload file occur error:" + ex.toString());
		}
}
}
