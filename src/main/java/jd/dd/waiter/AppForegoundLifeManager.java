/*
 * Keeps a list of weak references to each created activity that has not yet been destroyed, fed by
 * the activity lifecycle callbacks once registerLifeCycle is called. Each change to the list is
 * posted through App.runDelay with zero delay. Adds, removals and killAll therefore run one after
 * another on the handler's thread, in the order they were posted. Weak references let collected
 * activities be freed while still listed.
 */
package jd.dd.waiter;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import jd.dd.waiter.util.AsyncUtils;
import jd.dd.waiter.util.CollectionUtils;

public class AppForegoundLifeManager implements Application.ActivityLifecycleCallbacks {

    private static AppForegoundLifeManager mInstance;
    /**
     * May hold entries whose activity has already been collected; those stay until killAll clears
     * the list.
     */
    private List<WeakReference<Activity>> mActivitys = new ArrayList<>();

    private static String mLastPage = "";

    public void killAll() {
        // Finishes activities newest first, skipping any that AsyncUtils.checkInValid rejects. It
        // then empties the list, so later destroy callbacks find nothing to remove.
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                int lastIndex = mActivitys.size() - 1;
                for (int i = lastIndex; i >= 0; i--) {
                    WeakReference<Activity> actRef = mActivitys.get(i);

                    if (actRef != null) {
                        Activity act = actRef.get();
                        if (!AsyncUtils.checkInValid(act)) {
                            act.finish();
                        }
                    }
                }
                mActivitys.clear();
            }
        }, 0);

    }

    public static AppForegoundLifeManager getInstance() {
        if (mInstance == null) {
            synchronized (AppForegoundLifeManager.class) {
                if (mInstance == null) {
                    mInstance = new AppForegoundLifeManager();
                }
            }
        }

        return mInstance;
    }

    public void registerLifeCycle(App application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    private AppForegoundLifeManager() {

    }

    private void addActivity(final Activity activity) {
        // The entry appears only after the posted runnable runs, so a check made during the same
        // creation callback may not yet see this activity.
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                mActivitys.add(new WeakReference<>(activity));
            }
        }, 0);
    }

    /**
     * FragmentActivityMain是否存在
     *
     * @return
     */
    public boolean isMainActivityExist() {

        if (CollectionUtils.isListNotEmpty(mActivitys)) {
            // Works on a copy so the scan is not affected by list changes. Only the exact
            // FragmentActivityMain class matches, not a subclass.
            List<WeakReference<Activity>> copy = new ArrayList<>(mActivitys);
            boolean isFind = false;
            int lastIndex = copy.size() - 1;
            for (int i = lastIndex; i >= 0; i--) {
                WeakReference<Activity> actRef = copy.get(i);
                if (actRef != null) {
                    Activity act = actRef.get();
                    if (act != null) {
                        Class<?> aClass = act.getClass();
                        if (aClass == FragmentActivityMain.class) {
                            isFind = true;
                        }
                    }
                }
                if (isFind) {
                    break;
                }
            }

            return isFind;
        }

        return false;
    }

    public int getFourgoundSize() {
        // Counts list entries, including ones whose activity has been collected.
        int size = mActivitys.size();
        return size;
    }

    private void removeActivity(final Activity activity) {
        App.runDelay(new Runnable() {
            @Override
            public void run() {
                int lastIndex = mActivitys.size() - 1;
                for (int i = lastIndex; i >= 0; i--) {
                    WeakReference<Activity> actRef = mActivitys.get(i);
                    if (actRef != null) {
                        Activity act = actRef.get();
                        // Compares by reference and removes only the first match, scanning from
                        // the newest entry.
                        if (act == activity) {
                            mActivitys.remove(i);
                            break;
                        }
                    }
                }
            }
        }, 0);
    }

    public String getLastPageName() {
        return mLastPage;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        addActivity(activity);
        // mLastPage changes only for activities created inside a parent activity; until then it
        // stays "".
        Activity parent = activity.getParent();
        if (parent != null) {
            mLastPage = parent.getClass().getSimpleName();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }
}
