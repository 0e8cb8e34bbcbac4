/*
 * Lock screen that asks for the saved gesture pattern before the app can be used. LockPatternView
 * reports each drawn pattern to mChooseNewLockPatternListener. On a match it returns a result and
 * finishes; on a miss it shows the error, counts the failure and posts mClearPatternRunnable to
 * wipe the grid after two seconds. Only patterns of four or more cells count, and the fifth wrong
 * one clears the stored gesture, logs out and opens login. Two footer links offer forgot-password
 * and switch-account paths through dialogs, and each exit, plus onDestroy, sets AppConfig's
 * mIsGestureShow to false.
 */
package jd.dd.waiter.lockscreen.pattern;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbAccountInfo;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.broadcast.BCLocaLightweight;
import jd.dd.waiter.lockscreen.view.LockPatternView;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseActivity;
import jd.dd.waiter.ui.util.DialogClickListener;
import jd.dd.waiter.util.DialogUtil;
import jd.dd.waiter.util.ImageLoader;

public class UnlockGesturePasswordActivity extends BaseActivity implements DialogClickListener, View.OnClickListener {

    private ImageView mHeadImageView;
    private TextView mRealName;
    private TextView mHeadTextView;
    private LockPatternView mLockPatternView;
    private Animation mShakeAnim;
    /**
     * Counts wrong patterns of four or more cells. It returns to zero only when the lockout
     * countdown finishes.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;
    private CountDownTimer mCountdownTimer = null;
    private Handler mHandler = new Handler();
    /**
     * Posted on the pattern view with a delay after a wrong attempt. It is removed when a new
     * pattern starts or the pattern is cleared, so a pending wipe never erases a pattern the user
     * is still drawing.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    private String mStartActivity;

    private TextView mFrogetTextView;
    private TextView mChangeAccountTextView;
    private Toast mToast;

    /**
     * Reuses a single Toast, so a new message replaces the text of the one showing instead of
     * queueing another.
     */
    private void showToast(CharSequence message) {
        if (null == mToast) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    /**
     * Checks the drawn pattern against the saved gesture password.
     */
    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            patternInProgress();
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;

            if (App.getLockPatternUtils().checkPattern(pattern)) {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

                // The caller receives result code 1012 with the boolean extra "unlock" set to
                // true.
                Intent data = new Intent();
                data.putExtra("unlock", true);
                setResult(1012, data);

                // Stores, under these preference keys, that the app is in the foreground and the
                // time it was unlocked.
                AppPreference.putBoolean(UnlockGesturePasswordActivity.this, "isCurrentRunningForeground", true);
                AppPreference.putLong(UnlockGesturePasswordActivity.this, "currentTime", System.currentTimeMillis());

                AppConfig.getInst().mIsGestureShow = false;
                BCLocaLightweight.notifyUnlockGesture(UnlockGesturePasswordActivity.this);

                finish();
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Shorter patterns only trigger a toast and don't use up an attempt.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // Five attempts are allowed. After the first failure retry is 4, after the
                    // fourth it is 1, and the fifth makes it 0 and takes the logout branch.
                    int retry = 5 - mFailedPatternAttemptsSinceLastTimeout;
                    if (retry > 0) {
                        mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
                        mHeadTextView.setTextColor(Color.RED);
                        mHeadTextView.startAnimation(mShakeAnim);
                    } else if (retry == 0) {
                        // 退出并重新登陆
                        MyInfo.mConfig.gesture_password = "";
                        // The gesture is blanked in two places: in memory on MyInfo.mConfig and in
                        // the settings row read from DbHelper. That row is written back only when
                        // one exists.
                        TbMySetting setting = DbHelper.getMySetting();
                        if (null != setting) {
                            setting.gesture_password = "";
                            DbHelper.saveMySetting(setting);
                        }
                        AppConfig.getInst().quitSelf();
                        AppConfig.getInst().mIsGestureShow = false;
                        AppConfig.getInst().finishActivitys();
                        UIHelper.showLoginActivity(UnlockGesturePasswordActivity.this, 0);
                    }
                } else {
                    showToast("输入长度不够，请重试");
                }
                // After the fifth failure no clear is posted, so the wrong pattern stays on screen
                // while the login screen opens.
                if (mFailedPatternAttemptsSinceLastTimeout < 5) {
                    mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
                }
            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        private void patternInProgress() {
        }
    };

    /**
     * Clears and disables the grid, then runs a countdown of just over 30 seconds that shows
     * millis/1000 - 1 seconds. The first tick near 30000 ms shows 29. When the value reaches 0,
     * the prompt returns in white asking the user to draw again. onFinish re-enables the grid and
     * resets the failure count.
     */
    Runnable attemptLockout = new Runnable() {
        @Override
        public void run() {
            mLockPatternView.clearPattern();
            mLockPatternView.setEnabled(false);
            mCountdownTimer = new CountDownTimer(30001, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
                    if (secondsRemaining > 0) {
                        mHeadTextView.setText((secondsRemaining) + " 秒后重试");
                    } else {
                        mHeadTextView.setText("请绘制手势密码");
                        mHeadTextView.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onFinish() {
                    mLockPatternView.setEnabled(true);
                    mFailedPatternAttemptsSinceLastTimeout = 0;
                }
            }.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_unlock);

        getNavigationBar().hide();
        setSwipeToFinishEnable(false);

        mHeadImageView = (ImageView) findViewById(R.id.avatar);
        mRealName = (TextView) findViewById(R.id.username);
        setProfile();

        mLockPatternView = (LockPatternView) findViewById(R.id.content);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);

        mHeadTextView = (TextView) findViewById(R.id.tip);
        mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);

        mStartActivity = getIntent().getStringExtra("startActivity");

        mFrogetTextView = (TextView) findViewById(R.id.tv_left);
        mChangeAccountTextView = (TextView) findViewById(R.id.tv_right);

        mFrogetTextView.setOnClickListener(this);
        mChangeAccountTextView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.getInst().mIsGestureShow = false;
        // Cancelling stops a running countdown from ticking against the views of a destroyed
        // activity.
        if (mCountdownTimer != null)
            mCountdownTimer.cancel();
    }

    /**
     * Loads the avatar and nickname from the account row for the current pin. With no pin, no row
     * or no avatar URL, the default avatar is shown. A null nickname leaves the name view's text
     * unchanged.
     */
    public void setProfile() {
        String avatar = null;
        String nickname = null;
        if (MyInfo.mMy != null
                && MyInfo.mMy.pin != null) {
            TbAccountInfo user = DbHelper.queryAccountInfo(MyInfo.mMy.pin);
            if (user != null) {
                avatar = user.avatar;
                nickname = user.nickname;
            }
        }

        if (avatar != null) {
            ImageLoader.getInstance().displayCircleImage(mHeadImageView, avatar, R.drawable.ic_default_avatar);
        } else {
            mHeadImageView.setImageResource(R.drawable.ic_default_avatar);
        }

        if (nickname != null) {
            mRealName.setText(nickname);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the back key keeps the lock screen from being dismissed without unlocking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCommitClick(String retval) {
        App.setNeedResetGesture(true);
        AppConfig.getInst().quitSelf();
        AppConfig.getInst().mIsGestureShow = false;
        UIHelper.showLoginActivity(this, 0);
    }

    @Override
    public void onCancleClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Forgot password: after confirmation the stored gesture is blanked and saved through
        // MyInfo.mConfig and the reset flag is set. The session then ends and all activities are
        // finished before the login screen opens.
        case R.id.tv_left:
            DialogUtil.showDialogWithOkCancel(this, "忘记密码，需重新登录",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (MyInfo.mConfig != null) {
                                MyInfo.mConfig.gesture_password = "";
                                DbHelper.saveMySetting(MyInfo.mConfig);
                            }
                            App.setNeedResetGesture(true);
                            AppConfig.getInst().quitSelf();
                            AppConfig.getInst().mIsGestureShow = false;
                            AppConfig.getInst().finishActivitys();
                            UIHelper.showLoginActivity(UnlockGesturePasswordActivity.this, 0);
                        }
                    }, "重新登录", null, "取消");
            break;
        // Switch account: also clears MyInfo.mMy, but leaves the stored gesture and the reset flag
        // unchanged.
        case R.id.tv_right:
            DialogUtil.showDialogWithOkCancel(this, "切换账号", "是否确定切换账号？",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.getInst().quitSelf();
                            MyInfo.mMy = null;
                            AppConfig.getInst().mIsGestureShow = false;
                            AppConfig.getInst().finishActivitys();
                            UIHelper.showLoginActivity(UnlockGesturePasswordActivity.this, 0);
                        }
                    });
            break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
