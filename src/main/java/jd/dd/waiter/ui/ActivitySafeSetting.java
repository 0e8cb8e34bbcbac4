/*
 * Lets the user switch gesture-password verification on or off, and reset the gesture after
 * re-entering the account password. When the content loads, the screen takes the shared setting
 * record from MyInfo.mConfig. If no record is there yet, it loads one from the database and
 * derives the verify flag from whether a gesture is stored. Flipping the switch updates the flag
 * at once and may open the create or unlock gesture screen. onActivityResult then rechecks the
 * stored gesture to correct the flag and switch. The record is written back to the database in
 * onDestroy.
 */
package jd.dd.waiter.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.SellerConstant;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.temp.InputDialog;
import jd.dd.waiter.ui.util.DialogClickListener;
import jd.dd.waiter.ui.util.WiperSwitch;

public class ActivitySafeSetting extends BaseActivity implements View.OnClickListener, DialogClickListener,
        WiperSwitch.OnChangedListener
{

    private WiperSwitch mGesturePwdSwitch;
    /**
     * Points at the same object as MyInfo.mConfig, so edits made here are visible to all code
     * reading that field, and are what onDestroy saves.
     */
    private TbMySetting mSettings;

    public static final Intent getIntent(Context context)
    {
        return new Intent(context, ActivitySafeSetting.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_setting);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        // The record is loaded from the database only when no other code has filled MyInfo.mConfig
        // yet.
        if (MyInfo.mConfig == null)
        {
            MyInfo.mConfig = DbHelper.getMySetting();
            // Verification starts on exactly when a gesture string is stored; a null or empty
            // gesture gives false.
            MyInfo.mConfig.gesture_password_vertify = !TextUtils.isEmpty(MyInfo.mConfig.gesture_password);
        }

        mSettings = MyInfo.mConfig;

        mGesturePwdSwitch = (WiperSwitch) findViewById(R.id.gesture_pwd_switch);
        // The switch mirrors the stored flag before the change listener is attached.
        mGesturePwdSwitch.setChecked(mSettings.gesture_password_vertify);
        mGesturePwdSwitch.setOnChangedListener(this);

        // The blacklist entry and its label are shown only in the seller build, and hidden without
        // taking space otherwise.
        findViewById(R.id.blacklist).setVisibility(SellerConstant.IS_SELLER_VERSION ? View.VISIBLE : View.GONE);
        findViewById(R.id.blacklistLabel).setVisibility(SellerConstant.IS_SELLER_VERSION ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Resetting the gesture first asks for the account password in a password-masked
            // dialog. The create-gesture screen opens only when the typed text equals AppConfig's
            // stored password exactly, with a case-sensitive comparison.
            case R.id.resetGesturePassword:
                InputDialog dialog = new InputDialog(this, R.style.CustomInputDialog);
                dialog.setOnInputListener(new InputDialog.OnInputListener()
                {

                    @Override
                    public void onInput(CharSequence message)
                    {
                        if (TextUtils.isEmpty(message))
                        {
                            showMsg(getString(R.string.notification_invalid_null_password));
                        }
                        else
                        {
                            String pwd = message.toString();

                            if (!pwd.equals(AppConfig.getInst().getPassword()))
                            {
                                showMsg(getString(R.string.notification_password_not_match));
                            }
                            else
                            {
                                UIHelper.startCreateGesturePasswordActivity(ActivitySafeSetting.this, false, true);
                            }
                        }
                    }
                });
                dialog.setTitle(getString(R.string.title_notification));
                dialog.setInputHint(getString(R.string.hint_password));
                dialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                dialog.show();
                break;
            case R.id.blacklist:
                startActivity(ActivityBlacklist.createIntent(this));
                break;
        }
    }

    /**
     * Same check as the dialog listener in onClick, for input arriving through the
     * DialogClickListener callback: empty text, then mismatch, then open the create-gesture
     * screen.
     */
    @Override
    public void onCommitClick(String message)
    {
        if (TextUtils.isEmpty(message))
        {
            showMsg(getString(R.string.notification_invalid_null_password));
        }
        else
        {
            if (!message.equals(AppConfig.getInst().getPassword()))
            {
                showMsg(getString(R.string.notification_password_not_match));
            }
            else
            {
                UIHelper.startCreateGesturePasswordActivity(ActivitySafeSetting.this, false, true);
            }
        }
    }

    /**
     * Cancelling leaves all settings unchanged.
     */
    @Override
    public void onCancleClick()
    {
    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState)
    {
        switch (wiperSwitch.getId())
        {
            case R.id.gesture_pwd_switch:
                // The flag changes immediately, before any launched screen returns.
                // onActivityResult corrects it if the gesture state does not match.
                mSettings.gesture_password_vertify = checkState;
                if (checkState)
                {
                    // Turning on with a gesture already stored only sets the flag; a new gesture
                    // is requested only when none exists.
                    if (TextUtils.isEmpty(mSettings.gesture_password))
                    {
                        // set gesture password
                        UIHelper.startCreateGesturePasswordActivity(ActivitySafeSetting.this, false, false);
                    }
                }
                else
                {
                    // Turning off with no gesture stored only clears the flag. With a gesture, the
                    // unlock screen must confirm it first.
                    if (!TextUtils.isEmpty(mSettings.gesture_password))
                    {
                        // unlock gesture password
                        UIHelper.startUnlockGesturePasswordActivity(ActivitySafeSetting.this, "");
                    }
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // After the create screen returns, a still-empty gesture means verification cannot be on,
        // so the flag and the switch are turned back off.
        if (requestCode == UIHelper.ACTIVITY_RESULT_REQUEST_CODE_CREAT_GESTUREPASSWORD)
        {
            if (TextUtils.isEmpty(mSettings.gesture_password))
            {
                mSettings.gesture_password_vertify = false;
                mGesturePwdSwitch.setChecked(mSettings.gesture_password_vertify);
            }
        }
        else if (requestCode == UIHelper.ACTIVITY_RESULT_REQUEST_CODE_GESTUREPASSWORD)
        {
            // The gesture is cleared only when the unlock result carries "unlock" set to true; a
            // cancelled unlock leaves the gesture in place and turns verification back on.
            boolean isUnlock = data != null && data.getBooleanExtra("unlock", false);
            if (isUnlock)
            {
                // Only the gesture is dropped here; the flag was already set false by onChanged
                // when the switch was turned off.
                mSettings.gesture_password = null;
            }
            else if (!TextUtils.isEmpty(mSettings.gesture_password))
            {
                mSettings.gesture_password_vertify = true;
                mGesturePwdSwitch.setChecked(mSettings.gesture_password_vertify);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Saved at destroy time, so the flag and gesture changes made on this screen reach the
        // database only when it closes.
        DbHelper.saveMySetting(mSettings);
    }

}
