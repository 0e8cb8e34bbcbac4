/*
 * Drives the forgot-password screen. The user enters a phone number, asks for an SMS code, types
 * the code and a new password twice, then confirms. Tapping the code button first checks that the
 * number is registered and then requests the SMS; the returned serial (mSn) and expiry start a
 * one-second Handler countdown on the button. Confirming runs local checks, verifies the SMS code
 * to get a token, then submits phone, token and new password. The requests chain through
 * EventLister callbacks keyed by a request tag, and success broadcasts the phone and password
 * locally and closes the screen.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepSendSmsVerifyCode;
import jd.cdyjy.jimcore.http.entities.IepVerifySmsCode;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.protocol.TCheckRegistPhone;
import jd.dd.waiter.http.protocol.TFindBackPwd;
import jd.dd.waiter.http.protocol.TSendSmsVerifyCode;
import jd.dd.waiter.http.protocol.TVerifySmsCode;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * 找回密码页面
 */
public class ActivityFindBackPwd extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, kept for the local broadcast sent when the reset succeeds.
     */
    private Context mContext;
    //手机号
    private EditText mPhoneNumEt;
    //手机号叉
    private View mPhoneNumDel;
    //验证码
    private EditText mAuthEt;
    //验证码叉
    private View mAuthEtDel;
    //获取验证码
    private TextView mGetAuthNumTv;
    //新密码
    private EditText mNewPwd;
    //新密码叉
    private View mNewPwdDel;
    //确认密码
    private EditText mConfirmPwdEt;
    //确认密码叉
    private View mConfirmPwdDel;
    //确定
    private View mConfirmBtn;
    //返回登录
    private TextView mBackLoginTv;

    /**
     * Token from a successful SMS-code verification; cleared on each new code request and sent
     * with the new password in the reset request.
     */
    private String mToken;
    /**
     * Serial from the send-SMS response. A non-empty value means a code was sent for the current
     * number: checkInput refuses to go on without it, the verify request sends it, and any edit to
     * the phone number clears it.
     */
    private String mSn;


    // 发送验证码
    private TSendSmsVerifyCode mTSendSmsVerifyCode;
    /**
     * Request tags like this one tell EventLister.onFinished which response to read; they are
     * matched only there and never by the countdown Handler.
     */
    private static final int WHAT_SEND_SMS_VERIFY_CODE = 2;

    // 倒计时
    private static final int HANDLER_WHAT_START_COUNT = 100;
    /**
     * Created lazily by startCount; onDestroy removes its pending ticks and drops it.
     */
    private Handler mHandler;
    /**
     * Seconds left in the countdown, seeded from the send-SMS response's expireSecs and
     * decremented once per tick; a value below zero ends the countdown.
     */
    private int mCount;

    //校验验证码
    private TVerifySmsCode mTVerifySmsCode;
    private static final int WHAT_VERIFY_SMS_CODE = 3;

    //找回密码
    private TFindBackPwd mTFindBackPwd;
    private static final int WHAT_FIND_BACK_PWD = 4;

    //判断手机号是否已经注册
    private TCheckRegistPhone mTCheckRegistPhone;
    private static final int WHAT_CHECK_PHONE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; the views are looked up in onContentChanged, which the framework
        // calls once the content view is in place.
        setContentView(R.layout.activity_find_back_pwd);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mContext = this;

        getNavigationBar().setTitle(R.string.find_back_pwd);

        mPhoneNumEt = (EditText) this.findViewById(R.id.tel_num);
        mPhoneNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text; checkNextBtnEnable reads
                // these icon visibilities as its "field is filled" signals, so each watcher
                // updates its icon before calling it.
                if (s.length() > 0) {
                    mPhoneNumDel.setVisibility(View.VISIBLE);

                    // An edit to the number after a code was sent invalidates that code: the typed
                    // code is cleared, mSn is dropped so confirm stays blocked until a new code is
                    // requested, and the countdown is cut short.
                    if(!TextUtils.isEmpty(mSn)){
                        //已经获取到了验证码，清空验证码
                        mAuthEt.setText("");
                        mSn = null;
                        stopCount();
                        showMsg(getString(R.string.notification_phone_changed));
                    }
                } else {
                    mPhoneNumDel.setVisibility(View.GONE);
                }

                checkNextBtnEnable();
            }
        });
        // Assigned after the watcher is attached; the watcher only runs on later edits, by which
        // time this field is set.
        mPhoneNumDel = this.findViewById(R.id.tel_num_del);
        mPhoneNumDel.setOnClickListener(this);

        mAuthEt = (EditText) this.findViewById(R.id.auth_num);
        mAuthEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mAuthEtDel.setVisibility(View.VISIBLE);
                } else {
                    mAuthEtDel.setVisibility(View.GONE);
                }

                checkNextBtnEnable();
            }
        });
        mAuthEtDel = this.findViewById(R.id.auth_num_del);
        mAuthEtDel.setOnClickListener(this);

        mNewPwd = (EditText) this.findViewById(R.id.new_pwd);
        mNewPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mNewPwdDel.setVisibility(View.VISIBLE);
                } else {
                    mNewPwdDel.setVisibility(View.GONE);
                }

                checkNextBtnEnable();
            }
        });
        mNewPwdDel = this.findViewById(R.id.new_pwd_del);
        mNewPwdDel.setOnClickListener(this);

        mConfirmPwdEt = (EditText) this.findViewById(R.id.confirm_pwd);
        mConfirmPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mConfirmPwdDel.setVisibility(View.VISIBLE);
                } else {
                    mConfirmPwdDel.setVisibility(View.GONE);
                }

                checkNextBtnEnable();
            }
        });
        mConfirmPwdDel = this.findViewById(R.id.confirm_pwd_del);
        mConfirmPwdDel.setOnClickListener(this);

        mGetAuthNumTv = (TextView) this.findViewById(R.id.get_auth);
        mGetAuthNumTv.setOnClickListener(this);

        mConfirmBtn = this.findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(this);

        mBackLoginTv = (TextView) this.findViewById(R.id.back_login_tv);
        mBackLoginTv.setOnClickListener(this);
        // Underlines the back-to-login link by setting the paint flag directly.
        mBackLoginTv.getPaint().setUnderlineText(true);

        // Runs once while all fields are empty, so the confirm button starts disabled.
        checkNextBtnEnable();
    }

    /**
     * 检查下一步按钮是否使能，只要有输入框的内容为空，则按钮不可使用
     */
    private void checkNextBtnEnable() {
        // Uses each clear icon's visibility as a proxy for non-empty text; with phone, code and
        // new password filled but confirmation empty, mConfirmPwdDel is GONE and the button stays
        // disabled.
        if (mPhoneNumDel.getVisibility() == View.VISIBLE && mAuthEtDel.getVisibility() == View.VISIBLE
                && mNewPwdDel.getVisibility() == View.VISIBLE && mConfirmPwdDel.getVisibility() == View.VISIBLE) {
            mConfirmBtn.setEnabled(true);
        } else {
            mConfirmBtn.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelTasker();
        // Removing pending ticks stops the countdown from re-posting itself and touching views
        // after the activity is gone.
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_WHAT_START_COUNT);
            mHandler = null;
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        super.onLocalLightweightNotify(intent);
    }

    @Override
    public void onServiceCommand(int cmdId, Object param1, Object param2) {
        super.onServiceCommand(cmdId, param1, param2);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_auth:
                // On a failed check the button stays enabled; on success getAuthCode disables it
                // until a callback or the countdown re-enables it.
                if (checkTel()) {
                    getAuthCode();
                }
                break;
            case R.id.auth_num_del:
                // Setting empty text also fires the field's watcher, which hides the icon and
                // re-runs checkNextBtnEnable.
                mAuthEt.setText("");
                mAuthEtDel.setVisibility(View.GONE);
                break;
            case R.id.tel_num_del:
                mPhoneNumEt.setText("");
                mPhoneNumDel.setVisibility(View.GONE);
                break;
            case R.id.new_pwd_del:
                mNewPwd.setText("");
                mNewPwdDel.setVisibility(View.GONE);
                break;
            case R.id.confirm_pwd_del:
                mConfirmPwdEt.setText("");
                mConfirmPwdDel.setVisibility(View.GONE);
                break;
            case R.id.confirm_btn:
                // The server chain starts only when every local check passes, in the order phone,
                // code, sent serial, new password, confirmation.
                if (checkInput())
                    confirm();
                break;
            case R.id.back_login_tv:
                finish();
                break;
        }
    }

    private void confirm() {
        // Confirmation first verifies the SMS code; the reset itself is sent only from the verify
        // callback once a token arrives.
        requestVerifySmsCode();
    }

    /**
     * 获取验证码
     */
    private void getAuthCode() {
        // Drops the serial and token of an earlier round, so a stale code cannot be confirmed
        // while the new request is in flight.
        mSn = null;
        mToken = null;
        requestCheckRegister();
        // Disabled at once so repeated taps cannot fire parallel registration checks; each failure
        // branch in onFinished re-enables it.
        mGetAuthNumTv.setEnabled(false);
    }

    /**
     * 开始短信倒计时
     */
    private void startCount() {
        if (mHandler == null) {
            // The label is read once when the Handler is built; each tick shows the label plus the
            // current count, then decrements it. With expireSecs 60 the button shows 60s, 59s ...
            // 1s a second apart; the tick that writes 0s drops mCount to -1 and at once restores
            // the plain label and re-enables the button.
            mHandler = new Handler() {
                String authNumLabel = getResources().getString(R.string.get_auth_num);
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case HANDLER_WHAT_START_COUNT:
                            mGetAuthNumTv.setText(authNumLabel + (mCount--) + "s");
                            if(mCount < 0) {
                                mGetAuthNumTv.setText(authNumLabel);
                                mGetAuthNumTv.setEnabled(true);
                            }else {
                                mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_START_COUNT, 1000);
                            }
                            break;
                    }
                }
            };
        }
        mGetAuthNumTv.setEnabled(false);
        // The first tick is posted without delay, so the count appears immediately.
        mHandler.sendEmptyMessage(HANDLER_WHAT_START_COUNT);
    }

    /**
     * 停止短信倒计时
     */
    private void stopCount() {
        // Pending ticks are kept: the next tick, within about a second, writes 0s, drives mCount
        // to -1, then restores the label and re-enables the button.
        mCount = 0;
    }

    /**
     * 检测手机号码
     */
    public boolean checkTel() {
        String tel = mPhoneNumEt.getText() == null ? null : mPhoneNumEt.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            showMsg(getString(R.string.notification_empty_phone));
            mPhoneNumEt.setFocusable(true);
            return false;
        }
        // Passes only with exactly 11 characters that isNumeric accepts: 12345678901 passes, while
        // 23456789012 and 1234567890 fail.
        if (tel.length() != 11 || !isNumeric(tel)) {
            showMsg(getString(R.string.notification_invalid_phone));
            mPhoneNumEt.setFocusable(true);
            return false;
        }
        return true;
    }

    /**
     * 验证码校验
     */
    public boolean checkAuth() {
        String auth = mAuthEt.getText() == null ? null : mAuthEt.getText().toString();
        // Only emptiness is checked here; the code's content is judged by the verify request.
        if (TextUtils.isEmpty(auth)) {
            showMsg(getString(R.string.notification_empty_validate_code));
            mAuthEt.setFocusable(true);
            return false;
        }
        return true;
    }

    /**
     * 密码的有效性校验
     */
    public boolean chechPwd() {
        String pwd = mNewPwd.getText() == null ? null : mNewPwd.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            showMsg(getString(R.string.notification_empty_password));
            mNewPwd.setFocusable(true);
            return false;
        }
        // Length must be 6 to 20 and isPwdEffective must accept the text: abc123 passes, abcdef
        // fails on character mix, ab1 fails on length.
        if (pwd.length() < 6 || pwd.length() > 20 || !isPwdEffective(pwd)) {
            showMsg(getString(R.string.notification_invalid_password));
            mNewPwd.setFocusable(true);
            return false;
        }
        return true;
    }


    /**确认密码
     */
    public boolean checkConfimPwd() {
        String confirm = mConfirmPwdEt.getText() == null ? null : mConfirmPwdEt.getText().toString();
        if (TextUtils.isEmpty(confirm)) {
            showMsg(getString(R.string.notification_retype_password));
            mConfirmPwdEt.setFocusable(true);
            return false;
        }

        String pwd = mNewPwd.getText() == null ? null : mNewPwd.getText().toString();
        // confirm is known non-empty here, so calling equals on it cannot throw even when pwd is
        // null.
        if (!confirm.equals(pwd)) {
            showMsg(getString(R.string.notification_confirm_password_not_match));
            mConfirmPwdEt.setFocusable(true);
            return false;
        }
        return true;
    }


    private boolean checkInput() {
        if(checkTel() && checkAuth()) {
            // The serial check sits between the code and password checks: a typed code when none
            // was ever sent shows the no-code message and returns false without checking
            // passwords.
            if(TextUtils.isEmpty(mSn)) {
                showMsg(getString(R.string.notification_no_validate_code));
            }else if(chechPwd() && checkConfimPwd()){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断手机号是否已经注册
     */
    private void requestCheckRegister() {
        // Each call builds a new protocol object that replaces the field, and onFinished reads the
        // response from whichever object the field then holds.
        mTCheckRegistPhone  = new TCheckRegistPhone();
        addAutoFinishTasker(mTCheckRegistPhone);
        mTCheckRegistPhone.setMobile(mPhoneNumEt.getText().toString());
        mTCheckRegistPhone.setOnEventListener(new EventLister(WHAT_CHECK_PHONE));
        mTCheckRegistPhone.execute();
    }


    /**
     * 获取短信验证码
     */
    private void requestSendSmsAuthCode() {
        mTSendSmsVerifyCode = new TSendSmsVerifyCode();
        addAutoFinishTasker(mTSendSmsVerifyCode);
        mTSendSmsVerifyCode.setMobile(mPhoneNumEt.getText().toString(), "findpwd");
        mTSendSmsVerifyCode.setOnEventListener(new EventLister(WHAT_SEND_SMS_VERIFY_CODE));
        mTSendSmsVerifyCode.execute();
    }

    /**
     * 验证接口
     */
    private void requestVerifySmsCode() {
        mTVerifySmsCode = new TVerifySmsCode();
        addAutoFinishTasker(mTVerifySmsCode);
        // Sends the serial with the phone and typed code; the phone read here matches the one the
        // code was sent to, because any edit clears mSn and checkInput then blocks confirm.
        mTVerifySmsCode.setParam(mSn, mPhoneNumEt.getText().toString(), mAuthEt.getText().toString());
        mTVerifySmsCode.setOnEventListener(new EventLister(WHAT_VERIFY_SMS_CODE));
        mTVerifySmsCode.execute();
        // Shown after execute; onFinished dismisses it at the start of each callback.
        showRequestDialog();
    }

    /**
     * 找回密码
     */
    private void requestFindBackPwd() {
        mTFindBackPwd = new TFindBackPwd();
        addAutoFinishTasker(mTFindBackPwd);
        // Uses the token from the verify response; this method is reached only when that token is
        // non-empty.
        mTFindBackPwd.setParam(mPhoneNumEt.getText().toString(), mToken, mNewPwd.getText().toString());
        mTFindBackPwd.setOnEventListener(new EventLister(WHAT_FIND_BACK_PWD));
        mTFindBackPwd.execute();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 点击确定按钮上方区域时隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mConfirmBtn != null) {
            // Activity-level touch coordinates and getLocationInWindow are both window-relative,
            // so they compare directly: with the button's top at y=900, a tap at y=400 hides the
            // keyboard and a tap at y=950 does not.
            float y = ev.getY();
            int[] location = new int[2];
            mConfirmBtn.getLocationInWindow(location);
            float panelY = location[1];
            if (y < panelY) {
                View v = getCurrentFocus();
                InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (v != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the tap.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 正则匹配判断是否为以1开头的数字
     */
    private boolean isNumeric(String str) {
        // With matches() the whole string must be a 1 followed only by digits; checkTel adds the
        // length rule.
        String regex = "1[0-9]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 字母、数字、特殊字符，且字母、数字和特殊字符至少包含2种
     */
    private boolean isPwdEffective(String pwd) {
        String chars = "[a-zA-Z]";
        String integers = "[0-9]";
        String signs = "[-_~!@#$%^&*()+|`=;:'<>,.?/]";
        String lead = "[a-zA-Z0-9]*";
        // Unlike lead, tail also accepts every sign, so signs may follow in the trailing run.
        String tail = "[a-zA-Z0-9~!@#$%^&*()+|`=;:'<>,.?/_-]*";
        // Each alternative needs two adjacent runs of different classes after an optional
        // letter-digit lead, which is how two of letters, digits and signs are required: abc123
        // matches part1 with lead ab, chars c, integers 123, while abcdef matches none. Characters
        // outside the three classes, such as spaces, fit no alternative.
        String part1 = lead + chars + "+" + integers + "+" + signs + "*" + tail;
        String part2 = lead + integers + "+" + chars + "+" + signs + "*" + tail;
        String part3 = lead + chars + "+" + integers + "*" + signs + "+" + tail;
        String part4 = lead + signs + "+" + integers + "*" + chars + "+" + tail;
        String part5 = lead + chars + "*" + integers + "+" + signs + "+" + tail;
        String part6 = lead + chars + "*" + signs + "+" + integers + "+" + tail;
        // matches() demands that the whole password fit one alternative; the trailing empty
        // alternative can match only an empty password, which chechPwd rejects before calling
        // here.
        String regex = "^" + part1 + "|" + part2 + "|" + part3 + "|" + part4 + "|" + part5 + "|" + part6 + "|$";

        Pattern pattern = Pattern.compile(regex);
        Matcher isPwd = pattern.matcher(pwd);
        return isPwd.matches();
    }

    /**
     * One listener per request, tagged with that request's constant; it reads results from the
     * activity's protocol fields, not from the message.
     */
    public class EventLister implements HttpTaskRunner.IEventListener {
        private int what;

        public EventLister(int what) {
            this.what = what;
        }

        @Override
        public void onFinished(Message msg) {

            // Called for every request, though only the verify request shows the dialog.
            dismissRequestDialog();

            switch (what) {
                case WHAT_CHECK_PHONE:
                    if (mTCheckRegistPhone != null && mTCheckRegistPhone.requestSuccess()) {
                        // Code 114 means the number is registered, so the flow goes on to send the
                        // SMS; code 1 and any other code stop it with a message and re-enable the
                        // code button.
                        if (mTCheckRegistPhone.code == 114) {
                            //已经注册过了
                            requestSendSmsAuthCode();
                        } else if (mTCheckRegistPhone.code == 1){
                            mGetAuthNumTv.setEnabled(true);
                            showMsg("手机号码未注册，不需要找回密码");
                        } else {
                            mGetAuthNumTv.setEnabled(true);
                            showMsg(mTCheckRegistPhone.msg);
                        }
                    } else {
                        mGetAuthNumTv.setEnabled(true);
                        showMsg("验证手机号失败，请稍后重试！");
                    }
                    break;
                case WHAT_SEND_SMS_VERIFY_CODE:
                    if (mTSendSmsVerifyCode != null && mTSendSmsVerifyCode.requestSuccess()) {
                        IepSendSmsVerifyCode result = mTSendSmsVerifyCode.mData;
                        if (result != null) {
                            // Only code 1 with a response body stores the serial and starts the
                            // countdown; the server message is shown in every case.
                            if (mTSendSmsVerifyCode.code == 1) {
                                mCount = result.expireSecs;
                                mSn = result.sn;
                                startCount();
                            } else {
                                mGetAuthNumTv.setEnabled(true);
                            }
                        } else {
                            mGetAuthNumTv.setEnabled(true);
                        }
                        showMsg(mTSendSmsVerifyCode.msg);
                    } else {
                        mGetAuthNumTv.setEnabled(true);
                        showMsg("请求发送验证码失败，请稍后重试！");
                    }
                    break;
                case WHAT_VERIFY_SMS_CODE:
                    if (mTVerifySmsCode != null && mTVerifySmsCode.requestSuccess()) {
                        IepVerifySmsCode result = mTVerifySmsCode.mData;
                        // An empty token on code 1 ends the chain with no message, leaving the
                        // user on the form.
                        if (result != null && mTVerifySmsCode.code == 1) {
                            mToken = result.token;
                            if (!TextUtils.isEmpty(mToken)) {
                                requestFindBackPwd();
                            }
                        } else {
                            showMsg(mTVerifySmsCode.msg);
                        }
                    } else {
                        showMsg("注册失败，请稍后重试！");
                    }
                    break;
                case WHAT_FIND_BACK_PWD:
                    if (mTFindBackPwd != null && mTFindBackPwd.requestSuccess()) {
                        // Only code 203 counts as success: the phone and new password are
                        // broadcast locally before finishing, and the server message is shown
                        // either way.
                        if (mTFindBackPwd.code == 203) {
                            BCLocaLightweight.notifyFindPwdSucess(mContext, mPhoneNumEt.getText().toString(), mNewPwd.getText().toString());
                            finish();
                        }
                        showMsg(mTFindBackPwd.msg);
                    } else {
                        showMsg("找回密码失败，请稍后重试！");
                    }
                    break;
            }
            // Detaches the finished protocol's listener and clears the message's reference to it;
            // the listener is a non-static inner class and so holds this activity.
            if (msg != null && msg.obj != null && msg.obj instanceof TBaseProtocol) {
                TBaseProtocol protocol = (TBaseProtocol) msg.obj;
                protocol.setOnEventListener(null);
                msg.obj = null;
            }
        }
    }
}
