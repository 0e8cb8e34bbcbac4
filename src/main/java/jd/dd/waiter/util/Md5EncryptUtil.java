/*
 * Builds the cloud file name for the signed-in user's auto-reply rules from the user's pin. Each
 * account therefore reads and writes its own file, under a name that does not show the pin itself.
 */
package jd.dd.waiter.util;

import android.text.TextUtils;

import jd.cdyjy.jimcore.core.ipc_global.MyInfo;

/**
 * MD5 names for the signed-in user's files in the cloud store.
 */
public class Md5EncryptUtil {

    private static final String AUTO_REPLY_SUFFIX = ".xml";

    /**
     * The name of the signed-in user's auto-reply file (read and written by IAutoReplyParser):
     * the MD5 of the pin plus ".xml"; null when no one is signed in.
     */
    public static String getJSSAutoReplyFileName() {
        // Covers both a missing user object and an empty pin, and both cases make the method
        // return null, which the caller must handle.
        String pin = MyInfo.mMy != null ? MyInfo.mMy.pin : null;
        if (TextUtils.isEmpty(pin)) {
            return null;
        }
        return jd.cdyjy.jimcore.tools.Md5EncryptUtil.md5(pin) + AUTO_REPLY_SUFFIX;
    }
}
