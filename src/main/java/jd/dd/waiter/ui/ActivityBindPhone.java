/*
 * Runs an SMS verification flow for the mobile number passed in the intent's "mobile" extra: the
 * user requests a code, types it, and submits it. A send request stores the returned serial in mSn
 * and starts a once-per-second Handler countdown on the "get code" button. A verify request sends
 * mSn, the number and the typed code. On success it broadcasts the returned token through
 * BCLocaLightweight and finishes. Both requests report back through EventLister, which uses its
 * stored request tag to decide which response to read.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepSendSmsVerifyCode;
import jd.cdyjy.jimcore.http.entities.IepVerifySmsCode;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.protocol.TSendSmsVerifyCode;
import jd.dd.waiter.http.protocol.TVerifySmsCode;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * 绑定手机 页面 (通过手机号登录 注册用户)
 */
public class ActivityBindPhone extends BaseActivity implements View.OnClickListener
{
    private final static int HANDLER_WHAT_START_COUNT = 100;// 开始 记秒

    /**
     * These tags are given to each EventLister so the one shared onFinished knows which request
     * field to inspect.
     */
    private final static int WHAT_SEND_SMS_VERIFY_CODE = 2;// 请求发送短信验证码
    private final static int WHAT_VERIFY_SMS_CODE = 3;// 请求验证短信验证码

    /**
     * The latest task of each kind is kept so EventLister can read its requestSuccess, code, msg
     * and mData when it finishes; each new request replaces the reference.
     */
    private TVerifySmsCode mTVerifySmsCode;
    private TSendSmsVerifyCode mTSendSmsVerifyCode;

    private View mAuthEtDel;
    private EditText mAuthEt;
    private TextView mGetAuthNumTv;

    private View mNextBtn;

    private Context mContext;
    /**
     * mSn stays null until a send succeeds, and checkInput refuses to continue while it is empty;
     * mCount holds the seconds left on the countdown and is decremented by the handler.
     */
    private String mTel;
    private String mSn;
    private int mCount;
    private TextView mTipTv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.activity_bind_phone);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();

        mContext = this;
        // Read first because creatTel on the next lines builds the tip from it.
        mTel = getIntent().getStringExtra("mobile");
        // 设置标题
        getNavigationBar().setTitle(R.string.bind_phone);

        // 根据手机号 生产提示信息
        mTipTv = (TextView) findViewById(R.id.tip);
        // With an 11-character number such as 12345678901 the tip shows 123******01; any other
        // length gives creatTel a null result.
        mTipTv.setText(getResources().getString(R.string.bind_phone_tip, creatTel()));

        // 验证输入框
        mAuthEt = (EditText) findViewById(R.id.auth_num);
        // The delete icon is shown exactly when the field has text, and checkNextBtnEnable reads
        // that icon's visibility. mAuthEtDel is assigned a few lines below, before any typing can
        // fire this watcher.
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
                int length = s.length();
                if (length > 0)
                {
                    mAuthEtDel.setVisibility(View.VISIBLE);
                }
                else
                {
                    mAuthEtDel.setVisibility(View.GONE);
                }
                checkNextBtnEnable();
            }
        });
        mAuthEtDel = findViewById(R.id.auth_num_del);
        mAuthEtDel.setOnClickListener(this);

        //获取验证码
        mGetAuthNumTv = (TextView) findViewById(R.id.get_auth);
        mGetAuthNumTv.setOnClickListener(this);

        // 下一步
        mNextBtn = findViewById(R.id.next_btn);
        mNextBtn.setOnClickListener(this);

        // Sets the initial Next state from the delete icon's layout visibility, before the user
        // has typed anything.
        checkNextBtnEnable();
    }

    /**
     * 验证短信 是否可以下一步
     */
    private void checkNextBtnEnable()
    {
        // The delete icon's visibility stands in for "code field is non-empty", so Next is enabled
        // only while a code has been typed.
        if (mAuthEtDel.getVisibility() == View.VISIBLE)
        {
            mNextBtn.setEnabled(true);
        }
        else
        {
            mNextBtn.setEnabled(false);
        }
    }

    /**
     * 根据手机号 生产提示信息
     */
    @Nullable
    private String creatTel()
    {
        String tel = null;
        if (!TextUtils.isEmpty(mTel))
        {
            if (mTel.length() == 11)
            {
                // Keeps the first three and last two characters and masks the six in between.
                tel = mTel.substring(0, 3) + "******" + mTel.substring(9, 11);
            }
        }
        return tel;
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
        // Pending countdown ticks are removed and the handler dropped, so no tick updates the
        // button after the activity is destroyed.
        cancelTasker();
        if (mHandler != null)
        {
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
    public void onServiceCommand(int cmd, Object arg1, Object arg2)
    {
        super.onServiceCommand(cmd, arg1, arg2);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.get_auth:
                // 获取短信验证码
                if (checkTel())
                {
                    getAuthCode();
                }
                break;
            case R.id.auth_num_del:
                // Clearing the text also fires the watcher, which hides the icon and disables
                // Next.
                mAuthEt.setText("");
                mAuthEtDel.setVisibility(View.GONE);
                break;
            case R.id.next_btn:
                // 下一步
                if (checkInput())
                {
                    next();
                }
                break;
        }
    }

    /**
     * 【获取验证码】
     */
    private void getAuthCode()
    {
        // Clearing the old serial means Next is rejected until this new send succeeds and supplies
        // a fresh mSn.
        mSn = null;
        requestSendSmsAuthCode();
        // The button stays disabled while the request is in flight; EventLister re-enables it on
        // every failure path, or the countdown does once it ends.
        mGetAuthNumTv.setEnabled(false);
    }

    /**
     * 【执行 注册】
     */
    private void next()
    {
        requestVerifySmsCode();
    }

    private Handler mHandler;

    /**
     * 开始 更新 获取验证码 按钮文字
     */
    private void startCount()
    {
        // The handler is created once and reused for later countdowns; its prefix string is loaded
        // when it is created.
        if (mHandler == null)
        {
            mHandler = new Handler()
            {
                String sb = getResources().getString(R.string.get_auth_num);

                @Override
                public void handleMessage(Message msg)
                {
                    switch (msg.what)
                    {
                        case HANDLER_WHAT_START_COUNT:
                            // mCount is shown and then decremented. With expireSecs = 3 the button
                            // shows 3s, 2s, 1s, 0s one second apart. After 0s is shown, mCount
                            // becomes -1, so the label is reset and the button is re-enabled.
                            mGetAuthNumTv.setText(sb + String.valueOf(mCount--) + "s");
                            if (mCount < 0)
                            {
                                mGetAuthNumTv.setText(sb);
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
        // The first tick runs with no delay, so the countdown appears at once.
        mHandler.sendEmptyMessage(HANDLER_WHAT_START_COUNT);
    }

    private void stopCount()
    {
        mCount = 0;
    }

    /**
     * 校验电话号码
     */
    private boolean checkTel()
    {
        // Only emptiness is checked here; the number's length is not validated.
        boolean result = true;
        if (TextUtils.isEmpty(mTel))
        {
            showMsg("传入的手机号错误！");
            result = false;
        }
        return result;
    }

    /**
     * 校验 短信验证码
     */
    private boolean checkAuth()
    {
        boolean result = true;
        String name = (mAuthEt.getText() == null ? null : mAuthEt.getText().toString());
        if (TextUtils.isEmpty(name))
        {
            showMsg("请输入验证码");
            mAuthEt.setFocusable(true);
            result = false;
        }
        return result;
    }

    /**
     * 校验输入的内容
     */
    private boolean checkInput()
    {
        boolean result = false;
        // A missing serial is reported first, before the number and the typed code are checked.
        if (TextUtils.isEmpty(mSn))
        {
            showMsg("请先获取验证码！");
        }
        else if (checkTel() && checkAuth())
        {
            result = true;
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Touch y is compared with the window y of the Next button's top edge. A press above the
        // button hides the soft keyboard, and the event is always passed on to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mNextBtn != null)
        {
            float touchY = event.getY();
            int[] location = new int[2];
            mNextBtn.getLocationInWindow(location);
            float panelY = location[1];

            if (touchY < panelY)
            {
                // 关闭软键盘
                View v = getCurrentFocus();
                if (v != null)
                {
                    InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 请求发送注册的短信验证码
     */
    private void requestSendSmsAuthCode()
    {
        mTSendSmsVerifyCode = new TSendSmsVerifyCode();
        addAutoFinishTasker(mTSendSmsVerifyCode);
        mTSendSmsVerifyCode.setMobile(mTel, "mobile_login");
        mTSendSmsVerifyCode.setOnEventListener(new EventLister(WHAT_SEND_SMS_VERIFY_CODE));
        // The result arrives in EventLister.onFinished tagged WHAT_SEND_SMS_VERIFY_CODE, where
        // expireSecs and sn are taken from mData.
        mTSendSmsVerifyCode.execute();
    }

    /**
     * 请求 验证注册短信
     */
    private void requestVerifySmsCode()
    {
        mTVerifySmsCode = new TVerifySmsCode();
        addAutoFinishTasker(mTVerifySmsCode);
        // The serial from the last successful send, the intent's number and the typed code are
        // sent together.
        mTVerifySmsCode.setParam(mSn, mTel, mAuthEt.getText().toString());
        mTVerifySmsCode.setOnEventListener(new EventLister(WHAT_VERIFY_SMS_CODE));
        mTVerifySmsCode.execute();
        // The progress dialog shown here is dismissed at the start of onFinished.
        showRequestDialog();
    }

    /**
     * 请求接口 回调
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
            dismissRequestDialog();
            switch (what)
            {
                case WHAT_SEND_SMS_VERIFY_CODE:
                    // 注册短信验证码， 请求结果
                    if (mTSendSmsVerifyCode != null && mTSendSmsVerifyCode.requestSuccess())
                    {
                        IepSendSmsVerifyCode result = mTSendSmsVerifyCode.mData;
                        if (result != null)
                        {
                            // A code of 1 counts as success and starts the countdown with the
                            // server's expiry seconds; otherwise the button is re-enabled. Either
                            // way the server's msg is shown.
                            if (mTSendSmsVerifyCode.code == 1)
                            {
                                mCount = result.expireSecs;
                                mSn = result.sn;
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
                        showMsg("请求发送验证码失败，请稍后重试！");
                    }
                    break;
                case WHAT_VERIFY_SMS_CODE:
                    // 注册验证 请求结果
                    if (mTVerifySmsCode != null && mTVerifySmsCode.requestSuccess())
                    {
                        IepVerifySmsCode result = mTVerifySmsCode.mData;
                        if (result != null)
                        {
                            // Only code 1 with non-null data broadcasts the token and closes the
                            // page; any other outcome shows a message and leaves the user on this
                            // screen.
                            if (mTVerifySmsCode.code == 1)
                            {
                                // 如果 注册成功
                                String svt = result.token;
                                BCLocaLightweight.notifyBindPhoneSucess(mContext, svt);
                                finish();

                            }
                            else
                            {
                                showMsg(mTVerifySmsCode.msg);
                            }
                        }
                        else
                        {
                            showMsg(mTVerifySmsCode.msg);
                        }
                    }
                    else
                    {
                        showMsg("注册失败，请稍后重试！");
                    }
                    break;
            }

            // After handling, the finished task's listener is detached and msg.obj cleared, so the
            // message no longer references the task.
            if (msg != null && msg.obj != null)
            {
                if (msg.obj instanceof TBaseProtocol)
                {
                    TBaseProtocol task = (TBaseProtocol) msg.obj;
                    task.setOnEventListener(null);
                    msg.obj = null;
                }
            }
        }
    }
}
