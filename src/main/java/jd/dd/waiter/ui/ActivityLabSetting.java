/*
 * Lab settings screen. Each toggle switch stores a boolean preference whose key is the switch's
 * String tag: the value is loaded when the views are set up and saved on every change. A separate
 * button uploads the day's log file through a dialog.
 */
package jd.dd.waiter.ui;

import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jd.dd.waiter.AppPrefernceUtils;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.UploadDialog;
import jd.dd.waiter.ui.util.WiperSwitch;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.ViewUtils;

/**
 * 实验室设置
 * **/
public class ActivityLabSetting extends BaseActivity implements WiperSwitch.OnChangedListener,View.OnClickListener{

	private WiperSwitch mSwitchHttp, mSwitchNickName, mSwitchRemark,mSwitchChatStandalone,mSwitchChatLeaveMsg;
	/**
	 * Holds all five switches so the loading and listener loops treat them the same way.
	 */
	private List<WiperSwitch> mSwitchs;
	private UploadDialog mUploaddialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lab_setting);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mSwitchs = new ArrayList<WiperSwitch>();
		mSwitchHttp = (WiperSwitch) findViewById(R.id.lab_http);
		mSwitchNickName = (WiperSwitch) findViewById(R.id.lab_customer_nickname);
		mSwitchRemark = (WiperSwitch) findViewById(R.id.lab_customer_remark);
		mSwitchChatStandalone=(WiperSwitch) findViewById(R.id.lab_chat_standalone);
		mSwitchChatLeaveMsg=(WiperSwitch) findViewById(R.id.lab_chat_leave_msg);
		mSwitchs.add(mSwitchHttp);
		mSwitchs.add(mSwitchNickName);
		mSwitchs.add(mSwitchRemark);
		mSwitchs.add(mSwitchChatStandalone);
		mSwitchs.add(mSwitchChatLeaveMsg);
		// Preferences are loaded before the listeners are attached, so restoring a switch's state
		// cannot reach onChanged.
		initFromSharedPrefences();
		addCheckChangeedListener();
		ViewUtils.setViewClickListener(this, R.id.lab_upload_log, this);
	}
	private void initFromSharedPrefences(){
		if(mSwitchs!=null){
			for(int i=0;i<mSwitchs.size();i++){
				WiperSwitch switchBt=mSwitchs.get(i);
				Object tag=switchBt.getTag();
				// A switch without a String tag keeps its layout state and is never saved.
				if(tag instanceof String){
					String key=(String) tag;
					boolean isChecked=AppPrefernceUtils.getBooleanAtKey(key);
					switchBt.setChecked(isChecked);
				}
			}
		}
	}
	private void addCheckChangeedListener(){
		if(mSwitchs!=null){
			for(int i=0;i<mSwitchs.size();i++){
				WiperSwitch switchBt=mSwitchs.get(i);
				switchBt.setOnChangedListener(this);
			}
		}
	}
	
	@Override
	public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
		Object tag=wiperSwitch.getTag();
		if(tag instanceof String){
			String key=(String) tag;
			AppPrefernceUtils.setBooleanAtKey(key, checkState);
		}
	}
	
	//上传当天的日志文件
	private void uploadTodayLogFile(){
		// Any earlier dialog is cancelled first, so only one upload dialog is open at a time.
		if(mUploaddialog != null){
			mUploaddialog.cancel();
			mUploaddialog =null;
		}
		// Picks the log file for the current date.
		File file = LogUtils.getLogFileAsBakAtData(new Date());
		mUploaddialog = new UploadDialog(this, R.style.CustomProgressDialog,file);
		mUploaddialog.show(); 
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.lab_upload_log:
			uploadTodayLogFile();
			break;
		default:
			break;
		}
	}
}
