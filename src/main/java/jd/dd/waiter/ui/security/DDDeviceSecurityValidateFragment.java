/*
 * Runs the second step of the device security check. On load it builds a code request and a
 * validation request from the bundled phone, pin and vid, attaches their result listeners, then
 * requests a code at once. A successful code response starts a one-second countdown from the
 * server's effective time, during which resending stays disabled, and copies the response's sn
 * into the validation request, so validation relies on a code having been requested first. The
 * confirm button is enabled only while the input is non-empty, and a successful validation sets
 * RESULT_OK and finishes the activity. Both requests are cancelled when the view is destroyed.
 */
package jd.dd.waiter.ui.security;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jd.cdyjy.jimcore.core.http.HttpTaskRunner;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.http.protocol.TGetDeviceSecurityCode;
import jd.dd.waiter.http.protocol.TValidateDeviceSecurityCode;
import jd.dd.waiter.ui.fragment.BaseNativeFragment;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.TextViewUtils;
import jd.dd.waiter.util.ViewUtils;

import me.evvedor.navigationbar.NavigationBar;

public class DDDeviceSecurityValidateFragment extends BaseNativeFragment implements View.OnClickListener, TextWatcher {
    /**
     * Fallback countdown start that sendCode restores; a successful response replaces it with the
     * server's effective time.
     */
    private static final int MAX = 120;
    private EditText mEtCode;
    private int mCrt = MAX;
    /**
     * Each run decrements once and lets countDown decide whether to schedule the next tick, so
     * only one tick is pending at a time.
     */
    private Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            // Stops the ticks once the fragment is no longer usable.
            if (AsyncUtils.checkInValid(DDDeviceSecurityValidateFragment.this)) {
                return;
            }
            mCrt = mCrt - 1;
            countDown();
        }
    };

    private String phone;
    private String pin;
    private String vid;
    private TextView mTvHint;
    private TextView mTvCode;
    private TextView mTvButton;

    @Override
    protected int layoutID() {
        return R.layout.fragment_devicesecurity_validate;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        mTvHint = ViewUtils.findViewById(rootView, R.id.tv_t1);
        mTvCode = ViewUtils.findViewById(rootView, R.id.tv_c2);
        mTvButton = ViewUtils.findViewById(rootView, R.id.tv_b1);
        mEtCode = ViewUtils.findViewById(rootView, R.id.input);
        mEtCode.addTextChangedListener(this);
        ViewUtils.setViewsClickListener(this, mTvCode, mTvButton);
        ViewUtils.setViewEnable(mTvButton, false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mReqCode != null) {
            mReqCode.cancel();
        }
        if (mReqValidateCode != null) {
            mReqValidateCode.cancel();
        }
    }

    /**
     * Cancels any request in flight and then reuses the same task object. initData must already
     * have created mReqCode.
     */
    private void sendCode() {
        if (mReqCode != null) {
            mReqCode.cancel();
        }
        showRequestDialog();
        mCrt = MAX;
        mReqCode.execute();
        // Resending stays disabled until the response: a failure re-enables it, and a success
        // leaves it to the countdown.
        ViewUtils.setViewEnable(mTvCode, false);
    }

    private void validateCode(String code) {
        // An empty code sends nothing and shows no dialog.
        if (!TextUtils.isEmpty(code)) {
            if (mReqValidateCode != null) {
                mReqValidateCode.cancel();
            }
            showRequestDialog();
            mReqValidateCode.code = code;
            mReqValidateCode.execute();
        }
    }

    /**
     * Example: with mCrt at 60 the label shows 60, then 59 a second later, and so on; at 0 the
     * plain send label returns and the resend button is enabled again.
     */
    private void countDown() {
        if (mCrt <= 0) {
            TextViewUtils.setText(mTvCode, App.string(R.string.label_device_security_send));
            ViewUtils.setViewEnable(mTvCode, true);
        } else {
            TextViewUtils.setText(mTvCode, App.stringWithFormat(R.string.label_device_security_send_countdown, mCrt));
            App.runDelay(mCountDown, 1000L);
        }
    }

    @Override
    protected void initArgs(Bundle bundle) {
        super.initArgs(bundle);
        phone = bundle.getString("channel");
        pin = bundle.getString("customer");
        vid = bundle.getString("target");
    }

    @Override
    protected boolean initNav(NavigationBar mNavigationBar) {
        mNavigationBar.setTitle(R.string.title_device_security);
        mNavigationBar.setDisplayOptions(4);
        mNavigationBar.getPrimaryNavigationBarItemGroup().addNavigationBarItem(mNavigationBar.newNavigationBarItem(R.id.back, null, R.drawable.ic_back, 3));
        return true;
    }


    /**
     * Created once in initData and reused for every send and every validation.
     */
    private TGetDeviceSecurityCode mReqCode;
    private TValidateDeviceSecurityCode mReqValidateCode;

    @Override
    protected void initData() {
        super.initData();
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }
        String phoneStr = App.stringWithFormat(R.string.label_device_security_phone_code, phone);
        TextViewUtils.setText(mTvHint, phoneStr);

        mReqCode = new TGetDeviceSecurityCode();
        mReqCode.pin = pin;
        mReqCode.phone = phone;
        mReqCode.vid = vid;

        mReqValidateCode = new TValidateDeviceSecurityCode();
        mReqValidateCode.pin = pin;
        mReqValidateCode.phone = phone;
        mReqValidateCode.vid = vid;

        addAutoFinishTasker(mReqCode);
        addAutoFinishTasker(mReqValidateCode);

        mReqCode.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                // The response may arrive after the fragment is gone, when its views and dialog
                // must not be touched.
                if (AsyncUtils.checkInValid(DDDeviceSecurityValidateFragment.this)) {
                    return;
                }
                dismissRequestDialog();

                TGetDeviceSecurityCode req = mReqCode;
                if (req != null) {
                    boolean result = req.responseSuccess();
                    String tip = req.getMessage();
                    if (result) {
                        mCrt = req.getEffectiveTime();
                        countDown();
                        TValidateDeviceSecurityCode validateCode = mReqValidateCode;
                        if (validateCode != null) {
                            // The validation request carries this sn, so a later resend replaces
                            // the value used for validation.
                            validateCode.sn = req.getSN();
                        }
                    } else {
                        // On failure the user can request again at once, and the server message is
                        // shown.
                        ViewUtils.setViewEnable(mTvCode, true);
                        showMyMsg(result, tip);
                    }
                }
            }
        });

        mReqValidateCode.setOnEventListener(new HttpTaskRunner.IEventListener() {
            @Override
            public void onFinished(Message msg) {
                if (AsyncUtils.checkInValid(DDDeviceSecurityValidateFragment.this)) {
                    return;
                }
                dismissRequestDialog();
                TValidateDeviceSecurityCode req = mReqValidateCode;
                if (req != null) {
                    boolean result = req.responseSuccess();
                    String tip = req.getMessage();
                    // The message is shown for both success and failure.
                    showMyMsg(result, tip);

                    if (result) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }
        });
        // Listeners are attached before this first automatic send, so its response is handled.
        sendCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_b1: {
                String code = TextViewUtils.getText(mEtCode, "");
                validateCode(code);
                break;
            }
            case R.id.tv_c2: {
                sendCode();
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        // Only enables the button: the length is not checked against any code format.
        ViewUtils.setViewEnable(mTvButton, length > 0);
    }
}
