/*
 * Runs the launch screen: it reads the pending chat targets from the launching intent, then either
 * hands them to an already running main screen, starts an automatic login with the saved account,
 * or sends the user to the login screen. Before any of that, createFlash checks for a pending
 * forced update, a pending forced logout, and a mismatch with an account named by another app.
 * Login results arrive later through onServiceCommand, which cancels the delayed timeout message
 * that mHandler posted when the login started. On a successful login, the next screen depends on
 * the gesture-password settings, or on an "unlockGesture" notification that arrives later.
 */
package jd.dd.seller.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.io.File;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.AppMyAccount;
import jd.dd.seller.AppPreference;
import jd.dd.seller.R;
import jd.dd.seller.broadcast.BCLocaLightweight;
import jd.dd.seller.http.HttpTaskRunner;
import jd.dd.seller.http.protocol.TChackAid;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.TcpConstant;
import jd.dd.seller.tcp.protocol.down.failure;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.ManifestUtils;
import jd.dd.seller.util.NetUtils;

public class ActivityFlash extends BaseActivity {


	/**
	 * Created lazily by CheckAid and reused on later calls, so its listener is attached only once.
	 */
	TChackAid mCheckAid;

	/**
	 * Cleared once createFlash has started an automatic login with the saved account.
	 */
	private boolean isGoLogin = true;

	/**
	 * What-code of the login-timeout message; it is posted when the automatic login starts and
	 * removed when any login result arrives or the activity is destroyed.
	 */
	private int mWhatLoginMsg = 1;

	/**
	 * 使用mhandler的原因：这里是在进行网络超时处理，如果登录的请求没有从协议层得到回调，那么就在这里处理
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reached only if no login result removed the message within
			// NetUtils.tcpRequestTimeout; the activity stays open showing the timeout text.
			if (mWhatLoginMsg == msg.what) {
				ServiceManager.getInstance().cancelLogin();
				dismissRequestDialog();
				showMsg(getString(R.string.ui_msg_global_time_out));
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getNavigationBar().hide();
		getIntentData();
		// With a main screen already running, the splash animation is skipped; if isShowGesture
		// reports true, this activity just closes.
		if (AppConfig.getInst().hasMainActivity()) {
			if (!isShowGesture(this)) {
				createFlash();
			} else {
				finish();
			}
		} else {
			// 先显示最初引导界面
			showFlashView();
		}
	}


	/**
	 * 显示引导界面，再执行关键操作，动画完成再进行后续的操作。
	 */
	private void showFlashView() {
		final View view = View.inflate(this, R.layout.activity_flash, null);
		setContentView(view);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The gesture check is made when the fade animation ends, not when the activity is
				// created.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isShowGesture(ActivityFlash.this)) {
							createFlash();
						}
					}
				});
			}
		});
	}

	/**
	 * Chooses the next step after launch; every path either finishes this activity, opens another
	 * screen, or waits for a login result in onServiceCommand.
	 */
	private void createFlash() {
		if (!isForceUpdateInstallOpened()) {
			// The flag is removed before the logout call so that it acts only once; execution
			// still continues to the checks below.
			if (AppPreference.getBoolean(this, "forceLogout") && AppMyAccount.hasMyInfo(this)) {
				AppPreference.remove(this, "forceLogout");
				ServiceManager.getInstance().fouceLogout(this, getIntent().getStringExtra("start_content"));
			} else if (!TextUtils.isEmpty(AppConfig.getInst().mPendingUserFromThirdApp) && AppMyAccount.hasMyInfo(this)) {
				// An account named by another app that differs from the saved pin clears the
				// session and opens login with that pin.
				if (!AppMyAccount.get(this).pin.equals(AppConfig.getInst().mPendingUserFromThirdApp)) {
					// 与已保存的账号不一致，强制退出切换账号
					App.getInst().quitSelf();
					UIHelper.showLoginActivityWithPin(this, AppConfig.getInst().mPendingUserFromThirdApp);
					return;
				}
			}
			if (AppConfig.getInst().hasMainActivity()) {
				// Example: if start_uid_from_third_app was absent (empty), the chat opened is the
				// one from start_uid.
				BCLocaLightweight.notifyStartChatByUid(this, TextUtils.isEmpty(AppConfig.getInst().mPendingChaterFromThirdApp) ? AppConfig.getInst().mPendingChater : AppConfig.getInst().mPendingChaterFromThirdApp);
				finish();
			} else {
				if (AppMyAccount.hasMyInfo(this)) {
					LogUtils.d("----------------ActivityFlash---------createFlash");
					ServiceManager.getInstance().login(AppConfig.getInst().mMy.pin, AppConfig.getInst().mMy.pwd, AppConfig.getInst().mMy.status);
					// The timeout is posted right after the login request, so a login that gets no
					// reply still ends in a message.
					mHandler.sendEmptyMessageDelayed(mWhatLoginMsg, NetUtils.tcpRequestTimeout);

					isGoLogin = false;
				} else {
					if (!TextUtils.isEmpty(AppConfig.getInst().mPendingUserFromThirdApp)) {
						UIHelper.showLoginActivityWithPin(this, AppConfig.getInst().mPendingUserFromThirdApp);
					} else {
						UIHelper.showLoginActivity(this, false);
					}
					finish();
				}
			}
		}
	}


	/**
	 * Returns true only when a stored version differs from the installed versionName and a
	 * downloaded package path is stored; it then opens the installer and stops the service.
	 */
	private boolean isForceUpdateInstallOpened() {
		String ver = AppPreference.getString(this, "ver");
		if (!TextUtils.isEmpty(ver) && !ver.equals(ManifestUtils.getVersionName(this))) {
			String path = AppPreference.getString(this, "update_file_path");
			if (!TextUtils.isEmpty(path)) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				// Request code 15 is handled in onActivityResult, which clears the update info and
				// quits.
				startActivityForResult(it, 15);
				ServiceManager.getInstance().stopServiceAndQuitIt(this);
				return true;
			}
		}
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1012) {
			// createFlash runs again only when both request and result code are 1012.
			if (resultCode == 1012) {
				createFlash();
			}
		} else if (requestCode == 15) {
			// Runs whatever the installer returned.
			String path = AppPreference.getString(this, "update_file_path");
			String ver = AppPreference.getString(this, "ver");
			App.getInst().clearUpdateInfo(ver, path);
			App.getInst().quitSelfWithOutCleanInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.d("---------------activityflash----onNewIntent");
		super.onNewIntent(intent);
		// The new intent must be stored first, because getIntentData reads getIntent() and would
		// otherwise see the original launch extras.
		setIntent(intent);
		getIntent().getStringExtra("start_uid");
		getIntentData();
		isShowGesture(this);

	}


	/**
	 * Copies the launch extras into the shared AppConfig; absent extras overwrite earlier values
	 * with null, 0 or false.
	 */
	private void getIntentData() {
		AppConfig.getInst().mPendingChater = this.getIntent().getStringExtra("start_uid");
		AppConfig.getInst().mPendingGroupId = this.getIntent().getStringExtra("start_groupKind");
		AppConfig.getInst().mPendingUserFromThirdApp = this.getIntent().getStringExtra("user_from_third_app");
		AppConfig.getInst().mPendingChaterFromThirdApp = this.getIntent().getStringExtra("start_uid_from_third_app");
		AppConfig.getInst().mPendingGroupIdFromThirdApp = this.getIntent().getStringExtra("start_gid_from_third_app");
		AppConfig.getInst().mPendingTypeFromThirdApp = this.getIntent().getIntExtra("start_at_type_from_third_app", 0);
		AppConfig.getInst().mPendingIsWorkmateFromThirdApp = this.getIntent().getBooleanExtra("is_workmate_from_third_app", false);
	}


	@Override
	public void onServiceCommand(int what, Object object1, Object object2) {
		super.onServiceCommand(what, object1, object2);
		if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == what) {
			// Any login result cancels the pending timeout first, so handleMessage cannot also
			// report a timeout.
			mHandler.removeMessages(mWhatLoginMsg);
			if (null == AppConfig.getInst().mMySetting) {
				AppConfig.getInst().loadMySetting();
			}
			// Gesture verification is turned on but no gesture is set, so the user must create one
			// first.
			if(null!=AppConfig.getInst().mMySetting&&AppConfig.getInst().mMySetting.gesture_password_vertify&&TextUtils.isEmpty(AppConfig.getInst().mMySetting.gesture_password)){
				//进入设置手势密码页面
				UIHelper.startCreateGesturePasswordActivity(this,true,false);
				finish();
			}else{
					// While a gesture screen is showing, this activity stays open until
					// onLocalLightweightNotify receives "unlockGesture".
					if(!AppConfig.getInst().mIsGestureShow){
						UIHelper.showMainActivity(this);
						finish();
					}
			}

		} else if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == what || TcpConstant.NOTIFY_STATUS_CR_ERROR == what || TcpConstant.NOTIFY_STATUS_USER_INFO_INVALID == what) {
			mHandler.removeMessages(mWhatLoginMsg);
			String msg = null;
			// The server's failure text is used when present; otherwise a login failure shows
			// err_login_failed, and the CR error and invalid user info show err_cr_failed.
			if (object1 != null && object1 instanceof failure) {
				failure message = (failure) object1;
				msg = ((failure.Body) message.mBody).msg;
			}
			if (TextUtils.isEmpty(msg)) {
				if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED != what && TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR != what) {
					msg = getString(R.string.err_cr_failed);
				} else {
					msg = getString(R.string.err_login_failed);
				}
			}
			showMsg(msg);
			LogUtils.d("", "------------------------------ActivityFlash--------ServiceComand----what = " + what);
			App.getInst().quitSelf();
			UIHelper.showLoginActivity(this, true);
			finish();
		} else if (TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED == what || TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR == what) {
			mHandler.removeMessages(mWhatLoginMsg);
			// A connection failure discards both the in-memory account and the stored one, so the
			// next launch goes to login.
			AppConfig.getInst().mMy = null;
			showMsg(getString(R.string.err_connect_failed));
			AppMyAccount.clear(this);
			UIHelper.showLoginActivity(this, true);
			finish();
		}

	}


	/**
	 * Sends the saved aid and pin for checking; success opens the main screen, failure clears the
	 * stored account and opens login, and either way this activity finishes.
	 */
	public void CheckAid() {
		if (mCheckAid == null) {
			mCheckAid = new TChackAid();
			mCheckAid.setOnEventListener(new HttpTaskRunner.IEventListener() {

				@Override
				public void onFinished(Message msg) {

					if (mCheckAid.responseSuccess()) {
						UIHelper.showMainActivity(ActivityFlash.this);
					} else {
						AppMyAccount.clear(ActivityFlash.this);
						UIHelper.showLoginActivity(ActivityFlash.this, true);
					}


					finish();
				}
			});
		}

		// Needs AppConfig.mMy to be non-null; the fields are refreshed on each call because the
		// task object is reused.
		mCheckAid.aid = AppConfig.getInst().mMy.aid;
		mCheckAid.clientPin = AppConfig.getInst().mMy.pin;
		addAutoFinishTasker(mCheckAid);
		mCheckAid.execute();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Removed here so that the timeout cannot cancel a login or show a message after this
		// activity is gone.
		mHandler.removeMessages(mWhatLoginMsg);
		super.onDestroy();


	}

	@Override
	public void onLocalLightweightNotify(Intent intent) {
		super.onLocalLightweightNotify(intent);
		String event = intent.getStringExtra("key");
		if(!TextUtils.isEmpty(event)){
			if(event.equals("unlockGesture")){
				UIHelper.showMainActivity(this);
				finish();
			}
		}
	}
}
