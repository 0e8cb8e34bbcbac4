/*
 * Runs the seller app's login screen: it pre-fills the account pin from the launching intent, the
 * current account or the first saved login record, and shows the stored avatar for whatever pin is
 * typed. The login button starts a login through ServiceManager, locks the inputs and arms a
 * timeout message on mHandler. The result comes back through onServiceCommand, which disarms the
 * timeout and then either opens the next screen and finishes or unlocks the form with a message.
 * mflagFogining is the shared flag that back presses, dialog cancels and the timeout use to tell
 * whether a login is in flight.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import jd.dd.seller.App;
import jd.dd.seller.AppConfig;
import jd.dd.seller.CommonUtil;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbAccountInfo;
import jd.dd.seller.db.dbtable.TbLoginer;
import jd.dd.seller.tcp.ServiceManager;
import jd.dd.seller.tcp.TcpConstant;
import jd.dd.seller.tcp.protocol.down.down_server_msg;
import jd.dd.seller.tcp.protocol.down.failure;
import jd.dd.seller.tcp.protocol.down.in_result;
import jd.dd.seller.ui.adapter.LoginPopWinAdapter;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.temp.OverflowPopWindow;
import jd.dd.seller.ui.util.ResizeLinearLayout;
import jd.dd.seller.util.ImageLoader;
import jd.dd.seller.util.InputMethodUtils;
import jd.dd.seller.util.LogUtils;
import jd.dd.seller.util.ManifestUtils;
import jd.dd.seller.util.NetUtils;

/**
 * 登录界面
 */
public class ActivityLogin extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    ScrollView mScrollView;
    ImageView mImageHeader;
    View mPinLine;
    EditText metPin;
    EditText metPwd;

    ImageButton metPwdDelete;
    ImageButton metPinSelect;
    ImageButton metPinDelete;

    OverflowPopWindow mLoginPopWindow;
    ListView mListView;

    ArrayList<TbLoginer> mLoginers;
    LoginPopWinAdapter mAdapter;

    /**
     * True only between changState(true) and changState(false), that is, while a login request is
     * outstanding.
     */
    boolean mflagFogining = false;

    private TextView mTvVersion;

    View mvPanelAll;
    View mBtnLogin;
    private ResizeLinearLayout activity_root_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    private void initView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // user avatar
        mImageHeader = (ImageView) findViewById(R.id.img_header);
        mPinLine = findViewById(R.id.login_pin_line);
        metPin = (EditText) findViewById(R.id.etPin);
        metPwd = (EditText) findViewById(R.id.etPwd);
        metPwdDelete = (ImageButton) findViewById(R.id.edtPwd_Delete);
        metPinSelect = (ImageButton) findViewById(R.id.etPin_select);
        metPinDelete = (ImageButton) findViewById(R.id.edtPin_Delete);
        mTvVersion = (TextView) findViewById(R.id.tv_version);
        // ResizeLinearLayout is the root whose height shrinks when the soft keyboard takes part of
        // the window.
        activity_root_view = (ResizeLinearLayout)findViewById(R.id.activity_root_view);
        activity_root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // hide the version text while the soft keyboard shrinks the layout
                int layoutBottom = activity_root_view.getRootView().getHeight();
                int viewBottom = activity_root_view.getHeight();
                int heightdiff = layoutBottom - viewBottom;
                if (heightdiff > 100) {
                    mTvVersion.setVisibility(View.GONE);
                } else {
                    mTvVersion.setVisibility(View.VISIBLE);
                }
            }
        });

        metPin.addTextChangedListener(mPinTextWatcher);
        metPwd.addTextChangedListener(mPwdTextWatcher);
        metPinSelect.setOnClickListener(this);
        metPwdDelete.setOnClickListener(this);
        metPinDelete.setOnClickListener(this);

        mvPanelAll = findViewById(R.id.panel_all);

        mBtnLogin = findViewById(R.id.button_login);
        mBtnLogin.setOnClickListener(this);
    }

    /**
     * 点击登录按钮执行的方法
     */
    private void ClickLogin() {
        // The pin must be non-empty before anything else is checked; verifyEditIsEmpty returning
        // true ends the click here.
        if (CommonUtil.verifyEditIsEmpty(metPin, "用户名不能为空")) {
            return;
        }
        EditText targetEditText = null;
        // The password field is the one checked and sent only while the input panel is visible;
        // showPanelAll makes it visible during initData.
        if (mvPanelAll.getVisibility() == View.VISIBLE) {
            targetEditText = metPwd;
        }
        if (CommonUtil.verifyEditIsEmpty(targetEditText, "密码不能为空")) {
            return;
        }

        if (CommonUtil.isNetworkAvailable()) {
            // Locks the form and shows the progress dialog before the request goes out, so a
            // second tap cannot start another login.
            changState(true);
            // 首先查询数据库, 若存在登录信息, 发送登录信息到服务器
            TbLoginer loginerTemp = DbHelper.getLoginer(metPin.getText().toString().trim().toLowerCase());
            // A saved record supplies its own login_state; an unknown pin is sent with state 1.
            if (loginerTemp != null) {
                ServiceManager.getInstance().login(metPin.getText().toString().trim().toLowerCase(),
                        targetEditText.getText().toString().trim(), loginerTemp.login_state);
            } else {
                // 如果数据库无数据, 那么为登录无数据
                ServiceManager.getInstance().login(metPin.getText().toString().trim().toLowerCase(),
                        targetEditText.getText().toString().trim(), 1);
            }
            // Arms the timeout; each result branch in onServiceCommand removes this message, so it
            // fires only if no result arrives within NetUtils.tcpRequestTimeout.
            mHandler.sendEmptyMessageDelayed(mWhatLoginMsg, NetUtils.tcpRequestTimeout);
        } else {
            showMsg("当前网络不可用,请检查网络!");
        }
    }

    private void initData() {
        String szVersionName = ManifestUtils.getVersionName(this);
        if ((!TextUtils.isEmpty(szVersionName))) {
            mTvVersion.setText("V" + szVersionName);
        } else {
            mTvVersion.setVisibility(View.GONE);
        }

        // An explicit third_app_pin extra wins over the pin of the current account held in
        // AppConfig.
        mThirdAppPin = getIntent().getStringExtra("third_app_pin");
        if (!TextUtils.isEmpty(mThirdAppPin)) {
            metPin.setText(mThirdAppPin);
        } else if (AppConfig.getInst().mMy != null && !TextUtils.isEmpty(AppConfig.getInst().mMy.pin)) {
            metPin.setText(AppConfig.getInst().mMy.pin);
        }

        // Runs after the pin is filled from the intent or AppConfig; with saved logins and no
        // third-party pin it overwrites that pin with the first saved one, and showPanelAll then
        // loads the avatar for the final pin.
        initLogerData();
        showPanelAll();
    }

    /**
     * The first call only builds the window, and initPopWindow shows it; later calls reuse the
     * same window, whose list was filled from mLoginers when it was built.
     */
    private void showPopWindow() {
        if (mLoginPopWindow == null) {
            initPopWindow();
        } else {
            mLoginPopWindow.showPopupWindow(mPinLine);
            if (mLoginPopWindow.isShowing()) {
                metPinSelect.setImageResource(R.drawable.login_arrow_up_btn_selector);
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.etPin_select:
                // Hides the keyboard first, then opens the account list 100 ms later through
                // TEST_WHAT so the layout has settled before the popup is anchored to mPinLine.
                InputMethodUtils.hideImm(this, v);
                // 在此处取消掉软键盘后， 原始界面需要延时一定时间响应， 让界面变化后呈现出来
                mHandler.sendEmptyMessageDelayed(TEST_WHAT, 100);
                break;
            case R.id.edtPin_Delete:
                metPin.setText("");
                break;
            case R.id.edtPwd_Delete:
                metPwd.setText("");
                break;
            case R.id.button_login:
                ClickLogin();
                break;
        }
    }

    private String mThirdAppPin;

    /**
     * Loads all saved login records; with none, the account drop-down arrow is hidden and the
     * login button starts disabled when both fields are empty.
     */
    private void initLogerData() {
        // 如果是来自第三方的登录，igonre
        mLoginers = DbHelper.getLoginers();
        if (mLoginers == null || mLoginers.isEmpty()) {
            metPinSelect.setVisibility(View.GONE);
            if (TextUtils.isEmpty(metPin.getText().toString())
                    && TextUtils.isEmpty(metPwd.getText().toString())) {
                mBtnLogin.setEnabled(false);
            }
        } else {
            metPinSelect.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mThirdAppPin)) {
                // 默认显示第一个
                metPin.setText(mLoginers.get(0).mypin);
                // The stored password is filled in only when the intent asks for it with the
                // showpwd extra.
                if (getIntent().getBooleanExtra("showpwd", false)) {
                    metPwd.setText(mLoginers.get(0).pwd);
                }
            }
        }
    }

    /**
     * Does nothing without saved logins, so the arrow button can never open an empty list.
     */
    private void initPopWindow() {
        if (mLoginers == null || mLoginers.isEmpty()) {
            return;
        }
        View actionflow = LayoutInflater.from(this)
                .inflate(R.layout.layout_login_popwindow, null, false);
        mListView = (ListView) actionflow.findViewById(R.id.login_pop_list);
        mAdapter = new LoginPopWinAdapter(this);
        // The popup matches the width of the pin row and takes a third of the screen height, for
        // example 640 pixels on a 1920-pixel screen.
        final int height = App.getInst().getScreenHeight() / 3;
        final int width = mPinLine.getWidth();
        mLoginPopWindow = new OverflowPopWindow(this, actionflow, width, height);
        // Whenever the list closes, the arrow returns to its down state; showPopWindow sets the up
        // state when it reopens the list.
        mLoginPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (metPinSelect != null) {
                    metPinSelect.setImageResource(R.drawable.login_arrow_down_btn_selector);
                }
            }
        });
        // Only the pins are handed to the adapter, so onItemClick reads each item back as a
        // String.
        final ArrayList<Object> list = new ArrayList<Object>();
        for (TbLoginer loginer : mLoginers) {
            list.add(loginer.mypin);
        }
        mAdapter.setItems(list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoginPopWindow.showPopupWindow(mPinLine);
    }

    /**
     * Shows the stored avatar for the current pin, or the default picture when the pin is empty or
     * has no account record, then makes the input panel visible and focuses the pin field.
     */
    private void showPanelAll() {
        if (TextUtils.isEmpty(metPin.getText().toString())) {
            mImageHeader.setImageResource(R.drawable.default_user_avatar_);
        } else {
            TbAccountInfo accountInfo = DbHelper.queryAccountInfo(metPin.getText().toString().toLowerCase());
            if (accountInfo != null) {
                ImageLoader.getInstance().displayImage(mImageHeader, accountInfo.avatar,
                        R.drawable.default_user_avatar_);
            } else {
                mImageHeader.setImageResource(R.drawable.default_user_avatar_);
            }
        }
        mvPanelAll.setVisibility(View.VISIBLE);
        metPin.requestFocus();
        // The password clear button is shown only when the password field already holds text, for
        // example after showpwd pre-filled it.
        if (metPwd.getText().length() > 0) {
            metPwdDelete.setVisibility(View.VISIBLE);
        } else {
            metPwdDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Single place that switches between the in-flight and idle states, keeping the flag, dialog,
     * button and both fields in step.
     */
    private void changState(boolean isLogining) {
        if (isLogining) {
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

    @Override
    public void onBackPressed() {
        // While logging in, back cancels the request and the pending timeout and stays on the
        // screen; otherwise it behaves as usual.
        if (mflagFogining) {
            dismissRequestDialog();
            mHandler.removeMessages(mWhatLoginMsg);
            ServiceManager.getInstance().cancelLogin();

            showMsg(getString(R.string.ui_msg_login_exit));
            changState(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
    }

    @Override
    public void onRequestDialogCancel() {
        // Cancelling the progress dialog aborts a running login the same way back does, but
        // without showing a message.
        if (mflagFogining) {
            dismissRequestDialog();
            mHandler.removeMessages(mWhatLoginMsg);
            ServiceManager.getInstance().cancelLogin();
            changState(false);
        }
    }

    @Override
    public void onServiceCommand(int command, Object data, Object related) {
        super.onServiceCommand(command, data, related);
        if (TcpConstant.NOTIFY_STATUS_LOGIN_SUCCESS == command) {
            // 登陆成功
            mHandler.removeMessages(mWhatLoginMsg);
            // A success only moves on when related is non-null; otherwise the form is simply
            // unlocked again.
            if (related != null) {
                // The settings are loaded if missing because the gesture password check below
                // reads mMySetting.
                if (AppConfig.getInst().mMySetting == null) {
                    AppConfig.getInst().loadMySetting();
                }
                try {
                    in_result authResult = (in_result) data;
                    LogUtils.e("TAG", "onServiceCommand, auth_result: " + authResult.toString());
                    // Saves the current pin and password with the synchronised time as a login
                    // record; a failure here is only logged and does not stop moving on.
                    DbHelper.saveLoginer(AppConfig.getInst().mMy.pin, AppConfig.getInst().mMy.pwd,
                            AppConfig.getInst().getSynchronizedTime());
                } catch (Exception e) {
                    LogUtils.e("TAG", "onServiceCommand, Exception: " + e.toString());
                }
                // Accounts without a gesture password are sent to create one; others go straight
                // to the main screen, and either way this screen finishes.
                if (TextUtils.isEmpty(AppConfig.getInst().mMySetting.gesture_password)) {
                    // 如果改用户没有设置手势密码
                    UIHelper.startCreateGesturePasswordActivity(ActivityLogin.this, true, false);
                } else {
                    UIHelper.showMainActivity(ActivityLogin.this);
                }
                finish();
            } else {
                changState(false);
            }
        } else if ((TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == command)
                || (TcpConstant.NOTIFY_STATUS_CR_ERROR == command)
                || (TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR == command)) {
            // 登陆失败
            mHandler.removeMessages(mWhatLoginMsg);
            changState(false);
            // Clears the current account so a failed attempt leaves no logged-in user behind.
            AppConfig.getInst().mMy = null;
            String msg = null;
            // A server-supplied reason is taken from a failure or a down_server_msg payload; if
            // both checks fail or the text is empty, a fixed message chosen by command is used.
            if ((data != null) && (data instanceof failure)) {
                failure failure = (failure) data;
                msg = ((failure.Body) failure.mBody).msg;
            }
            if ((data != null) && (data instanceof down_server_msg)) {
                down_server_msg serverMsg = (down_server_msg) data;
                msg = ((down_server_msg.Body) serverMsg.mBody).msg;
            }
            if (TextUtils.isEmpty(msg)) {
                if ((TcpConstant.NOTIFY_STATUS_LOGIN_FAILED == command)
                        || (TcpConstant.NOTIFY_STATUS_CONNECTED_ERROR == command)) {
                    msg = getString(R.string.err_login_failed);
                } else {
                    msg = getString(R.string.err_cr_failed);
                }
            }
            showMsg(msg);

            // The password is cleared after every failure so the next attempt needs it typed
            // again.
            metPwd.setText("");
        } else if (TcpConstant.NOTIFY_STATUS_CONNECTED_FAILED == command) {
            //TCP连接失败
            mHandler.removeMessages(mWhatLoginMsg);
            changState(false);
            AppConfig.getInst().mMy = null;
            showMsg(getString(R.string.err_connect_failed));
        }
    }

    /**
     * The two message codes must differ, because handleMessage tells the timeout and the delayed
     * list opening apart only by what.
     */
    private final int TEST_WHAT = 1001;
    private int mWhatLoginMsg = 1;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timeout path: the login is cancelled and the form unlocked, just as when the user
            // backs out.
            if (mWhatLoginMsg == msg.what) {
                ServiceManager.getInstance().cancelLogin();

                dismissRequestDialog();
                changState(false);

                showMsg(getString(R.string.ui_msg_global_time_out));
            } else if (TEST_WHAT == msg.what) {
                showPopWindow();
            } else {
                if (mScrollView != null) {
                }

            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are the pin strings set in initPopWindow; an empty pin leaves the fields
        // untouched, but the list is closed in every case.
        String pin = (String) mAdapter.getItem(position);
        if (!TextUtils.isEmpty(pin)) {
            metPin.setText(pin);
            // Moves the cursor to the end of the chosen pin.
            metPin.setSelection(pin.length());

            TbAccountInfo accountInfo = DbHelper.queryAccountInfo(metPin.getText().toString().toLowerCase());
            if (accountInfo != null) {
                ImageLoader.getInstance().displayImage(mImageHeader, accountInfo.avatar,
                        R.drawable.default_user_avatar_);
            } else {
                mImageHeader.setImageResource(R.drawable.default_user_avatar_);
            }

            // The old password belongs to the previous account, so it is cleared when a different
            // pin is picked.
            metPwd.setText("");
        }
        mLoginPopWindow.dismiss();
    }

    private TextWatcher mPwdTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // The login button is enabled only while both the pin and the password hold text; the pin
        // watcher applies the same rule, so either field can change the state.
        public void afterTextChanged(Editable s) {
            if (s.length() > 0 && metPin.getText().toString().length() > 0) {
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
    };
    private TextWatcher mPinTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Besides the button and clear-icon state, each pin edit looks up the account record and
        // swaps the avatar, falling back to the default picture for an unknown pin.
        public void afterTextChanged(Editable s) {
            if (s.length() > 0 && metPwd.getText().toString().length() > 0) {
                mBtnLogin.setEnabled(true);
            } else {
                mBtnLogin.setEnabled(false);
            }

            if (metPin.getText().length() > 0) {
                metPinDelete.setVisibility(View.VISIBLE);
            } else {
                metPinDelete.setVisibility(View.GONE);
            }

            TbAccountInfo accountInfo = DbHelper.queryAccountInfo(metPin.getText().toString().toLowerCase());
            if (accountInfo != null) {
                ImageLoader.getInstance().displayImage(mImageHeader, accountInfo.avatar,
                        R.drawable.default_user_avatar_);
            } else {
                mImageHeader.setImageResource(R.drawable.default_user_avatar_);
            }
        }
    };

    /**
     * 点击输入框上方区域，软键盘消失
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the initial touch is checked; the y coordinate and the pin row location are both
        // taken relative to the window, so they can be compared directly.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mPinLine != null) {
            float y = event.getY();
            //获取输入框当前的location位置
            int[] location = new int[2];
            mPinLine.getLocationInWindow(location);
            float panelY = location[1]; //输入框最上端到窗口顶端的距离
            // A touch above the pin row closes the keyboard; below it, nothing is hidden.
            if (y < panelY) { //点击位置在控件上方
                //隐藏软键盘
                View v = getCurrentFocus();
                if (v != null) {
                    InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // The event is always passed on, so views still receive the touch after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(event);
    }

}
