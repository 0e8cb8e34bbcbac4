/*
 * Holds, for the whole process, the signed-in user, their settings, and the key and type of the
 * chat session shown on screen. loadMyInfo and loadMySetting copy from the stored account and the
 * database into static fields. The session pair is guarded by the class lock, so it is always set
 * and cleared together.
 */
package jd.cdyjy.jimcore.core.ipc_global;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.tcp.MyAccountInfo;
import jd.cdyjy.jimcore.core.tcp.UserInfo;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbMySetting;

/**
 * The signed-in user of this process: account, settings and the chat now open on screen.
 */
public class MyInfo {
    public static volatile UserInfo mMy;
    public static TbMySetting mConfig;
    public static boolean mMainUiShowing = false;
    /** The "@ me" label of chat messages, for the signed-in pin. */
    public static String mRuleATME;

    private static String sChattingSessionKey;
    private static String sChattingSessionType;

    /**
     * The stored account becomes the user.
     */
    public static void loadMyInfo() {
        UserInfo stored = MyAccountInfo.get();
        // When no account is stored, any mMy already loaded is kept rather than cleared.
        if (stored != null) {
            mMy = stored;
        }
    }

    public static void loadMySetting() {
        mConfig = DbHelper.getMySetting();
    }

    public static synchronized void setChattingSession(String key, String type) {
        sChattingSessionKey = key;
        sChattingSessionType = type;
    }

    public static synchronized void clearChattingSession() {
        sChattingSessionKey = null;
        sChattingSessionType = null;
    }

    public static synchronized String getChattingSessionKey() {
        return sChattingSessionKey;
    }

    public static synchronized String getChattingSessionType() {
        return sChattingSessionType;
    }

    /**
     * Whether the chat with this session (app_pin) is open on screen.
     */
    public static synchronized boolean isChatting(String key) {
        // An empty or null key never matches, even while no session is open and the stored key is
        // null.
        return !TextUtils.isEmpty(key) && key.equals(sChattingSessionKey);
    }
}
