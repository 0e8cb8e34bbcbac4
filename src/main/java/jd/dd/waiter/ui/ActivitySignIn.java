/*
 * Drives the sign-in screen: it fills the account and password fields from stored login records or
 * intent extras, validates the input, starts a login through ServiceManager, and reacts to the
 * service's result commands. Text watchers, focus listeners and click handlers keep the login
 * button, the clear icons, the avatar and the field underlines in step with what is typed. A
 * Handler shows the recent-account popup after a short delay and handles the login timeout code.
 * The field mflagFogining marks an active login; back presses, dialog cancels and the service
 * callbacks use it to restore the form. After a successful login the record is saved, the screen
 * either opens gesture-password setup or the main screen, and then finishes.
 */
package jd.dd.waiter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbLoginer;
import jd.cdyjy.jimcore.tcp.ServiceManager;
import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;
import jd.cdyjy.jimcore.tcp.protocol.down.down_server_msg;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.CommonUtil;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.core.MessageReceiverService;
import jd.dd.waiter.ui.adapter.LoginPopWinAdapter;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.security.DDDeviceSecurityInfo;
import jd.dd.waiter.ui.temp.OverflowPopWindow;
import jd.dd.waiter.ui.util.ResizeLinearLayout;
import jd.dd.waiter.ui.web.WebUtils;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.ImageLoader;
import jd.dd.waiter.util.InputMethodUtils;
import jd.dd.waiter.util.JSONUtils;
import jd.dd.waiter.util.LogUtils;
import jd.dd.waiter.util.ManifestUtils;
import jd.dd.waiter.util.jss.JSSConfigUtils;

public class ActivitySignIn extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * True only between changState(true) and changState(false); onBackPressed and
     * onRequestDialogCancel check it to decide whether there is a login to cancel.
     */
    boolean mflagFogining = false;

    /**
     * Message code that mHandler treats as a login timeout; the result callbacks remove pending
     * messages with this code so that a late timeout cannot reset a login that already ended.
     */
    private int mWhatLoginMsg = 1;
    /**
     * Copied from the "showpwd" intent extra in initData. In initLogerData, -1 follows the stored
     * remember flag, 0 always clears the password and 1 always fills the stored password; any
     * other value leaves the password field as it is.
     */
    private int mIsShowPwd = -1;

    ImageView mTipImage;
    OverflowPopWindow mLoginPopWindow;
    ScrollView mScrollView;
    View mPinLine;
    View mvPanelAll;
    View lineTop;
    View lineBottom;
    EditText metPwd;
    EditText metPin;
    ImageView mImageHeader;
    ImageView metPinSelect;
    ImageView metPwdDelete;
    ImageView metPinDelete;
    View mBtnLogin;
    ListView mListView;
    LoginPopWinAdapter mAdapter;
    ArrayList<TbLoginer> mLoginers;
    private CheckBox mRemenberPwd;
    private CheckBox mStatusHang;
    private TextView mRigestBtn;
    private String mThirdAppPin;

    private TextView mTvVersion;

    private ResizeLinearLayout activity_root_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        initView();
        initData();

        // A force-logout flag left in preferences is shown on every creation until the login
        // button is pressed, because onClick removes both keys there.
        if (AppPreference.getBoolean(ActivitySignIn.this, AppPreference.checkKey("force.logout"), false)) {
            // 显示强制登出的提示
            String logoutText = AppPreference.getString(ActivitySignIn.this,
                    AppPreference.checkKey("force.logoutHint"), "");
            if (TextUtils.isEmpty(logoutText)) {
                logoutText = "你的账号已在其它终端登录\n如非本人操作，请尽快修改密码";
            }
            showLongMsg(logoutText);
        }
    }

    /**
     * Only logs; the Handler and listeners are not released here.
     */
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.e("TK", "onDestroy");
    }

    /**
     * Replacing the intent before initData makes the "third_app_pin" and "showpwd" extras come
     * from the new launch rather than the first one.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    /**
     * Plain holder for three values; the constructor stores its statusEn argument in statusText.
     */
    public static class Status {
        public int statusDig;
        public String statusText;
        public int statusRes;

        public Status(int statusDig, String statusEn, int statusRes) {
            this.statusDig = statusDig;
            this.statusText = statusEn;
            this.statusRes = statusRes;
        }
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        lineTop = findViewById(R.id.line_top);
        lineBottom = findViewById(R.id.line_bottom);
        mTipImage = (ImageView) findViewById(R.id.login_icon);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mImageHeader = (ImageView) findViewById(R.id.img_header);

        mPinLine = findViewById(R.id.login_pin_line);
        metPin = (EditText) findViewById(R.id.etPin);
        metPwd = (EditText) findViewById(R.id.etPwd);
        metPwdDelete = (ImageView) findViewById(R.id.edtPwd_Delete);
        metPinSelect = (ImageView) findViewById(R.id.etPin_select);
        metPinDelete = (ImageView) findViewById(R.id.edtPin_Delete);
        mTvVersion = (TextView) findViewById(R.id.tv_version);

        activity_root_view = (ResizeLinearLayout) findViewById(R.id.activity_root_view);
        activity_root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            // Compares the height of the whole window with this layout's height. With a 1920 px
            // root and a 1100 px layout the difference is 820, which is above 100, so the version
            // label is hidden, for example while the soft keyboard shrinks the layout; it
            // reappears once the two heights are within 100 px.
            int heightDiff = activity_root_view.getRootView().getHeight() - activity_root_view.getHeight();
            if (heightDiff > 100) {
                mTvVersion.setVisibility(View.GONE);
            } else {
                mTvVersion.setVisibility(View.VISIBLE);
            }
        }});

        // The pin watcher clears the password whenever the pin changes, so every later place that
        // fills both fields must set the pin before the password.
        metPin.addTextChangedListener(mPinTextWatcher);
        metPwd.addTextChangedListener(mPwdTextWatcher);
        metPin.setOnFocusChangeListener(this);
        metPwd.setOnFocusChangeListener(this);
        metPinSelect.setOnClickListener(this);
        metPwdDelete.setOnClickListener(this);
        metPinDelete.setOnClickListener(this);

        mvPanelAll = findViewById(R.id.panel_all);

        mBtnLogin = findViewById(R.id.button_login);
        mBtnLogin.setOnClickListener(this);

        // The agreement label is optional in the layout, so its absence is tolerated here, unlike
        // the other views.
        TextView eula = findViewById(R.id.eula);
        if (eula != null) {
            String clickText = App.string(R.string.label_eula);
            eula.setText(getClickSpanString("登录即代表您同意", clickText, ""));
            eula.setOnClickListener(this);
        }
        mRigestBtn = (TextView) findViewById(R.id.regist_tv);
        mRigestBtn.setOnClickListener(this);
        mRigestBtn.getPaint().setUnderlineText(true);
        mRemenberPwd = (CheckBox) findViewById(R.id.cb_left);
        mStatusHang = (CheckBox) findViewById(R.id.cb_right);

        // In the seller build the register link is hidden; its listener is still attached.
        if (SellerConstant.IS_SELLER_VERSION) {
            mRigestBtn.setVisibility(View.GONE);
        }
    }



    // 获取点击部分的字符串
    private CharSequence getClickSpanString(String prefix, String clickSpan, String suffix){
        // Builds prefix + clickSpan + suffix and underlines only the clickSpan part. With the
        // eight-character prefix used in initView and a four-character clickSpan, start is 8 and
        // end is 12, so characters 8 to 11 get the UnderlineSpan.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int start = 0;
        int end = 0;
        if(!TextUtils.isEmpty(prefix)){
            builder.append(prefix);
        }
        if(!TextUtils.isEmpty(clickSpan)){
            start = builder.length();
            builder.append(clickSpan);
            end = builder.length();
        }
        // The suffix is appended only when the prefix is non-empty.
        if(!TextUtils.isEmpty(prefix)){
            builder.append(suffix);
        }
        // When clickSpan is empty start and end stay equal, so no span is set.
        if(end > start){
            builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return builder;
    }

    /**
     * Validates the form, then starts a login. svt is passed straight to ServiceManager.login; it
     * is null for a normal click and carries the value from the "bind_phone_success" notification
     * on a retry after phone binding.
     */
    private void ClickLogin(String svt) {
        if (CommonUtil.verifyEditIsEmpty(metPin, "用户名不能为空"))
            return;

        // The password is only checked and read while the password panel is visible; showPanelAll
        // makes it visible in initData.
        EditText targetEditText = null;
        if (mvPanelAll.getVisibility() == View.VISIBLE) {
            targetEditText = metPwd;
        }
        if (CommonUtil.verifyEditIsEmpty(targetEditText, "密码不能为空"))
            return;

        if (CommonUtil.isNetworkAvailable()) {
            // The form is locked before the request is sent so that a second tap cannot start
            // another login while this one runs.
            changState(true);
            int status = getStatus();
            ServiceManager.getInstance().login(metPin.getText().toString().trim(),
                    targetEditText.getText().toString().trim(), null, status, svt);
            // The trimmed password is parked in AppConfig so that onServiceCommand can store it
            // with the login record on success; both result paths clear it.
            AppConfig.getInst().setTmpPwd(targetEditText.getText().toString().trim());
            MessageReceiverService.startMsgService(this);
        } else {
            showMsg("当前网络不可用,请检查网络!");
        }
    }

    /**
     * Maps the hang checkbox to 3 when checked and 1 otherwise; the same value goes to the login
     * request and to DbHelper.saveAccountInfo.
     */
    private int getStatus() {
        return mStatusHang.isChecked() ? 3 : 1;
    }

    /**
     * Runs from onCreate and again from onNewIntent, so every step here must tolerate running on
     * an already-filled form.
     */
    private void initData() {

        if (!SellerConstant.IS_SELLER_VERSION) {
            // The "first_login" preference is stored as true the first time the tip is shown, so
            // the tip image appears only once per install; the seller build never shows it.
            boolean isFirstLogin = AppPreference.getBoolean(this, "first_login");
            if (!isFirstLogin)  {
                AppPreference.putBoolean(this, "first_login", true);
                mTipImage.setVisibility(View.VISIBLE);
                mTipImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTipImage.setVisibility(View.GONE);
                    }
                });
            }
        }

        String version = ManifestUtils.getVersionName(this);
        if (!TextUtils.isEmpty(version)) {
            mTvVersion.setText("V" + version);
        } else {
            mTvVersion.setVisibility(View.GONE);
        }

        // An account pin from another app wins over the last uid in AppConfig; initLogerData then
        // skips its stored defaults while this pin is set.
        mThirdAppPin = getIntent().getStringExtra("third_app_pin");
        if (!TextUtils.isEmpty(mThirdAppPin)) {
            metPin.setText(mThirdAppPin);
        } else if (!TextUtils.isEmpty(AppConfig.getInst().getUid()))
            metPin.setText(AppConfig.getInst().getUid());

        mIsShowPwd = getIntent().getIntExtra("showpwd", -1);

        // Must follow the pin fill above because initLogerData reads the current field texts, and
        // showPanelAll must come last because it picks the avatar from the final pin.
        initLogerData();
        showPanelAll();
    }

    /**
     * The first call builds and shows the popup through initPopWindow; later calls reuse it and
     * switch the arrow icon only if it actually opened.
     */
    private void showPopWindow() {
        if (mLoginPopWindow == null) {
            initPopWindow();
        } else {
            mLoginPopWindow.showPopupWindow(mPinLine);
            if (mLoginPopWindow.isShowing()) {
                metPinSelect.setImageResource(R.drawable.icon_drop_up);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eula:
                startActivity(ActivityEula.getIntent(this));
                break;
            case R.id.etPin_select:
                // The keyboard is hidden first and the popup opens 100 ms later through TEST_WHAT,
                // so the popup is placed against the layout without the keyboard.
                InputMethodUtils.hideImm(this, v);
                // 延迟显示下拉列表
                mHandler.sendEmptyMessageDelayed(TEST_WHAT, 100);
                break;
            case R.id.edtPin_Delete:
                // Clearing the pin also clears the password; the pin watcher would do the same,
                // this makes it explicit.
                metPin.setText("");
                metPwd.setText("");
                break;
            case R.id.edtPwd_Delete:
                metPwd.setText("");
                break;
            case R.id.button_login:
                // Pressing login ends the force-logout notice, so it is no longer shown on the
                // next creation.
                AppPreference.remove(ActivitySignIn.this, AppPreference.checkKey("force.logout"));
                AppPreference.remove(ActivitySignIn.this, AppPreference.checkKey("force.logoutHint"));
                ClickLogin(null);
                break;
            case R.id.regist_tv:
                WebUtils.startWebAsApplyZkf(this);
                break;
        }
    }

    /**
     * Loads the stored login records; the first entry is used as the default account. With no
     * records the drop-down arrow is hidden and, if both fields are still empty, the login button
     * is disabled.
     */
    private void initLogerData() {
        mLoginers = DbHelper.getLoginers();
        if (mLoginers == null || mLoginers.isEmpty()) {
            metPinSelect.setVisibility(View.GONE);
            if (TextUtils.isEmpty(metPin.getText().toString()) && TextUtils.isEmpty(metPwd.getText().toString()))
                mBtnLogin.setEnabled(false);
            return;
        }

        metPinSelect.setVisibility(View.VISIBLE);

        // Stored defaults apply only when no pin was passed in from another app.
        if (TextUtils.isEmpty(mThirdAppPin)) {
            TbLoginer loginDefault = mLoginers.get(0);
            // Setting the pin first lets the pin watcher clear the old password before the switch
            // below writes the new one.
            metPin.setText(loginDefault.mypin);
            switch (mIsShowPwd) {
                case -1:
                    metPwd.setText(loginDefault.remenber_pwd ? loginDefault.pwd : "");
                    mRemenberPwd.setChecked(loginDefault.remenber_pwd);
                    break;
                case 0:
                    metPwd.setText("");
                    mRemenberPwd.setChecked(false);
                    break;
                case 1:
                    metPwd.setText(loginDefault.pwd);
                    mRemenberPwd.setChecked(loginDefault.remenber_pwd);
                    break;
            }
            // The hang checkbox follows the stored record in every showpwd case.
            mStatusHang.setChecked(loginDefault.hang);
        }
    }

    /**
     * Builds the recent-account popup from the pin of each stored record and shows it under the
     * pin row; with no records it returns and no popup exists.
     */
    private void initPopWindow() {
        if (mLoginers == null || mLoginers.isEmpty())
            return;

        View actionflow = LayoutInflater.from(this).inflate(R.layout.layout_login_popwindow, null, false);
        mListView = (ListView) actionflow.findViewById(R.id.login_pop_list);
        mAdapter = new LoginPopWinAdapter(this);
        ArrayList<Object> list = new ArrayList<Object>();
        for (TbLoginer loginer : mLoginers) {
            list.add(loginer.mypin);
        }
        int pinSize = list.size();

        // Height is capped at one third of the screen. With 3 pins, a 40 px row and 8 px padding
        // the list needs 3*40 + 8*2 + 2 = 138 px, the extra 2 being one pixel per gap between
        // rows; on a 1920 px screen the cap is 640, so 138 is used.
        int height = App.getScreenHeight() / 3;
        if (pinSize > 0) {
            // 根据个数动态设置高度
            int pinHeight = pinSize * App.px(R.dimen.height_login_recent_list)
                    + App.px(R.dimen.padding_drop_down) * 2 + (pinSize - 1);
            if (height > pinHeight) {
                height = pinHeight;
            }
        }

        // The popup matches the pin row's width at the moment it is first built; later size
        // changes of the row do not resize it.
        int width = mPinLine.getWidth();
        mLoginPopWindow = new OverflowPopWindow(this, actionflow, width, height);
        // The arrow returns to the down icon however the popup closes, including a tap outside it.
        mLoginPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (metPinSelect != null)
                    metPinSelect.setImageResource(R.drawable.icon_drop_down);
            }
        });
        mAdapter.setItems(list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoginPopWindow.showPopupWindow(mPinLine);
    }

    /**
     * Shows the stored avatar for the current pin when an account record exists, otherwise the
     * logo; it then reveals the panel, focuses the pin field and syncs the password clear icon,
     * since no watcher runs when the password is unchanged.
     */
    private void showPanelAll() {
        // 设置头像
        if (TextUtils.isEmpty(metPin.getText().toString())) {
            ImageLoader.getInstance().displayCircleResource(mImageHeader, R.drawable.icon_logo);
        } else {
            TbAccountInfo account = DbHelper.queryAccountInfo(metPin.getText().toString());
            if (account != null)
                ImageLoader.getInstance().displayCircleImage(mImageHeader, account.avatar, R.drawable.icon_logo);
            else
                ImageLoader.getInstance().displayCircleResource(mImageHeader, R.drawable.icon_logo);
        }
        mvPanelAll.setVisibility(View.VISIBLE);
        metPin.requestFocus();
        if (metPwd.getText().length() > 0) {
            metPwdDelete.setVisibility(View.VISIBLE);
        } else {
            metPwdDelete.setVisibility(View.GONE);
        }
    }

    /**
     * The only place that sets or clears mflagFogining, so the flag, the progress dialog and the
     * enabled state of the button and both fields always change together.
     */
    private void changState(boolean flagLogin) {
        if (flagLogin) {
            mflagFogining = true;
            showRequestDialog("正在登录...");
            mBtnLogin.setEnabled(false);
            metPin.setEnabled(false);
            metPwd.setEnabled(false);
        } else {
            mflagFogining = false;
            dismissRequestDialog();
            mBtnLogin.setEnabled(true);
            metPin.setEnabled(true);
            metPwd.setEnabled(true);
        }
    }

    /**
     * While a login is running, Back cancels it and restores the form instead of leaving the
     * screen.
     */
    public void onBackPressed() {
        if (mflagFogining) {
            dismissRequestDialog();
            mHandler.removeMessages(mWhatLoginMsg);
            ServiceManager.getInstance().cancelLogin();
            showMsg(getString(R.string.ui_msg_login_exit));
            changState(false);
        } else
            super.onBackPressed();
    }

    /**
     * Handles three cases: the login timeout code cancels the login and restores the form,
     * TEST_WHAT opens the popup, and any other code does nothing.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWhatLoginMsg == msg.what) {
                ServiceManager.getInstance().cancelLogin();
                dismissRequestDialog();
                changState(false);
                showMsg(getString(R.string.ui_msg_global_time_out));
            } else if(TEST_WHAT == msg.what) {
                showPopWindow();
            } else {
                if (mScrollView != null) {
                }
            }
        }
    };

    /**
     * Code for the delayed popup; it must differ from mWhatLoginMsg, which is 1.
     */
    private final int TEST_WHAT = 1001;

    /**
     * Handles the "find_bac_pwd", "regist_success" and "bind_phone_success" keys. The first two
     * fill pin and then password from "value" and "value2" and log in at once; the password-reset
     * case also unchecks remember-password. The phone-binding case keeps the form and passes
     * "value" as svt.
     */
    public void onLocalLightweightNotify(Intent intent) {
        String key = intent.getStringExtra("key");
        if (!TextUtils.isEmpty(key)) {
            if (key.equals("find_bac_pwd")) {// 修改密码完成,直接登录
                ImageLoader.getInstance().displayCircleResource(mImageHeader, R.drawable.icon_logo);
                String newLoginPin = intent.getStringExtra("value");
                String newLoginPwd = intent.getStringExtra("value2");
                metPin.setText(newLoginPin);
                metPwd.setText(newLoginPwd);
                mRemenberPwd.setChecked(false);
                ClickLogin(null);
            } else if (key.equals("regist_success")) {
                String newLoginPin = intent.getStringExtra("value");
                String newLoginPwd = intent.getStringExtra("value2");
                metPin.setText(newLoginPin);
                metPwd.setText(newLoginPwd);
                ClickLogin(null);
            } else if (key.equals("bind_phone_success")) {
                String svt = intent.getStringExtra("value");
                ClickLogin(svt);
            }
        }
    }

    @Override
    public void onRequestDialogCancel() {
        if (mflagFogining) {
            dismissRequestDialog();
            mHandler.removeMessages(mWhatLoginMsg);
            ServiceManager.getInstance().cancelLogin();
            changState(false);
        }
    }

    @Override
    public void onServiceCommand(int command, Object data, Object data2) {
        super.onServiceCommand(command, data, data2);

        switch (command) {
            case TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS:
                // User info and settings are loaded before the records are saved, so the uid and
                // synchronized time read from AppConfig below belong to the account that just
                // logged in.
                MyInfo.loadMyInfo();
                MyInfo.loadMySetting();
                AppConfig.getInst().loadMySetting();

                DbHelper.saveAccountInfo(AppConfig.getInst().getUid(), getStatus());
                mHandler.removeMessages(mWhatLoginMsg);
                // A failed cast or save is only logged; the screen still moves on and finishes, so
                // the login itself does not depend on this block.
                try {
                    auth_result authResultMessage = (auth_result) data;
                    LogUtils.e("TAG", "onServiceCommand, auth_result: " + authResultMessage.toString());
                    // The password saved is the one parked by ClickLogin, and it is cleared right
                    // after so that it does not stay in AppConfig.
                    DbHelper.saveLoginer(AppConfig.getInst().getUid(), AppConfig.getInst().getTmpPwd(),
                            AppConfig.getInst().getSynchronizedTime(), mRemenberPwd.isChecked(),
                            mStatusHang.isChecked());
                    AppConfig.getInst().setTmpPwd(null);
                    AppConfig.getInst().onUserChanged(AppConfig.getInst().getUid(), AppConfig.getInst().getAid());
                    JSSConfigUtils.initJSSConfig(App.getAppContext(), authResultMessage.body);
                } catch (Exception ex) {
                    LogUtils.e("TAG", "onServiceCommand, Exception: " + ex.toString());
                }
                // 未设置手势密码时先创建手势密码
                if (TextUtils.isEmpty(MyInfo.mConfig.gesture_password)) {
                    UIHelper.startCreateGesturePasswordActivity(this, true, false);
                } else {
                    UIHelper.showMainActivity(this);
                }
                this.finish();
                break;
            case TcpConstant.NOTIFY_STATUS_LOGIN_FAILED:
            case TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR:
                mHandler.removeMessages(mWhatLoginMsg);
                changState(false);
                AppConfig.getInst().setTmpPwd(null);
                // code stays 0 unless the data is a down_server_msg, so the 197 check further down
                // only applies to that message type.
                String msg = null;
                int code = 0;
                // For a failure the server text is kept; codes 100, 109, 103 and 211200 with
                // parsable data leave the screen on another path and return without showing it.
                if (null != data && data instanceof failure) {
                    failure failureMessage = (failure) data;
                    msg = failureMessage.body.msg;
                    if (100 == failureMessage.body.code
                            || 109 == failureMessage.body.code) {
                        // 需要绑定手机号
                        UIHelper.openBindPhoneActivity(this, msg);
                        return;
                    } else if (211200 == failureMessage.body.code) {
                        //非常用设备
                        String securityInfo = failureMessage.body.msg;
                        DDDeviceSecurityInfo info = (DDDeviceSecurityInfo) JSONUtils.getObjectFromString(
                                securityInfo, DDDeviceSecurityInfo.class);
                        // If the 211200 body does not parse, the code falls through and shows the
                        // raw text as the error.
                        if(null != info){
                            UIHelper.startDeviceSecurityActivity(this, info.phoneNumber, info.pin, info.vid, UIHelper.ACTIVITY_RESULT_REQUEST_CODE_DEVICE_SECURITY);
                            return;
                        }
                    } else if(!SellerConstant.IS_SELLER_VERSION && 103 == failureMessage.body.code){
                        // 提示申请开通
                        DialogUtil.showDialogWithOkCancel(
                                this,
                                App.string(R.string.title_notify),
                                App.string(R.string.message_apply_zkf),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        WebUtils.startWebAsApplyZkf(ActivitySignIn.this);
                                    }
                                });
                        return;
                    }
                } else if (null != data && data instanceof down_server_msg) {
                    down_server_msg serviceMsgMessage = (down_server_msg) data;
                    msg = serviceMsgMessage.body.msg;
                    code = serviceMsgMessage.body.code;
                }
                // The inner if binds to the empty-message check, so an empty text becomes
                // err_login_failed, because command is always one of the two constants in this
                // case; a non-empty text with code 197 is replaced by the out-of-date message.
                if (TextUtils.isEmpty(msg))
                    if (TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == command || TcpConstant.NOTIFY_STATUS_CONNECTIVITY_ERROR == command) {
                        msg = getString(R.string.err_login_failed);
                    } else {
                        msg = getString(R.string.err_cr_failed);
                    }
                else if (197 == code) {
                    msg = getString(R.string.err_login_out_of_date);
                }
                showMsg(msg);
                // The password is cleared on every failure that reaches this point, while the pin
                // stays.
                metPwd.setText("");
                break;
            case TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED:
            case TcpConstant.NOTIFY_LOCATION_TRACKER_ERROR:
                // Connection and location errors only restore the form and show a generic connect
                // error; the parked password is left as it is here.
                mHandler.removeMessages(mWhatLoginMsg);
                changState(false);
                showMsg(getString(R.string.err_connect_failed));
                break;
        }
    }

    /**
     * Enables login only when both fields have text, and shows the password clear icon while the
     * password is not empty.
     */
    private TextWatcher mPwdTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable e) {
            if (e.length() > 0 && (metPin.getText().toString().length() > 0)) {
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setEnabled(false);
            }

            if (metPwd.getText().length() > 0) {
                metPwdDelete.setVisibility(View.VISIBLE);
            } else {
                metPwdDelete.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Any pin change clears the password, then updates the login button, the pin clear icon and
     * the avatar. The avatar falls back to the logo when there is no record or its avatar is
     * empty.
     */
    private TextWatcher mPinTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable e) {
            // if change login pin, clear the pwd
            if (metPwd.getText().length() > 0) {
                // Clearing here fires the password watcher as well, so the button is disabled
                // before the check below runs again.
                metPwd.setText("");
            }
            if (e.length() > 0 && (metPwd.getText().toString().length() > 0)) {
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setEnabled(false);
            }

            if (metPin.getText().length() > 0) {
                metPinDelete.setVisibility(View.VISIBLE);
            } else {
                metPinDelete.setVisibility(View.GONE);
            }

            // 设置头像
            TbAccountInfo account = DbHelper.queryAccountInfo(metPin.getText().toString());
            if (account != null && !TextUtils.isEmpty(account.avatar))
                ImageLoader.getInstance().displayCircleImage(mImageHeader, account.avatar, R.drawable.icon_logo);
            else
                ImageLoader.getInstance().displayCircleResource(mImageHeader, R.drawable.icon_logo);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Fills the pin from the chosen popup row and then the stored password, remember and hang
     * states for that pin; an unknown pin resets all three.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String pin = (String) mAdapter.getItem(position);
        if (!TextUtils.isEmpty(pin)) {
            // Setting the pin first fires the pin watcher, which clears the password, so the
            // password set afterwards is the one that stays.
            metPin.setText(pin);
            metPin.setSelection(pin.length());
            TbAccountInfo account = DbHelper.queryAccountInfo(metPin.getText().toString());
            if (account != null)
                ImageLoader.getInstance().displayCircleImage(mImageHeader, account.avatar, R.drawable.icon_logo);
            else
                ImageLoader.getInstance().displayCircleResource(mImageHeader, R.drawable.icon_logo);
            TbLoginer loginer = DbHelper.getLoginer(pin);
            if (loginer != null) {
                if (loginer.remenber_pwd) {
                    metPwd.setText(loginer.pwd);
                } else {
                    metPwd.setText("");
                }
                mRemenberPwd.setChecked(loginer.remenber_pwd);
                mStatusHang.setChecked(loginer.hang);
            } else {
                metPwd.setText("");
                mRemenberPwd.setChecked(false);
                mStatusHang.setChecked(false);
            }
        }
        // The popup is dismissed even when the row's pin is empty.
        mLoginPopWindow.dismiss();
    }

    /**
     * Only a RESULT_OK from the device-security screen retries the login with the current fields;
     * other results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UIHelper.ACTIVITY_RESULT_REQUEST_CODE_DEVICE_SECURITY:
                    // 非常用设备跳转重新登录
                    ClickLogin(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A touch that goes down above the top of the pin row, in window coordinates, hides the
     * keyboard. With the row at y = 600 a touch at y = 300 hides it, while a touch at y = 700 does
     * not. The event is always passed on afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mPinLine != null) {
                float eventY = ev.getY();
                int[] xy = new int[2];
                mPinLine.getLocationInWindow(xy);
                float viewY = xy[1];
                if (eventY  < viewY) {
                    View v = getCurrentFocus();
                    InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService("input_method");
                    if (im != null && v != null && v.getWindowToken() != null)
                        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        lineTop.setSelected(false);
        lineBottom.setSelected(false);
        if (v == metPin) {
            lineTop.setSelected(true);
        } else if (v == metPwd) {
            lineBottom.setSelected(true);
        }
    }
}
