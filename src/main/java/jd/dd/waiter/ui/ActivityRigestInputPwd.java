/*
 * Final registration step: it takes the token and mobile passed in the Intent and collects a user
 * name, a password and its confirmation. The commit button is enabled only while all three fields
 * hold text, which is tracked through the visibility of their clear buttons. On commit, checkInput
 * validates locally, then requestCheckRegister sends the name to the server, and only a reply with
 * code 1 leads requestRegister to send the full registration. Both requests report to EventLister,
 * which tells them apart by its what value. A successful registration broadcasts the name and
 * password through BCLocaLightweight and closes the screen.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.cdyjy.jimcore.core.http.TBaseProtocol;
import jd.cdyjy.jimcore.http.entities.IepRegister;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.http.protocol.TCheckRegistPhone;
import jd.dd.waiter.http.protocol.TRegister;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.util.DialogUtil;

import me.evvedor.navigationbar.NavigationBar;
import me.evvedor.navigationbar.NavigationBarItem;

/**
 * 注册,输入密码页面
 */
public class ActivityRigestInputPwd extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to EventLister to pick which request's reply is being handled.
     */
    private static final int WHAT_CHECK_PHONE = 1;
    private static final int WHAT_REGISTER = 2;
    /**
     * Kept as fields so EventLister can read their results and so a name edit can cancel the
     * pending name check.
     */
    private TCheckRegistPhone mTCheckRegistPhone;
    private TRegister mTRegister;

    private EditText mNameEt;
    private EditText mPwdEt;
    private EditText mConfirmPwdEt;
    private View mConfirmPwdDel;
    private View mNameDel;
    private View mPwdDel;
    private View mCommitBtn;
    private CheckBox mProtoclCb;
    private TextView mHavePinTv;
    private TextView mProtoclTv;

    /**
     * Both are read from the Intent extras token and mobile; checkInput refuses to proceed while
     * either is empty.
     */
    private String mToken;
    private String mMobile;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_inputpwd);
    }

    /**
     * Views are wired here rather than in onCreate; setContentView in onCreate triggers
     * onContentChanged, so every field is set before onCreate returns.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mContext = this;
        mToken = getIntent().getStringExtra("token");
        mMobile = getIntent().getStringExtra("mobile");

        initNavigationBar();
        setSwipeToFinishEnable(false);

        mNameEt = (EditText)findViewById(R.id.name);
        mNameEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0) {
                    mNameDel.setVisibility(View.VISIBLE);
                    // Typing in the name cancels a name check still in flight and drops the
                    // reference, so a reply that still arrives finds null and shows the failure
                    // message instead of starting a registration with the old name.
                    if (mTCheckRegistPhone != null) {
                        mTCheckRegistPhone.cancel();
                        mTCheckRegistPhone = null;
                    }
                } else {
                    mNameDel.setVisibility(View.GONE);
                }
                // Each of the three watchers ends by re-evaluating the commit button after
                // updating its clear button.
                checkNextBtnEnable();
            }
        });
        mNameDel = findViewById(R.id.name_del);
        mNameDel.setOnClickListener(this);

        mPwdEt = (EditText)findViewById(R.id.pwd);
        mPwdEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0) {
                    mPwdDel.setVisibility(View.VISIBLE);
                } else {
                    mPwdDel.setVisibility(View.GONE);
                }
                checkNextBtnEnable();
            }
        });
        mPwdDel = findViewById(R.id.pwd_del);
        mPwdDel.setOnClickListener(this);

        mConfirmPwdEt = (EditText)findViewById(R.id.confirm_pwd);
        mConfirmPwdEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int length = s.length();
                if (length > 0) {
                    mConfirmPwdDel.setVisibility(View.VISIBLE);
                } else {
                    mConfirmPwdDel.setVisibility(View.GONE);
                }
                checkNextBtnEnable();
            }
        });
        mConfirmPwdDel = findViewById(R.id.confirm_pwd_del);
        mConfirmPwdDel.setOnClickListener(this);

        mCommitBtn = findViewById(R.id.commit);
        mCommitBtn.setOnClickListener(this);

        mProtoclCb = (CheckBox)findViewById(R.id.protocl_check_box);
        // The agreement checkbox is preset to checked and hidden, so checkProtocl passes as long
        // as nothing else changes it.
        mProtoclCb.setChecked(true);
        mProtoclCb.setVisibility(View.GONE);

        mProtoclTv = (TextView)findViewById(R.id.protocl_tv);
        mProtoclTv.setVisibility(View.GONE);
        mProtoclTv.setText(Html.fromHtml(getResources().getString(R.string.read_protocl)));
        mProtoclTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.openWebViewActivity(mContext, getResources().getString(R.string.protocl_tilte),
                        SellerConstant.DOMAIN_EULA);
            }
        });

        mHavePinTv = (TextView)findViewById(R.id.have_pin_tv);
        mHavePinTv.setOnClickListener(this);
        mHavePinTv.getPaint().setUnderlineText(true);

        // All fields start empty, so the commit button starts disabled.
        checkNextBtnEnable();
    }

    /**
     * A clear button is visible exactly when its field has text, so their visibility stands in for
     * non-empty input; content rules are left to checkInput.
     */
    private void checkNextBtnEnable() {
        if (mNameDel.getVisibility() == View.VISIBLE && mPwdDel.getVisibility() == View.VISIBLE
                && mConfirmPwdDel.getVisibility() == View.VISIBLE) {
            mCommitBtn.setEnabled(true);
        } else {
            mCommitBtn.setEnabled(false);
        }

    }

    private void initNavigationBar() {
        NavigationBar navigationBar = getNavigationBar();
        navigationBar.setDisplayOptions(4);
        navigationBar.setTitle(R.string.rigest);
        navigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(
                navigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back,
                        3));
    }

    @Override
    public void onNavigationItemClick(NavigationBarItem item) {
        switch (item.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Pending info is cleared as soon as back is pressed, before the dialog is answered, so it
        // is already cleared if the user chooses cancel and stays.
        AppConfig.getInst().clearPendingInfo();
        // The dialog cannot be dismissed by tapping outside; only the confirm button finishes the
        // screen, and the cancel listener does nothing.
        DialogUtil.showDialogWithOkCancel(this, "是否要放弃此次注册过程?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                finish();
            }
        }, getResources().getString(R.string.button_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        }, getResources().getString(R.string.button_cancel)).setCancelable(false);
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
    }

    @Override
    public void onLocalLightweightNotify(Intent intent) {
        super.onLocalLightweightNotify(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_del:
                // setText fires the name watcher, which also hides the clear button and disables
                // commit.
                mNameEt.setText("");
                mNameDel.setVisibility(View.GONE);
                break;
            case R.id.pwd_del:
                mPwdEt.setText("");
                mPwdDel.setVisibility(View.GONE);
                break;
            case R.id.confirm_pwd_del:
                mConfirmPwdEt.setText("");
                mConfirmPwdDel.setVisibility(View.GONE);
                break;
            case R.id.commit:
                // Local validation must pass first; commit then starts only the server name check,
                // and registration follows from its reply.
                if (checkInput()) {
                    commit();
                }
                break;
            case R.id.have_pin_tv:
                finish();
                break;
        }
    }

    private void commit() {
        requestCheckRegister();
    }

    /**
     * Length comes from length(), which counts each Chinese character as 2, so a two-character
     * Chinese name measures 4 and passes the minimum while ab measures 2 and fails; the name must
     * also pass isNameEffective.
     */
    public boolean checkName() {
        boolean verifyRes = false;
        String nameStr = mNameEt.getText() == null ? null : mNameEt.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            showMsg("请输入用户名");
            mNameEt.setFocusable(true);
        } else if (length(nameStr) < 4 || length(nameStr) > 20 || !isNameEffective(nameStr)) {
            showMsg("用户名规则：4-20位汉字、字母、数字及‘_’’-’组合,不能为纯数字");
            mNameEt.setFocusable(true);
        } else {
            verifyRes = true;
        }

        return verifyRes;
    }

    public boolean checkPwd() {
        boolean verifyRes = false;
        String pwdStr = mPwdEt.getText() == null ? null : mPwdEt.getText().toString();
        if (TextUtils.isEmpty(pwdStr)) {
            showMsg("请输入密码");
            mPwdEt.setFocusable(true);
        } else if (pwdStr.length() < 6 || pwdStr.length() > 20 || !isPwdEffective(pwdStr)) {
            showMsg("密码规则：密码必须为6-20位数字、字母和符号两种以上组合，区分大小写");
            mPwdEt.setFocusable(true);
        } else {
            verifyRes = true;
        }

        return verifyRes;
    }

    public boolean checkConfirmPwd() {
        boolean verifyRes = false;
        String newPwd = mConfirmPwdEt.getText() == null ? null : mConfirmPwdEt.getText().toString();
        if (TextUtils.isEmpty(newPwd)) {
            showMsg("请再次输入密码");
            mConfirmPwdEt.setFocusable(true);
        } else {
            // The confirmation must equal the password string exactly, including case.
            String pwd = mPwdEt.getText() == null ? null : mPwdEt.getText().toString();
            if (!newPwd.equals(pwd)) {
                showMsg("密码不一致");
                mConfirmPwdEt.setFocusable(true);
            } else {
                verifyRes = true;
            }
        }

        return verifyRes;
    }

    public boolean checkProtocl() {
        boolean verifyRes = false;

        if (!mProtoclCb.isChecked()) {
            showMsg("请您确保已阅读并同意注册协议");
        } else {
            verifyRes = true;
        }

        return verifyRes;
    }

    /**
     * Mobile and token are checked before any field, and the field checks short-circuit, so only
     * the first failing check shows its message.
     */
    private boolean checkInput() {
        boolean verifyRes = false;
        if (TextUtils.isEmpty(mMobile)) {
            showMsg("请先获取手机号！");
        } else if (TextUtils.isEmpty(mToken)) {
            showMsg("请先获取验证码！");
        } else {
            if (checkName() && checkPwd() && checkConfirmPwd() && checkProtocl()) {
                verifyRes = true;
            }
        }

        return verifyRes;
    }

    /**
     * No progress dialog is shown during the name check; the task is registered through
     * addAutoFinishTasker before it executes.
     */
    private void requestCheckRegister() {
        mTCheckRegistPhone = new TCheckRegistPhone();
        addAutoFinishTasker(mTCheckRegistPhone);
        mTCheckRegistPhone.setPin(mNameEt.getText().toString());
        mTCheckRegistPhone.setOnEventListener(new EventLister(WHAT_CHECK_PHONE));
        mTCheckRegistPhone.execute();
    }

    private void requestRegister() {
        mTRegister = new TRegister();
        addAutoFinishTasker(mTRegister);
        // Sends the intent's token and mobile with the typed name and password, then shows the
        // progress dialog that the failure paths in EventLister dismiss.
        mTRegister.setParam(mToken, mMobile, mNameEt.getText().toString(), mPwdEt.getText().toString());
        mTRegister.setOnEventListener(new EventLister(WHAT_REGISTER));
        mTRegister.execute();

        showRequestDialog();
    }

    /**
     * One instance is created per request, and its what value decides how the reply is read.
     */
    public class EventLister implements HttpTaskRunner.IEventListener {
        private int what;

        public EventLister(int what) {
            this.what = what;
        }

        @Override
        public void onFinished(Message msg) {
            switch (what) {
                case WHAT_CHECK_PHONE:
                    if (mTCheckRegistPhone != null && mTCheckRegistPhone.requestSuccess()) {
                        // Code 1 means the name was accepted, so the registration request is sent;
                        // any other code shows the server's message.
                        if (mTCheckRegistPhone.code == 1) {
                            requestRegister();
                        } else {
                            showMsg(mTCheckRegistPhone.msg);
                        }
                    } else {
                        showMsg("验证用户民失败，请稍后重试！");
                    }
                    break;
                case WHAT_REGISTER:
                    if (mTRegister != null && mTRegister.requestSuccess()) {
                        IepRegister mData = mTRegister.mData;
                        // On code 1 the credentials are broadcast and the screen finishes without
                        // dismissing the dialog; in both branches the server's message is shown
                        // afterwards.
                        if (mTRegister.code == 1) {
                            BCLocaLightweight.notifyRegistSucess(mContext, mNameEt.getText().toString(), mPwdEt
                                    .getText().toString());
                            finish();
                        } else {
                            dismissRequestDialog();
                        }
                        showMsg(mTRegister.msg);
                    } else {
                        dismissRequestDialog();
                        showMsg("验证用户民失败，请稍后重试！");
                    }
                    break;
            }

            // After handling, the protocol carried in msg.obj is detached from its listener and
            // the message's reference to it is cleared.
            if (msg == null || msg.obj == null) {
                return;
            }

            if (msg.obj instanceof TBaseProtocol) {
                TBaseProtocol protocol = (TBaseProtocol)msg.obj;
                protocol.setOnEventListener(null);
                msg.obj = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press above the commit button's top edge the keyboard is hidden: with the button's
        // top at y 800, a press at y 500 hides it and one at y 900 leaves it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mCommitBtn != null) {
                float touchY = ev.getY();
                int[] location = new int[2];
                mCommitBtn.getLocationInWindow(location);
                float panelY = location[1]; // y坐标
                if (touchY < panelY) {
                    View v = getCurrentFocus();
                    if (v != null) {
                        InputMethodManager im = (InputMethodManager)getApplicationContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Counts characters in U+4E00 to U+9FA5 as 2 and every other char as 1, so 张三ab measures
     * 2+2+1+1 = 6; null or empty gives 0.
     */
    private int length(String value) {
        int valueLength = 0;
        if (TextUtils.isEmpty(value)) {
            return valueLength;
        }
        String chinese = "[\\u4e00-\\u9fa5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * Taken together, the alternatives accept a non-empty string made only of Chinese characters,
     * letters, digits, - and _ that holds at least one non-digit: user_01 passes, 123456 is
     * rejected as all digits, and ab c is rejected for the space.
     */
    private boolean isNameEffective(String str) {
        String chinese = "[\\u4e00-\\u9fa5]";
        String lowEnglish = "[a-zA-Z]";
        String number = "[0-9]";
        String symbol = "[-_]";

        String next4 = "[\\u4e00-\\u9fa5a-zA-Z0-9-_]*";
        String head4 = "[\\u4e00-\\u9fa5a-zA-Z0-9]*";
        String allRegex = "^" +
                head4 + chinese + "+" + next4 + "|" + // 汉字
                head4 + lowEnglish + "+" + next4 + "|" + // 英文
                head4 + symbol + "+" + next4 + "|" + // 符号
                head4 + chinese + "+" + number + "+" + next4 + "|" + // 汉字数字组合
                head4 + number + "+" + chinese + "+" + next4 + "|" + // 数字汉字组合
                head4 + lowEnglish + "+" + number + "+" + next4 + "|" + // 英文数字组合
                head4 + number + "+" + lowEnglish + "+" + next4 + "|" + // 数字与英文组合
                head4 + number + "+" + symbol + "+" + next4 + "|" + // 数字与符号组合
                head4 + symbol + "+" + number + "+" + next4 + "$";// 符号与数字组合

        Pattern pattern = Pattern.compile(allRegex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Taken together, the alternatives require only letters, digits and the listed symbols, with
     * at least two of those three classes present: abc123 and abc!!! pass, while abcdef and 123456
     * fail because each has a single class.
     */
    private boolean isPwdEffective(String str) {
        String lowEnglish = "[a-zA-Z]";
        String number = "[0-9]";
        String symbol = "[-_~!@#$%^&*()+|`=;:'<>,.?/]";

        String next4 = "[a-zA-Z0-9~!@#$%^&*()+|`=;:'<>,.?/_-]*";
        String head4 = "[a-zA-Z0-9]*";
        String allRegex = "^" +
                head4 + lowEnglish + "+" + number + "+" + symbol + "*" + next4 + "|" + // 英文数字
                head4 + number + "+" + lowEnglish + "+" + symbol + "*" + next4 + "|" + // 数字英文
                head4 + lowEnglish + "+" + number + "*" + symbol + "+" + next4 + "|" + // 英文符号
                head4 + symbol + "+" + number + "*" + lowEnglish + "+" + next4 + "|" + // 符号英文
                head4 + lowEnglish + "*" + number + "+" + symbol + "+" + next4 + "|" + // 英文数字符号
                head4 + lowEnglish + "*" + symbol + "+" + number + "+" + next4 + "|" + // 英文符号数字
                "$";

        Pattern pattern = Pattern.compile(allRegex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
