/*
 * Screen for turning gesture-password verification on or off and for resetting the gesture after
 * re-entering the account password. Settings are loaded once into AppConfig from DbHelper for the
 * current pin, and this activity edits that shared object in place. Flipping the switch opens the
 * create or unlock gesture screen, and onActivityResult brings the switch back in line with what
 * happened there. The settings are written back to the database in onDestroy.
 */
package jd.dd.seller.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import jd.dd.seller.AppConfig;
import jd.dd.seller.R;
import jd.dd.seller.db.DbHelper;
import jd.dd.seller.db.dbtable.TbMySetting;
import jd.dd.seller.ui.base.BaseActivity;
import jd.dd.seller.ui.temp.EditDialog;
import jd.dd.seller.ui.util.DialogClickListener;
import jd.dd.seller.ui.util.WiperSwitch;
import jd.dd.seller.ui.util.WiperSwitch.OnChangedListener;

public class ActivitySafeSetting extends BaseActivity implements OnClickListener,
        DialogClickListener, OnChangedListener {

    private TbMySetting mSettings;
    private WiperSwitch mGesturePwdSwitch;

    public static final Intent getIntent(Context context) {
        Intent from = new Intent(context, ActivitySafeSetting.class);
        return from;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_setting);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Loaded only on first use; later screens share the same object, so edits here are visible
        // elsewhere before they are saved.
        if (AppConfig.getInst().mMySetting == null) {
            AppConfig.getInst().mMySetting = DbHelper
                    .getMySetting(AppConfig.getInst().mMy.pin);
            // Verification starts on exactly when a gesture is stored.
            AppConfig.getInst().mMySetting.gesture_password_vertify = !TextUtils
                    .isEmpty(AppConfig.getInst().mMySetting.gesture_password);
        }
        mSettings = AppConfig.getInst().mMySetting;
        mGesturePwdSwitch = (WiperSwitch) findViewById(R.id.gesture_pwd_switch);
        mGesturePwdSwitch.setChecked(mSettings.gesture_password_vertify);
        mGesturePwdSwitch.setOnChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.resetGesturePassword:
            EditDialog dialog = new EditDialog(this);
            dialog.setOnClickListener(this);
            dialog.setTitleText("提示：");
            dialog.setEditHint("请输入密码");
            dialog.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            dialog.show();
            break;
        }
    }

    @Override
    public void onCommitClick(String message) {
        // The entered text is compared with the stored account password; only an exact match opens
        // the create-gesture screen.
        if (TextUtils.isEmpty(message)) {
            showMsg("密码不能为空");
        } else if (!message.equals(AppConfig.getInst().mMy.pwd)) {
            showMsg("密码错误");
        } else {
            UIHelper.startCreateGesturePasswordActivity(this, false, true);
        }
    }

    @Override
    public void onCancleClick() {
    }

    @Override
    public void onChanged(WiperSwitch wiperSwitch, boolean checkState) {
        switch (wiperSwitch.getId()) {
        case R.id.gesture_pwd_switch:
            // The flag changes at once; onActivityResult may set it back depending on how the
            // gesture screen ends.
            mSettings.gesture_password_vertify = checkState;
            if (checkState) {
                // Turning on with a gesture already stored needs no further step.
                if (TextUtils.isEmpty(mSettings.gesture_password)) {
                    UIHelper.startCreateGesturePasswordActivity(this, false, false);
                }
            } else {
                if (!TextUtils.isEmpty(mSettings.gesture_password)) {
                    UIHelper.startUnlockGesturePasswordActivity(this, "");
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1015: create gesture password, 1012: unlock gesture password
        if (requestCode == 1015) {
            // If the create screen returned without a stored gesture, verification and the switch
            // go back to off.
            if (TextUtils.isEmpty(mSettings.gesture_password)) {
                mSettings.gesture_password_vertify = false;
                mGesturePwdSwitch
                        .setChecked(mSettings.gesture_password_vertify);
            }
        } else if (requestCode == 1012) {
            // A missing result intent counts as not unlocked.
            boolean isUnlcok = data != null && data.getBooleanExtra("unlock", false);
            if (isUnlcok) {
                // A successful unlock removes the gesture, while the flag stays off as onChanged
                // set it.
                mSettings.gesture_password = null;
            } else if (!TextUtils.isEmpty(mSettings.gesture_password)) {
                // Without a successful unlock, verification stays on while a gesture is stored.
                mSettings.gesture_password_vertify = true;
                mGesturePwdSwitch.setChecked(mSettings.gesture_password_vertify);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Changes reach the database only here, when the screen is destroyed.
        DbHelper.saveMySetting(mSettings);
    }

}
