/*
 * Turns gesture patterns into digit strings and stores or checks them in the in-memory settings
 * MyInfo.mConfig. Nothing here writes to storage, so callers must save the settings themselves.
 */
package jd.dd.waiter.lockscreen.view;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;

/**
 * The signed-in user's gesture password. It is kept, as the string patternToString gives, in
 * the user's settings (MyInfo.mConfig.gesture_password), which the screens store.
 */
public class LockPatternUtils {

    private final Context mContext;

    public LockPatternUtils(Context context) {
        mContext = context;
    }

    /**
     * One digit per cell, row * 3 + column, in drawing order: the top row left to right is
     * "012". A null pattern gives "".
     */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            // Example: the cell at row 1, column 2 gives '0' + 5 = '5'. With rows and columns 0 to
            // 2, the digits run from '0' to '8', one per cell.
            sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }

    /**
     * Sets the pattern as the user's gesture password in the loaded settings.
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        // Does nothing when no settings are loaded.
        if (MyInfo.mConfig != null) {
            MyInfo.mConfig.gesture_password = patternToString(pattern);
        }
    }

    /**
     * True when the pattern is the user's gesture password; false when none is set.
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        // An empty stored password fails every pattern, even an empty one, so an unset lock never
        // passes.
        if (MyInfo.mConfig == null || TextUtils.isEmpty(MyInfo.mConfig.gesture_password)) {
            return false;
        }
        // Exact string match: the same cells in the same order.
        return MyInfo.mConfig.gesture_password.equals(patternToString(pattern));
    }
}
