/*
 * Coordinates push registration across channels for the current user pin and relays push events to
 * the app. Tokens from each receiver enter through onThirdDeviceToken, which stores them and
 * starts registration. Receiver status callbacks then reach onRegToken, which binds the pin, and
 * onBingToken and onUnBingToken, which mark bind state. Logout sends unbinds for the pin and arms
 * a five-second timeout; its listener hears of each unbind and is let go on full logout or
 * timeout. Messages and notifications go to a registered IPushEventListener or fall back to a
 * default system notification.
 */
package jd.dd.compact.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import app.renveza.push.R;

import com.weltetia.jdpush.JDPushInterface;

import java.lang.ref.WeakReference;
import java.util.Random;

import jd.dd.compact.PackageUtils;

public class JDPushClient implements IPushEventListener {

    private static JDPushClient ourInstance;

    /**
     * Milliseconds before a pending logout reports onTimeout: 5 * 1000 = 5000 ms.
     */
    private static final int TIME_OUT_DEFAULT = 5 * 1000;

    private JDPushClient() {
    }

    public static JDPushClient instance() {
        if (ourInstance == null) {
            synchronized (JDPushClient.class) {
                if (ourInstance == null) {
                    ourInstance = new JDPushClient();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Held weakly: once the app drops a listener, its callbacks stop instead of keeping it alive.
     */
    private WeakReference<ILogoutListener> mLogoutListenerRef;
    private WeakReference<INotificationListener> mNotificationListenerRef;

    /**
     * When PushChannels.JD reports bound, it re-checks the pin binding and returns true. Otherwise
     * it starts the SDK again with the stored Application and returns false.
     */
    public boolean liveCheck() {
        PushCompact.log("liveCheck");
        boolean reuslt = false;
        if (PushChannels.JD.isBind()) {
            checkBindToken();
            reuslt = true;
        } else {
            registerSdk(mApp);
        }
        return reuslt;
    }

    /**
     * Created together with the instance, so it is tied to the Looper of the thread that first
     * calls instance(); the timeout runnables run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Empty means no user; checkBindToken and onRegToken skip binding until setUserPin supplies a
     * non-empty pin.
     */
    private String mCrtPin = "";
    /**
     * Set only by registerSdk; calls made before that pass null to PushChannels.
     */
    private Application mApp;

    /**
     * When set, it takes over notifications and receives every payload; showNotification uses the
     * default notification only while this is null.
     */
    private IPushEventListener mProxy;

    public void registerSdk(Application app) {
        mApp = app;
        startJdPush(mApp);
    }

    public void registerPushEventListener(IPushEventListener l) {
        mProxy = l;
    }

    public void startJdPush(Application app) {
        try {
            JDPushInterface.startPush(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; null clears it.
     */
    public void setNotificationListener(INotificationListener listener) {
        if (mNotificationListenerRef != null) {
            mNotificationListenerRef = null;
        }

        if (listener != null) {
            mNotificationListenerRef = new WeakReference<INotificationListener>(listener);
        }
    }

    /**
     * The pin is stored first, so a registration that finishes later binds to it. If
     * PushChannels.JD is not yet bound, all channels are registered; otherwise the existing
     * binding is checked.
     */
    public void setUserPin(String pin) {
        mCrtPin = pin;
        if (!PushChannels.JD.isBind()) {
            PushChannels.registerChannels(mApp);
        } else {
            checkBindToken();
        }
    }

    /**
     * Returns false without calling PushChannels when no pin is set.
     */
    public boolean checkBindToken() {
        PushCompact.log(String.format("checkBindToken pin=%s", mCrtPin));
        if (!TextUtils.isEmpty(mCrtPin)) {
            PushChannels.checkRegStatus(mApp);
            return true;
        }
        return false;
    }

    /**
     * 注销推送用户；listener 在各通道解绑或超时时得到回调
     *
     * @param listener 注销回调，可为 null
     * @return 总是 true
     */
    public boolean logoutPushUser(ILogoutListener listener) {
        // Without a listener, no timeout is armed and no logout callbacks are reported.
        if (listener != null) {
            mLogoutListenerRef = new WeakReference<ILogoutListener>(listener);
            // Clears any earlier timeout, so only the latest logout's five seconds count.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    instance().onLogoutTimeout();
                }
            }, TIME_OUT_DEFAULT);
        }
        // Uses the pin before the next lines clear it.
        PushChannels.logout(mApp, mCrtPin);
        // The unbinds are sent: no later registration result binds this pin again.
        mCrtPin = "";
        return true;
    }

    public void onLogoutTimeout() {
        if (mLogoutListenerRef != null) {
            ILogoutListener l = mLogoutListenerRef.get();
            // Let go, as a full logout does, so a late unbind does not report to it again.
            mLogoutListenerRef = null;
            if (l != null) {
                l.onTimeout();
            }
        }
    }

    /**
     * Arms the same timeout as logoutPushUser, but keeps the pin and returns the result of the
     * mode-specific logout.
     */
    public boolean logoutPushUserAtMode(ILogoutListener listener, int mode) {
        if (listener != null) {
            mLogoutListenerRef = new WeakReference<ILogoutListener>(listener);
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    instance().onLogoutTimeout();
                }
            }, TIME_OUT_DEFAULT);
        }
        return PushChannels.logout(mApp, mCrtPin, mode);
    }

    /**
     * Once a channel reports registration, binds that channel (chosen by mode) to the pin. An
     * unknown mode or an empty pin skips the bind. For PushChannels.JD it also runs
     * checkBindToken.
     */
    public void onRegToken(String status, int mode) {
        PushCompact.log(String.format("onRegToken %s,%d", status, mode));
        PushChannels channels = PushChannels.getChannelsByType(mode);
        if (!TextUtils.isEmpty(mCrtPin) && channels != null) {
            channels.beginBindToken(mApp, mCrtPin);
        }

        if (channels == PushChannels.JD) {
            checkBindToken();
        }
    }

    /**
     * Only marks the channel bound; status is not examined, and unknown modes are ignored.
     */
    public void onBingToken(String status, int mode) {
        PushCompact.log(String.format("onBingToken %s,%d", status, mode));
        PushChannels channels = PushChannels.getChannelsByType(mode);
        if (channels != null) {
            channels.setBind(true);
        }
    }

    /**
     * Marks the channel unbound and stops it. PushChannels.JD is also stopped while it still
     * reports bound. The logout listener is then told.
     */
    public void onUnBingToken(String status, int mode) {
        PushCompact.log(String.format("onUnBingToken %s,%d", status, mode));
        PushChannels channels = PushChannels.getChannelsByType(mode);
        if (channels != null) {
            channels.setBind(false);
            channels.stopPush(mApp, mCrtPin);
        }

        if (PushChannels.JD.isBind()) {
            PushChannels.JD.stopPush(mApp, mCrtPin);
        }

        if (mLogoutListenerRef != null) {
            ILogoutListener l = mLogoutListenerRef.get();
            if (l != null) {

                // A status that is not an integer is reported as 0; for example "200" gives 200
                // and "ok" gives 0.
                int code = 0;
                try {
                    code = Integer.parseInt(status);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                l.onLogout(mode, code);

                if (PushChannels.isAllChannelUnBinded()) {
                    // Cancelled before onFulllyLogout so the timeout cannot follow a full logout;
                    // the listener is let go, so a later unbind does not report to it again.
                    mHandler.removeCallbacksAndMessages(null);
                    mLogoutListenerRef = null;
                    l.onFulllyLogout();
                }

            }
        }
    }

    /**
     * Stores the token on the channel and starts its registration; the status that
     * JDReceiver.registStatus receives is passed on to onRegToken.
     */
    public void onThirdDeviceToken(PushChannels channel, final String deviceToken) {
        PushCompact.log(String.format("onThirdDeviceToken %s,%d", deviceToken, channel.getChanelType()));
        channel.setToken(deviceToken);

        if (channel == PushChannels.JD) {
            channel.beginRegToken(mApp);
        } else {
            channel.beginRegToken(mApp);
        }
    }

    /**
     * With needLaunch, the launcher activity is started first with the channel as an extra. If no
     * launch component is found, the method returns before the listener is told. The notification
     * listener is told only if it is still reachable.
     */
    public void onThirdPlatfomNotificationClicked(Context context, int fromChanenl, String content, boolean needLaunch) {
        PushCompact.log(String.format("onThirdPlatfomNotificationClicked %d:%s", fromChanenl, content));

        if(needLaunch) {
            Intent intent = getDefaultLauchIntent(context, content);
            if(intent == null) {
                return;
            }
            intent.putExtra("channel", fromChanenl);
            context.startActivity(intent);
        }

        if (mNotificationListenerRef != null) {
            INotificationListener l = mNotificationListenerRef.get();
            if (l != null) {
                l.onNotificationClicked(fromChanenl, content);
            }
        }
    }

    /**
     * Forwards to mProxy when set; otherwise the payload is only logged.
     */
    @Override
    public void onPushReceiveMsg(String json, int fromChannels) {
        if (mProxy != null) {
            mProxy.onPushReceiveMsg(json, fromChannels);
        }
        PushCompact.log(String.format("onPushReceiveMsg:%s", json));
    }

    @Override
    public void showNotification(String title, String content, String extra) {
        PushCompact.log(String.format("showNotification:%s,%s,%s", title, content, extra));
        if (mProxy != null) {
            mProxy.showNotification(title, content, extra);
        } else {
            showDefaultNotification(title, content, extra);
        }
    }

    /**
     * Returns null when the package has no launch component. NEW_TASK lets the activity start from
     * a non-activity context such as a receiver. CLEAR_TOP finishes the activities above an
     * instance that already exists.
     */
    private Intent getDefaultLauchIntent(Context context, String extra) {
        Intent intent = null;
        ComponentName componentName = PackageUtils.getPackageLaunchComponent(context, context.getPackageName());
        if (componentName != null) {
            intent = new Intent();
            intent.putExtra("push", true);
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra", extra);
        }
        return intent;
    }

    /**
     * Does nothing before registerSdk has stored the Application, or when there is no launch
     * component.
     */
    private void showDefaultNotification(String title, String content, String extra) {
        if (mApp == null) {
            return;
        }

        Context context = mApp.getApplicationContext();
        Intent intent = getDefaultLauchIntent(context, extra);
        if (intent == null) {
            return;
        }

        // An empty title falls back to the app's label.
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        // One random value is both the notification id and the PendingIntent request code, so each
        // notification gets its own intent instead of replacing the previous one.
        // FLAG_CANCEL_CURRENT cancels an earlier intent only when two random values collide.
        Random random = new Random();
        int nid = random.nextInt();

        intent.putExtra("nid", nid);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, nid, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = null;

        // Uses the builder from HONEYCOMB on: build() from JELLY_BEAN, getNotification() before
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setDefaults(Notification.DEFAULT_ALL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notification = builder.getNotification();
            }
        }

        // On releases older than HONEYCOMB, the notification is filled in field by field.
        if (notification == null) {

            notification = new Notification();

            notification.defaults = Notification.DEFAULT_ALL;//需要振动、声音、灯光
            notification.contentIntent = pendingIntent;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.when = System.currentTimeMillis();
            notification.icon = R.drawable.ic_launcher;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(nid, notification);
    }

}
