/*
 * A single check that an asynchronous callback makes before it touches its screen, for an Activity
 * or a support or platform Fragment.
 */
package jd.dd.waiter.util;

import android.app.Activity;

/**
 * Checks made when an asynchronous answer comes back to a screen.
 */
public class AsyncUtils {

    /**
     * True when the screen the answer is for can no longer take it: it is null, an activity
     * that is finishing or destroyed, or a fragment that is no longer added to one.
     */
    public static boolean checkInValid(Object host) {
        if (host == null) {
            return true;
        }
        if (host instanceof Activity) {
            Activity activity = (Activity) host;
            return activity.isFinishing() || activity.isDestroyed();
        }
        if (host instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) host;
            // A fragment counts as gone when it is not added or its activity is gone; a null
            // activity counts as gone through the null check.
            return !fragment.isAdded() || checkInValid(fragment.getActivity());
        }
        if (host instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) host;
            return !fragment.isAdded() || checkInValid(fragment.getActivity());
        }
        // Any other host, such as a View or a plain object, is always treated as still usable.
        return false;
    }
}
