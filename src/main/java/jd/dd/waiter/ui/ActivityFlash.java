/*
 * Routes the app's launch. On create it copies the launch extras into the shared AppConfig, then
 * either closes at once (a login screen already exists), runs the launch flow straight away (a
 * main screen exists), or shows the splash layout and runs the flow after 1500 ms. The flow first
 * may hand a downloaded update package to the installer, then shows the intro pager once, then
 * processFlash picks among a third-party login, forwarding a chat to the running main screen,
 * auto-login with stored credentials, or the login screen. Login results come back through
 * onServiceCommand, which opens gesture-password setup, the main screen or the login screen and
 * closes this activity. Time tracking key 1 is started in onCreate and is segmented and paused in
 * finish.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.io.File;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.dd.statistics.dev.STDTimeTrackerDispatcher;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.core.MessageReceiverService;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.ManifestUtils;

/**
 * 初始页面
 */
public class ActivityFlash extends BaseActivity {

    /**
     * The what value of the login-timeout message. The handler, the login-result branches of
     * onServiceCommand and onDestroy all compare against it, so all of them must change together.
     */
    private int mWhatLoginMsg = 1;

    /**
     * On the timeout message it cancels the pending login, closes the request dialog and shows the
     * timeout text. Messages with any other what value are ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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

        //隐藏操作条
        getNavigationBar().hide();
        // Must run before the branches below, because createFlash and processFlash read the
        // pending chat and third-party fields that this copies into AppConfig.
        getIntentData();

        if (AppConfig.getInst().hasLoginActivty()) {
            finish();
        }else{
            // With a main screen already alive the splash delay is skipped. When isShowGesture
            // reports true, this activity just closes.
            if (AppConfig.getInst().hasMainActivity()) {
                if (!isShowGesture(this)){
                    createFlash();
                }else{
                    finish();
                }
            } else {
                showFlashView();
            }
            // finish() dispatches the matching segment and pause for key 1. createFlash may
            // already have called finish before this line runs, for example when it opens the
            // intro pager.
            STDTimeTrackerDispatcher.instance().dispatchTimeTrackStart(1);
        }

    }

    @Override
    public void finish() {
        // Every exit through finish, including the ones processFlash makes through its
        // BaseActivity cast, records the tracker segment and pause for key 1.
        super.finish();
        STDTimeTrackerDispatcher.instance().dispatchTimeTrackSegment(1);
        STDTimeTrackerDispatcher.instance()
                .dispatchTimeTrackPause(1);

    }

    /**
     * 显示启动页面
     */
    private void showFlashView() {
        setContentView(R.layout.activity_flash);
        // The callback runs 1500 ms after the layout is set. The gesture check is repeated when it
        // fires, and if isShowGesture then reports true, nothing further happens here.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isShowGesture(ActivityFlash.this)) {
                    createFlash();
                }
            }
        }, 1500);
    }

    /**
     * 启动
     */
    private void createFlash() {
        //强制更新提示
        if (!isForceUpdateInstallOpened()) {
            // "showpage" is set to true only by the last-page button in ActivityFlashViewPager.
            // Until then the pager opens and this activity closes, and the pager later calls
            // processFlash itself.
            boolean showViewpager = AppPreference.getBoolean(this, "showpage");
            if (!showViewpager) {
                UIHelper.showViewPager(this);
                finish();
            } else {
                processFlash(this);
            }
        }
    }


    /**
     * Static so that the intro pager can run the same routing with itself as context. The context
     * must be a BaseActivity, since every branch except a started auto-login casts it in order to
     * finish it, and any other type throws ClassCastException.
     */
    public static void processFlash(Context context) {
        // 第三方发起登录
        if (!TextUtils.isEmpty(AppConfig.getInst().mPendingUserFromThirdApp) && MyAccountInfo.hasMyInfo() && !AppConfig.getInst().mPendingUserFromThirdApp.equalsIgnoreCase(DbHelper.owner())) {
            //已经在线，且第三方人员和当前在线人员不同时候
            AppConfig.getInst().quitSelf();
            // A pending third-party user that differs, ignoring case, from the current owner while
            // an account is stored causes a logout first. The login screen then opens prefilled
            // with that user.
            UIHelper.showLoginActivityWithPin(context, AppConfig.getInst().mPendingUserFromThirdApp);
            ((BaseActivity) context).finish();
        } else if (AppConfig.getInst().hasMainActivity()) {
            // The chat target is the third-party uid when it is non-empty, otherwise the plain
            // start_uid extra. For example, start_uid "a" with an empty start_uid_from_third_app
            // sends "a" to the running main screen.
            BCLocaLightweight.notifyStartChatByUid(context,
                    TextUtils.isEmpty(AppConfig.getInst().mPendingChaterFromThirdApp) ?
                            AppConfig.getInst().mPendingChater : AppConfig.getInst().mPendingChaterFromThirdApp);
            ((BaseActivity) context).finish();
        } else {
            // 加载我的信息

            if (MyAccountInfo.hasMyInfo()) {
                LogUtils.d("----------------ActivityFlash---------createFlash");
                // Stored info is loaded only when the in-memory record lacks a pin, and the pin is
                // then checked again. A pin that is still missing makes the else branch clear the
                // aid and password and close.
                if (!(MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin))) {
                    MyInfo.loadMyInfo();
                }
                if (MyInfo.mMy != null && !TextUtils.isEmpty(MyInfo.mMy.pin)) {

                    // 登录服务器
                    String cr = MyInfo.mMy.pin;
                    String cp = MyInfo.mMy.pwd;
                    String aid = MyInfo.mMy.aid;

                    // 启动登录
                    ServiceManager.getInstance().login(cr, cp, aid, AppConfig.getInst().getStatus(), null);
                    // This branch does not finish the activity, so it stays open to receive the
                    // login result in onServiceCommand.
                    MessageReceiverService.startMsgService(context);

                } else {
                    // 其实我的信息队列为空，但是SharePreference里有aid，启动的时候，应该需要把aid置空
                    MyAccountInfo.clearAidAndPwd();
                    // 提示信息
                    ((BaseActivity) context).showLongMsg("由于您长时间未登录为了您账号安全请重新登录");
                    ((BaseActivity) context).finish();
                }
            } else {
                //不存在本地信息
                if (!TextUtils.isEmpty(AppConfig.getInst().mPendingUserFromThirdApp)) {
                    // With no stored account but a pending third-party user, the other activities
                    // are closed before the prefilled login screen opens.
                    AppConfig.getInst().finishActivitys();
                    UIHelper.showLoginActivityWithPin(context, AppConfig.getInst().mPendingUserFromThirdApp);
                } else {
                    // 跳转
                    UIHelper.showLoginActivity(context, -1);
                }
                ((BaseActivity) context).finish();
            }
        }
    }


    /**
     * Returns true only when a saved "ver" is non-empty and differs from the installed version
     * name and a saved package path exists. In that case it starts the installer with request code
     * 15 and stops the service, and createFlash goes no further. For example, a saved "2.1"
     * against an installed "2.0" with a path set opens the installer, while a saved version equal
     * to the installed one returns false.
     */
    private boolean isForceUpdateInstallOpened() {

        String ver = AppPreference.getString(this, "ver");

        if (!TextUtils.isEmpty(ver) && !ver.equals(ManifestUtils.getVersionName(this))) {
            String path = AppPreference.getString(ActivityFlash.this, "update_file_path");
            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                startActivityForResult(intent, 15);
                ServiceManager.getInstance().stopServiceAndQuitIt();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A successful unlock re-enters createFlash, so the update check and the intro pager check
        // run again before routing.
        if (requestCode == UIHelper.ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD) {
            if (resultCode == 1012) {//解锁成功需要进入main
                createFlash();
            }
        } else if (requestCode == 15) {
            // Reached whatever result the installer returns. The saved version and path are passed
            // to App.clearUpdateInfo before quitting without a broadcast.
            String path = AppPreference.getString(ActivityFlash.this, "update_file_path");
            String ver = AppPreference.getString(ActivityFlash.this, "ver");

            App.clearUpdateInfo(ver, path);

            //不推出系统但需要结束servier
            AppConfig.getInst().quitSelfWithOutBroadcast();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 收到 新Intent
     *
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.d("---------------activityflash----onNewIntent");
        super.onNewIntent(intent);
        // setIntent must come first so that getIntentData reads the new extras rather than those
        // of the first launch.
        setIntent(intent);
        getIntentData();
        // The result is discarded here, unlike in onCreate, so no routing follows a new intent.
        isShowGesture(ActivityFlash.this);
    }

    /**
     * Overwrites every pending field on each call. Extras missing from the intent reset them to
     * null, false, 2 (the third-party type) or -1 (the channel).
     */
    private void getIntentData() {
        // 获取Intent参数
        AppConfig.getInst().mPendingChater = getIntent().getStringExtra("start_uid");
        AppConfig.getInst().mPendingGroupId = getIntent().getStringExtra("start_groupKind");
        // 三方登录
        AppConfig.getInst().mPendingUserFromThirdApp = getIntent().getStringExtra("user_from_third_app");
        AppConfig.getInst().mPendingChaterFromThirdApp = getIntent().getStringExtra("start_uid_from_third_app");
        AppConfig.getInst().mPendingGroupIdFromThirdApp = getIntent().getStringExtra("start_gid_from_third_app");
        AppConfig.getInst().mPendingTypeFromThirdApp = getIntent().getIntExtra("start_at_type_from_third_app", 2);
        AppConfig.getInst().mPendingTypeFromThirdAppExtra = getIntent().getStringExtra("start_at_type_from_third_app_extra");
        boolean push = getIntent().getBooleanExtra("push", false);
        // A push launch forces the type to 0 and clears its extra, whatever the third-party type
        // extras said.
        if (push) {
            AppConfig.getInst().mPendingTypeFromThirdApp = 0;
            AppConfig.getInst().mPendingTypeFromThirdAppExtra = null;
        }
        AppConfig.getInst().mPendingIsWorkmateFromThirdApp = getIntent().getBooleanExtra("is_workmate_from_third_app", false);

        // channel
        AppConfig.getInst().mFromChannel = getIntent().getIntExtra("channel", -1);
    }

    @Override
    public void onServiceCommand(int what, Object object1, Object object2) {
        super.onServiceCommand(what, object1, object2);
        // Cancels the timeout and reloads the profile and settings before routing. If gesture
        // verification is on and no gesture is set, gesture creation opens. Otherwise the main
        // screen opens unless mIsGestureShow is set, in which case the activity stays open until
        // the "unlockGesture" notification arrives.
        if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == what) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.removeCallbacks(null);
                }
            }
            mHandler.removeMessages(mWhatLoginMsg);
            MyInfo.loadMyInfo();
            MyInfo.loadMySetting();
            AppConfig.getInst().onUserChanged(AppConfig.getInst().getUid(), AppConfig.getInst().getAid());
            // Falls back to the settings stored in the database when mConfig is still null after
            // loadMySetting.
            if (MyInfo.mConfig == null) {
                MyInfo.mConfig = DbHelper.getMySetting();
            }
            if (MyInfo.mConfig != null && MyInfo.mConfig.gesture_password_vertify && TextUtils.isEmpty(MyInfo.mConfig.gesture_password)) {
                UIHelper.startCreateGesturePasswordActivity(this, true, false);
                finish();
            } else {
                if (!AppConfig.getInst().mIsGestureShow) {
                    UIHelper.showMainActivity(this);
                    finish();
                }
            }

        } else if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == what
                || 1125 == what) {
            mHandler.removeMessages(mWhatLoginMsg);

            String msg = null;
            int errorCode = 0;
            // The instanceof test already fails for null. Without a failure object, msg stays null
            // and errorCode stays 0.
            if (object1 != null && object1 instanceof failure) {
                failure failury = (failure) object1;
                msg = failury.body.msg;
                errorCode = failury.body.code;
            }

            // With no server text, NOTIFY_STATUS_LOGIN_FAILED shows the login-failed string and
            // code 1125 shows the cr-failed string.
            if (TextUtils.isEmpty(msg)) {
                if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == what || TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR == what) {
                    msg = getString(R.string.err_login_failed);
                } else {
                    msg = getString(R.string.err_cr_failed);
                }
            } else {
                // Server code 197 replaces the server's text with the out-of-date string. Any
                // other code keeps the server's text.
                if (197 == errorCode) {
                    msg = getString(R.string.err_login_out_of_date);
                }
            }
            showMsg(msg);
            LogUtils.d("", "-------ActivityFlash--------ServiceComand----what = " + what);
            // Logs out before opening the login screen with argument 1.
            AppConfig.getInst().quitSelf();

            //跳转
            UIHelper.showLoginActivity(this, 1);
            finish();

        }else if(TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED == what || TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR == what || TcpConstant.NOTIFY_LOCATION_TRACKER_ERROR == what){

            // Connection and location-tracker errors clear the stored account through
            // MyAccountInfo.clear instead of calling quitSelf.
            mHandler.removeMessages(mWhatLoginMsg);
            showMsg(getString(R.string.err_connect_failed));
            MyAccountInfo.clear();
            //跳转
            UIHelper.showLoginActivity(this, 1);
            finish();

        } else if (TcpConstant.NOTIFY_STATUS_USER_IS_AUTHENTICATED == what) {
            // Routes the same way as a login success but reloads nothing, so it relies on mConfig
            // already being loaded. A null mConfig leads to the main-screen path.
            if (MyInfo.mConfig != null && MyInfo.mConfig.gesture_password_vertify && TextUtils.isEmpty(MyInfo.mConfig.gesture_password)) {
                UIHelper.startCreateGesturePasswordActivity(this, true, false);
                finish();
            } else {
                if (!AppConfig.getInst().mIsGestureShow) {
                    UIHelper.showMainActivity(this);
                    finish();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so that the handler cannot act after the activity is destroyed.
        mHandler.removeMessages(mWhatLoginMsg);
        super.onDestroy();
    }

    /**
     * 处理 UI 层级观察者接受到的通知（观察模式)
     *
     * @param intent
     */
    @Override
    public void onLocalLightweightNotify(Intent intent) {
        super.onLocalLightweightNotify(intent);
        String key = intent.getStringExtra("key");
        // Closes the wait left by the success and authenticated branches when mIsGestureShow held
        // back the main screen.
        if (!TextUtils.isEmpty(key) && key.equals("unlockGesture"))
        {
            UIHelper.showMainActivity(this);
            finish();
        }
    }

}
