/*
 * First step of sign-up: the user enters a phone number, gets an SMS code, types it, and goes on
 * to set a password. Tapping get-code checks the number locally, then asks the server whether it
 * may register. On code 1 it chains straight into the send-SMS request, whose success stores the
 * serial mSn and starts a per-second countdown on the button. Next re-validates the inputs and
 * requires mSn, then sends serial, phone and code for verification. Every request reports to an
 * EventLister tagged with a WHAT_ constant, and editing the phone after a code was sent discards
 * the serial and the typed code.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepSendSmsVerifyCode;
import jd.cdyjy.jimcore.http.entities.IepVerifySmsCode;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.http.protocol.TCheckRegistPhone;
import jd.dd.waiter.http.protocol.TSendSmsVerifyCode;
import jd.dd.waiter.http.protocol.TVerifySmsCode;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.DialogUtil;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 注册页面
 */
public class ActivitySignUp extends BaseActivity implements View.OnClickListener
{
    /**
     * 填写手机号码
     */
    private EditText mPhoneNumEt;
    /**
     * 删除手机号码填写EditText
     */
    private View mPhoneNumDel;
    /**
     * 填写验证码
     */
    private EditText mAuthEt;
    /**
     * 删除验证码填写EditText
     */
    private View mAuthEtDel;
    /**
     * Get-code button: disabled while a request or the countdown runs, and its label shows the
     * remaining seconds.
     */
    private TextView mGetAuthNumTv;
    private View mNextBtn;
    private CheckBox mProtoclCb;
    private TextView mProtoclTv;
    private Context mContext;
    /**
     * Serial returned with a sent SMS code. When non-empty, a code has been sent for the current
     * number; checkInput requires it and requestVerifySmsCode sends it.
     */
    private String mSn;
    /**
     * Seconds left in the countdown, seeded from the server's expireSecs and decremented once per
     * tick.
     */
    private int mCount;
    /**
     * Created lazily by startCount and set to null in onDestroy.
     */
    private Handler mHandler;
    private TextView mHavePinTv;

    /**
     * Tags for EventLister, selecting which response branch handles a finished request.
     */
    private static final int WHAT_CHECK_PHONE = 1;
    private static final int WHAT_SEND_SMS_VERIFY_CODE = 2;
    private static final int WHAT_VERIFY_SMS_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        mContext = this;

        initNavigationBar();
        setSwipeToFinishEnable(false);

        mPhoneNumEt = (EditText) findViewById(R.id.tel_num);
        mPhoneNumEt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int len = s.length();
                if (len > 0)
                {
                    mPhoneNumDel.setVisibility(View.VISIBLE);

                    // 修改手机号码时需要重新获取短信验证码
                    if (!TextUtils.isEmpty(mSn))
                    {
                        mAuthEt.setText("");
                        mSn = null;
                        // Ends the running countdown on its next tick; see stopCount.
                        stopCount();
                        showMsg(getString(R.string.notification_phone_changed));
                    }
                }
                else
                {
                    mPhoneNumDel.setVisibility(View.GONE);
                }

                // The delete icon's visibility doubles as the "field is non-empty" flag read by
                // checkNextBtnEnable, so it must be updated before this call.
                checkNextBtnEnable();
            }
        });
        mPhoneNumDel = findViewById(R.id.tel_num_del);
        mPhoneNumDel.setOnClickListener(this);

        mAuthEt = (EditText) findViewById(R.id.auth_num);
        mAuthEt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int len = s.length();
                if (len > 0)
                {
                    mAuthEtDel.setVisibility(View.VISIBLE);
                }
                else
                {
                    mAuthEtDel.setVisibility(View.GONE);
                }

                // Same rule as the phone field: the icon is updated first, then the next button is
                // rechecked.
                checkNextBtnEnable();
            }
        });
        mAuthEtDel = findViewById(R.id.auth_num_del);
        mAuthEtDel.setOnClickListener(this);

        mGetAuthNumTv = (TextView) findViewById(R.id.get_auth);
        mGetAuthNumTv.setOnClickListener(this);

        mNextBtn = findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        mProtoclCb = (CheckBox) findViewById(R.id.protocl_check_box);
        // The agreement box starts checked, so checkProtocl passes unless the user unticks it.
        mProtoclCb.setChecked(true);

        mProtoclTv = (TextView) findViewById(R.id.protocl_tv);
        // The agreement text is HTML-formatted; tapping it opens the EULA page in the web view
        // screen.
        mProtoclTv.setText(Html.fromHtml(getResources().getString(R.string.read_protocl)));
        mProtoclTv.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                UIHelper.openWebViewActivity(mContext, getResources().getString(R.string.protocl_tilte),
                                SellerConstant.DOMAIN_EULA);
            }
        });

        mHavePinTv = (TextView) findViewById(R.id.have_pin_tv);
        mHavePinTv.setOnClickListener(this);
        mHavePinTv.getPaint().setUnderlineText(true);

        // Sets the next button's starting state from the initial visibility of both delete icons.
        checkNextBtnEnable();
    }

    private void checkNextBtnEnable()
    {
        // Next is enabled only while both delete icons are shown, for example a filled phone with
        // an empty code leaves it disabled.
        if (mPhoneNumDel.getVisibility() == View.VISIBLE && mAuthEtDel.getVisibility() == View.VISIBLE)
        {
            mNextBtn.setEnabled(true);
        }
        else
        {
            mNextBtn.setEnabled(false);
        }
    }

    private void initNavigationBar()
    {
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(4);
        navigationBar.setTitle(R.string.rigest);

        // Adds the back item; its click reaches onNavigationItemClick, which routes it to
        // onBackPressed.
        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(navigationBar.newNavigationBarItem(
                        R.id.back, null,
                        R.drawable.ic_back,
                        3));
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem navigationBarItem)
    {
        int id = navigationBarItem.getId();

        switch (id)
        {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Pending info is cleared as soon as back is pressed, whichever dialog button is chosen
        // afterwards.
        AppConfig.getInst().clearPendingInfo();

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        };
        // The dialog cannot be dismissed by touching outside or pressing back; only the confirm
        // button finishes the screen, and cancel simply closes the dialog.
        DialogUtil.showDialogWithOkCancel(this, getString(R.string.notification_abandon_sing_up),
                        okListener,
                        getResources().getString(R.string.button_confirm), cancelListener, getResources().getString(
                                        R.string.button_cancel)).setCancelable(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        cancelTasker();

        if (mHandler != null)
        {
            // Drops any queued countdown tick so none runs after destroy. Because the field is
            // nulled, a later startCount would build a fresh handler.
            mHandler.removeMessages(HANDLER_WHAT_START_COUNT);
            mHandler = null;
        }
    }

    @Override
    public void onLocalLightweightNotify(Intent intent)
    {
        super.onLocalLightweightNotify(intent);
    }

    @Override
    public void onServiceCommand(int command, Object object1, Object object2)
    {
        super.onServiceCommand(command, object1, object2);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.get_auth:
                // The server is contacted only after the number passes the local format check.
                if (checkTel())
                {
                    getAuthCode();
                }
                break;
            case R.id.tel_num_del:
                // Setting empty text also fires the phone watcher, which hides the icon and
                // disables Next.
                mPhoneNumEt.setText("");
                mPhoneNumDel.setVisibility(View.GONE);
                break;
            case R.id.auth_num_del:
                mAuthEt.setText("");
                mAuthEtDel.setVisibility(View.GONE);
                break;
            case R.id.next_btn:
                // Next re-runs every check, including the serial and agreement, before sending the
                // verification request.
                if (checkInput())
                {
                    next();
                }
                break;
            case R.id.have_pin_tv:
                finish();
                break;
        }
    }

    private void getAuthCode()
    {
        // Clearing the serial first means Next is refused until a new send succeeds. The button
        // stays disabled until a response re-enables it or the countdown ends.
        mSn = null;
        requestCheckRegister();
        mGetAuthNumTv.setEnabled(false);
    }

    private void next()
    {
        // Only starts verification; moving to the next screen happens in EventLister once the
        // server answers.
        requestVerifySmsCode();
    }

    private static final int HANDLER_WHAT_START_COUNT = 100;

    /**
     * With expireSecs 60, the first tick runs at once and shows 60s with mCount becoming 59. Each
     * later tick follows 1000 ms after the previous one, down to 0s with mCount becoming -1. That
     * tick restores the plain label and re-enables the button, so 61 values are shown over about
     * 60 seconds.
     */
    private void startCount()
    {
        if (mHandler == null)
        {
            mHandler = new Handler()
            {
                // The label text is read once, when the handler is built.
                String authNumText = getResources().getString(R.string.get_auth_num);

                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case HANDLER_WHAT_START_COUNT:
                            // Post-decrement: the value shown is the one before this tick's
                            // decrement.
                            mGetAuthNumTv.setText(authNumText + mCount-- + "s");

                            if (mCount < 0)
                            {
                                mGetAuthNumTv.setText(authNumText);
                                mGetAuthNumTv.setEnabled(true);
                            }
                            else
                            {
                                mHandler.sendEmptyMessageDelayed(HANDLER_WHAT_START_COUNT, 1000);
                            }
                            break;
                    }
                }
            };
        }
        mGetAuthNumTv.setEnabled(false);
        mHandler.sendEmptyMessage(HANDLER_WHAT_START_COUNT);
    }

    private void stopCount()
    {
        // Does not remove the queued message. The next tick shows 0s, drops mCount to -1, and so
        // restores the label and enables the button within about a second.
        mCount = 0;
    }

    private boolean checkTel()
    {
        boolean result = false;

        String phonenum = mPhoneNumEt.getText() == null ? null : mPhoneNumEt.getText().toString();
        if (TextUtils.isEmpty(phonenum))
        {
            showMsg(getString(R.string.notification_empty_phone));
            mPhoneNumEt.setFocusable(true);
        }
        else
        {
            // Accepted numbers are exactly 11 characters, start with 1 and contain only digits:
            // 12345678901 passes, while 22345678901 and the 10-character 1234567890 fail.
            if (phonenum.length() == 11 && isNumeric(phonenum))
            {
                result = true;
            }
            else
            {
                showMsg(getString(R.string.notification_invalid_phone));
                mPhoneNumEt.setFocusable(true);
            }
        }

        return result;
    }

    /**
     * Only emptiness is checked here; whether the code is right is left to the server.
     */
    private boolean checkAuth()
    {
        boolean result = false;

        String authnum = mAuthEt.getText() == null ? null : mAuthEt.getText().toString();
        if (TextUtils.isEmpty(authnum))
        {
            showMsg(getString(R.string.notification_empty_validate_code));
            mAuthEt.setFocusable(true);
        }
        else
        {
            result = true;
        }

        return result;
    }

    private boolean checkProtocl()
    {
        boolean result = false;

        if (!mProtoclCb.isChecked())
        {
            showMsg(getString(R.string.notification_eula_required));
        }
        else
        {
            result = true;
        }

        return result;
    }

    /**
     * Checks run in order phone, code, serial, agreement. Short-circuiting means only the first
     * failure's message is shown, and a missing serial means no code was sent for the current
     * number.
     */
    private boolean checkInput()
    {
        boolean result = false;

        if (checkTel() && checkAuth())
        {
            if (!TextUtils.isEmpty(mSn))
            {
                result = checkProtocl();
            }
            else
            {
                showMsg(getString(R.string.notification_no_validate_code));
            }
        }

        return result;
    }

    /**
     * 判断是否为以1开头的数字串
     */
    private boolean isNumeric(String str)
    {
        // matches() must cover the whole string, so the text must be a 1 followed only by digits.
        Pattern pattern = Pattern.compile("1[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A touch-down above the top edge of the next button hides the soft keyboard. Touches on
        // or below it keep the keyboard open, and the event is always passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mNextBtn != null)
        {
            float y = ev.getY();
            int[] location = new int[2];
            mNextBtn.getLocationInWindow(location);
            float footerY = location[1];
            if (y < footerY)
            {
                View v = getCurrentFocus();
                if (v != null)
                {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * One listener per request; the what value given at construction picks the branch that
     * interprets the finished request's stored protocol object.
     */
    public class EventLister implements HttpTaskRunner.IEventListener
    {
        private int what;

        public EventLister(int what)
        {
            this.what = what;
        }

        @Override
        public void onFinished(Message msg)
        {
            // Dismissed for every result, although only requestVerifySmsCode shows the dialog.
            dismissRequestDialog();

            switch (what)
            {
                case WHAT_CHECK_PHONE:
                    if (mTCheckRegistPhone != null && mTCheckRegistPhone.requestSuccess())
                    {
                        // Code 1 means the number may register, so the SMS request follows at
                        // once. Any other code re-enables the button and shows the server's
                        // message.
                        if (mTCheckRegistPhone.code == 1)
                        {
                            requestSendSmsAuthCode();
                        }
                        else
                        {
                            mGetAuthNumTv.setEnabled(true);
                            showMsg(mTCheckRegistPhone.msg);
                        }
                    }
                    else
                    {
                        mGetAuthNumTv.setEnabled(true);
                        showMsg(getString(R.string.notification_validate_phone_failed));
                    }
                    break;
                case WHAT_SEND_SMS_VERIFY_CODE:
                    if (mTSendSmsVerifyCode != null && mTSendSmsVerifyCode.requestSuccess())
                    {
                        IepSendSmsVerifyCode data = mTSendSmsVerifyCode.mData;
                        if (data != null)
                        {
                            // The serial and expiry are kept, and the countdown started, only on
                            // code 1. The server's message is shown either way.
                            if (mTSendSmsVerifyCode.code == 1)
                            {
                                mCount = data.expireSecs;
                                mSn = data.sn;
                                startCount();
                            }
                            else
                            {
                                mGetAuthNumTv.setEnabled(true);
                            }

                            showMsg(mTSendSmsVerifyCode.msg);
                        }
                        else
                        {
                            mGetAuthNumTv.setEnabled(true);
                            showMsg(mTSendSmsVerifyCode.msg);
                        }
                    }
                    else
                    {
                        mGetAuthNumTv.setEnabled(true);
                        showMsg(getString(R.string.notification_send_validate_failed));
                    }
                    break;
                case WHAT_VERIFY_SMS_CODE:
                    if (mTVerifySmsCode != null && mTVerifySmsCode.requestSuccess())
                    {
                        IepVerifySmsCode data = mTVerifySmsCode.mData;
                        // The token and phone number are handed to the password screen. Finishing
                        // here means back from that screen does not return to this one.
                        if (data != null && mTVerifySmsCode.code == 1)
                        {
                            // 跳转到设置密码页面
                            UIHelper.openRegistInputPwdActivity(mContext, data.token,
                                            mPhoneNumEt.getText().toString());

                            finish();
                        }
                        else
                        {
                            showMsg(mTVerifySmsCode.msg);
                        }
                    }
                    else
                    {
                        showMsg(getString(R.string.notification_sign_up_failed));
                    }
                    break;
            }
            // Detaches this listener from the finished task and clears the message's reference to
            // it.
            if (msg != null && msg.obj != null && msg.obj instanceof TBaseProtocol)
            {
                TBaseProtocol task = (TBaseProtocol) msg.obj;
                task.setOnEventListener(null);
                msg.obj = null;
            }
        }
    }

    private TCheckRegistPhone mTCheckRegistPhone;

    private void requestCheckRegister()
    {
        mTCheckRegistPhone = new TCheckRegistPhone();
        addAutoFinishTasker(mTCheckRegistPhone);
        mTCheckRegistPhone.setMobile(mPhoneNumEt.getText().toString());
        mTCheckRegistPhone.setOnEventListener(new EventLister(WHAT_CHECK_PHONE));
        mTCheckRegistPhone.execute();
    }

    private TSendSmsVerifyCode mTSendSmsVerifyCode;

    private void requestSendSmsAuthCode()
    {
        mTSendSmsVerifyCode = new TSendSmsVerifyCode();
        addAutoFinishTasker(mTSendSmsVerifyCode);
        // The extra argument marks the SMS code as one for registration.
        mTSendSmsVerifyCode.setMobile(mPhoneNumEt.getText().toString(), "register");
        mTSendSmsVerifyCode.setOnEventListener(new EventLister(WHAT_SEND_SMS_VERIFY_CODE));
        mTSendSmsVerifyCode.execute();
    }

    private TVerifySmsCode mTVerifySmsCode;

    private void requestVerifySmsCode()
    {
        mTVerifySmsCode = new TVerifySmsCode();
        addAutoFinishTasker(mTVerifySmsCode);
        // mSn is non-empty here because checkInput required it before next ran.
        mTVerifySmsCode.setParam(mSn, mPhoneNumEt.getText().toString(), mAuthEt.getText().toString());
        mTVerifySmsCode.setOnEventListener(new EventLister(WHAT_VERIFY_SMS_CODE));
        mTVerifySmsCode.execute();
        // Only the verification request shows the progress dialog, which EventLister dismisses
        // when it finishes.
        showRequestDialog();
    }

}
