/*
 * Asks the PackageManager for the package's launch intent and returns its component; a package not
 * installed or without a launcher entry yields null.
 */
package jd.dd.compact;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Package queries used by the push glue.
 */
public class PackageUtils {

    /**
     * The launcher activity of the package, or null when it has none.
     */
    public static ComponentName getPackageLaunchComponent(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        return intent == null ? null : intent.getComponent();
    }
}
