/*
 * Keeps the cloud store's access key, secret key and host in a private SharedPreferences file.
 * initJSSConfig writes them from a sign-in result body, and an instance's init reads them back
 * into its public fields. The timeout and bucket fields are fixed defaults and are not stored.
 */
package jd.dd.waiter.util.jss;

import android.content.Context;
import android.content.SharedPreferences;

import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;

/**
 * 云存储配置: the store's host and keys, handed out with the sign-in result and kept in the
 * app's settings, so that {@link #init(Context)} finds them again on later starts.
 */
public class JSSConfigUtils {

    private static final String PREFERENCES = "jss_config";
    private static final String KEY_ACCESS = "jssAccessKey";
    private static final String KEY_SECRET = "jssSecretKey";
    private static final String KEY_HOST = "jssHost";

    public String jssAccessKey;
    public String jssSercretkey;
    public String jssHostName;
    /** milliseconds */
    public String jssTimeout = "60000";
    public String jssFileBucketName = "storage.files.example";

    /**
     * Reads the keys and host saved by the last sign-in; they stay null before the first.
     */
    public void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        jssAccessKey = sp.getString(KEY_ACCESS, null);
        jssSercretkey = sp.getString(KEY_SECRET, null);
        jssHostName = sp.getString(KEY_HOST, null);
    }

    /**
     * Saves the store's keys and host from the sign-in result.
     */
    public static void initJSSConfig(Context context, auth_result.Body body) {
        // A null body leaves the saved values as they were.
        if (body == null) {
            return;
        }
        // commit writes synchronously, so a later init in the same process reads the new values; a
        // null field in the body reads back as null.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCESS, body.jssAccessKey)
                .putString(KEY_SECRET, body.jssSecretKey)
                .putString(KEY_HOST, body.jssHost)
                .commit();
    }
}
