/*
 * Enrollment screen in two steps. The pattern listener checks the first drawing against the 4-cell
 * minimum, and while confirming it compares each drawing with the first through patternToString.
 * The left button retries or cancels, and the right button continues or saves. The only state is
 * mChosenPattern and mConfirming, which restart resets together. Saving writes the pattern into
 * the user's settings and the database and marks the app as just unlocked. Leaving sets the result
 * and may open the main screen.
 */
package jd.dd.waiter.lockscreen.pattern;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.dd.waiter.App;
import jd.dd.waiter.AppPreference;
import jd.dd.waiter.R;
import jd.dd.waiter.lockscreen.view.LockPatternUtils;
import jd.dd.waiter.lockscreen.view.LockPatternView;
import jd.dd.waiter.ui.UIHelper;
import jd.dd.waiter.ui.base.BaseActivity;

/**
 * Creates (or, with "modify", changes) the gesture password: the pattern is drawn, then drawn
 * again to confirm; the confirmed pattern is saved and, with "toMain", the main screen opens.
 * Patterns of fewer than 4 cells are refused.
 */
public class CreateGesturePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the first drawing must reach this many cells; the confirming drawing only has to match
     * it.
     */
    private static final int MIN_PATTERN_SIZE = 4;

    private TextView mHeaderText;
    private LockPatternView mLockPatternView;
    private Button mLeftButton;
    private Button mRightButton;

    private boolean mToMain;
    /**
     * The first pattern drawn; null until a long enough one is drawn.
     */
    private List<LockPatternView.Cell> mChosenPattern;
    /**
     * True once the first pattern was accepted with "continue" and the confirming one is awaited.
     */
    private boolean mConfirming;

    /**
     * Erases a wrong pattern after the delay set in wrong. It is removed when a new drawing starts
     * or the view clears, so it cannot wipe a fresh pattern.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

        public void onPatternStart() {
            // Cancels any pending clear so it cannot erase the pattern now being drawn.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
            setHeader(R.string.lockpattern_recording_inprogress, false);
        }

        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (pattern == null)
                return;
            if (!mConfirming) {
                if (pattern.size() < MIN_PATTERN_SIZE) {
                    // Dropping the earlier pattern disables continue, and the left button goes
                    // back to cancelling, which leaves the screen.
                    mChosenPattern = null;
                    mLeftButton.setText(R.string.button_cancel);
                    mRightButton.setEnabled(false);
                    wrong(R.string.lockpattern_recording_incorrect_too_short);
                } else {
                    // Kept as its own list, apart from the one the view passed in.
                    mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    setHeader(R.string.lockpattern_pattern_entered_header, false);
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                    // Now that a pattern is held, the left button restarts instead of cancelling
                    // (see onClick).
                    mLeftButton.setText(R.string.lockpattern_retry_button_text);
                    mRightButton.setEnabled(true);
                }
            } else if (LockPatternUtils.patternToString(pattern).equals(LockPatternUtils.patternToString(mChosenPattern))) {
                setHeader(R.string.lockpattern_pattern_confirmed_header, false);
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                // The label changes from continue to confirm; the next right click saves.
                mRightButton.setText(R.string.lockpattern_confirm_button_text);
                mRightButton.setEnabled(true);
            } else {
                // A mismatch keeps mChosenPattern and stays in confirm mode, so the user can draw
                // again.
                wrong(R.string.lockpattern_need_to_unlock_wrong);
            }
        }

        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);
        getNavigationBar().hide();
        // Swipe-to-finish is off and the back key is swallowed below, so only the buttons leave
        // the screen.
        setSwipeToFinishEnable(false);

        // When true, leave opens the main screen whether or not the pattern was saved.
        mToMain = getIntent().getBooleanExtra("toMain", false);

        mHeaderText = (TextView) findViewById(R.id.tip);
        mLockPatternView = (LockPatternView) findViewById(R.id.content);
        mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        mLeftButton = (Button) findViewById(R.id.bt_left);
        mRightButton = (Button) findViewById(R.id.bt_right);
        mLeftButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        // Sets up the first-drawing state; it needs the views found above.
        restart();
    }

    private void setHeader(int resId, boolean wrong) {
        mHeaderText.setText(resId);
        // Red for errors, white otherwise.
        mHeaderText.setTextColor(wrong ? Color.RED : Color.WHITE);
    }

    private void wrong(int resId) {
        setHeader(resId, true);
        mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // The wrong pattern stays shown for 2000 ms, then mClearPatternRunnable erases it.
        mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
    }

    /**
     * Back to the first drawing.
     */
    private void restart() {
        mChosenPattern = null;
        mConfirming = false;
        mLockPatternView.clearPattern();
        setHeader(R.string.lockpattern_recording_intro_header, false);
        mLeftButton.setText(R.string.button_cancel);
        mRightButton.setText(R.string.lockpattern_continue_button_text);
        mRightButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_left:
                // With a pattern held, left means retry; in confirm mode this also drops the first
                // pattern, so both drawings start over.
                if (mChosenPattern != null) {
                    restart();
                } else {
                    // Leaving without a gesture: the lock stays off; from sign-in the main screen
                    // still opens.
                    if (MyInfo.mConfig != null) {
                        // When mConfig is not loaded, nothing is changed or stored.
                        MyInfo.mConfig.gesture_password_vertify = false;
                        DbHelper.saveMySetting(MyInfo.mConfig);
                    }
                    leave(RESULT_CANCELED);
                }
                break;
            case R.id.bt_right:
                // Ignores clicks when no first pattern is held.
                if (mChosenPattern == null) {
                    break;
                }
                if (!mConfirming) {
                    // Enters confirm mode: the view is cleared, and the right button stays off
                    // until a matching second drawing.
                    mConfirming = true;
                    mLockPatternView.clearPattern();
                    setHeader(R.string.lockpattern_need_to_confirm, false);
                    mRightButton.setEnabled(false);
                } else {
                    // In confirm mode the button is enabled only by a match, so mChosenPattern,
                    // the first drawing, is what gets saved.
                    savePattern();
                    leave(RESULT_OK);
                }
                break;
        }
    }

    private void savePattern() {
        // Does nothing while mConfig is unloaded; the string is set again below, after loading.
        App.getLockPatternUtils().saveLockPattern(mChosenPattern);
        if (MyInfo.mConfig == null) {
            MyInfo.mConfig = DbHelper.getMySetting();
        }
        if (MyInfo.mConfig != null) {
            // Set here as well, since saveLockPattern ran before mConfig may have been loaded.
            MyInfo.mConfig.gesture_password = LockPatternUtils.patternToString(mChosenPattern);
            MyInfo.mConfig.gesture_password_vertify = true;
            DbHelper.saveMySetting(MyInfo.mConfig);
        }
        App.setNeedResetGesture(false);
        // Counts as an unlock just now, so the lock is not asked for again at once.
        AppPreference.putBoolean(this, "isCurrentRunningForeground", true);
        AppPreference.putLong(this, "currentTime", System.currentTimeMillis());
    }

    private void leave(int result) {
        // The result is set before finish so the calling screen receives it.
        setResult(result);
        if (mToMain) {
            UIHelper.showMainActivity(this);
        }
        finish();
    }

    /**
     * The hardware back key is swallowed, as on the guide screen; the left button leaves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the activity does not finish.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
