/*
 * Maintains one ongoing status-bar notification whose custom layout shows four counters, each tap
 * area opening a page through DDNotificationPendingIntent. updateNotification, or its debounced
 * variant, builds the notification on demand and starts a DDPOPDataNotifyCountTask. The task's
 * result arrives in onAsyncTaskResult, which writes the counts into the layout and posts the
 * notification. cancelNotify removes it and drops the built Notification, so the next update
 * rebuilds it.
 */
package jd.dd.waiter.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;
import android.widget.RemoteViews;

import jd.cdyjy.jimcore.tcp.NotifyUtils;
import jd.dd.waiter.App;
import jd.dd.waiter.R;
import jd.dd.waiter.ui.task.BaseAsyncTask;
import jd.dd.waiter.ui.task.IAsyncTaskListener;
import jd.dd.waiter.ui.task.impl.DDPOPDataNotifyCountTask;
import jd.dd.waiter.util.jss.StringUtils;

/**
 * <p>
 * POP 关键数据Top栏的 刷新显示中心
 * </p>
 */
public class DDPOPDataNotification implements IAsyncTaskListener {

  /**
   * The same id is used for notify and cancel, so each post replaces the one notification.
   */
  private static final int NOTIFY_ID = -1;
  private NotificationManager notificationManager;
  private Notification notify;
  private NotificationCompat.Builder mBuilder;
  private static final int DELAY_UPDATE = 200;
  private RemoteViews mRemoteViews;
  private DDPOPDataNotifyCountTask mCountTask;
  /**
   * The count result is keyed by these view ids. The first entry's count also decides whether
   * notice 1000 is cancelled.
   */
  private int[] TXT_IDS = { R.id.popdate_nc_text_1, R.id.popdate_nc_text_2, R.id.popdate_nc_text_3,
      R.id.popdate_nc_text_4, };

  /**
   * The manager and builder are created once and reused, while the RemoteViews and click intents
   * are rebuilt on every call. The root area opens CONTROLPLATFORM (-1), which
   * DDNotificationPendingIntent sends to query page 2.
   */
  private void setup() {
    if (notificationManager == null) {
      notificationManager = (NotificationManager) App.getAppContext().getSystemService(
          Context.NOTIFICATION_SERVICE);
    }
    if (mBuilder == null) {
      mBuilder = new NotificationCompat.Builder(App.getAppContext());
    }
    mRemoteViews = new RemoteViews(App.getAppContext().getPackageName(),
        R.layout.notification_popdata);
    mRemoteViews.setImageViewResource(android.R.id.icon, R.drawable.ic_launcher);
    mRemoteViews.setOnClickPendingIntent(R.id.popdate_nc_1,
        DDNotificationPendingIntent.getPendingIntent(DDNotifyPage.CHAT));
    mRemoteViews.setOnClickPendingIntent(R.id.popdate_nc_2,
        DDNotificationPendingIntent.getPendingIntent(DDNotifyPage.MSGCENTER_ORDER));
    mRemoteViews.setOnClickPendingIntent(R.id.popdate_nc_3,
        DDNotificationPendingIntent.getPendingIntent(DDNotifyPage.MSGCENTER_SERVICE));
    mRemoteViews.setOnClickPendingIntent(R.id.popdate_nc_4,
        DDNotificationPendingIntent.getPendingIntent(DDNotifyPage.MSGCENTER_OTHER));
    mRemoteViews.setOnClickPendingIntent(R.id.popdate_nc_root,
        DDNotificationPendingIntent.getPendingIntent(DDNotifyPage.CONTROLPLATFORM));
    mBuilder.setContent(mRemoteViews).setWhen(System.currentTimeMillis()).setPriority(Notification.PRIORITY_DEFAULT).setOngoing(true)
        .setSmallIcon(R.drawable.ic_launcher);
    notify = mBuilder.build();
  }

  /**
   * Clearing notify makes ensureNotification run setup again on the next update. The method
   * returns true either way.
   */
  public boolean cancelNotify() {
    if (notificationManager != null) {
      notificationManager.cancel(NOTIFY_ID);
      notify = null;
    }
    return true;
  }

  /**
   * Rebuilds when either piece is missing. It always returns true, so the check in
   * showNotification always passes.
   */
  private boolean ensureNotification() {
    if (notificationManager == null || notify == null) {
      setup();
    }
    return true;
  }

  private Runnable mDelayRun = new Runnable() {
    @Override
    public void run() {
      updateNotification();
    }
  };

  /**
   * Removing the pending runnable before posting it again collapses a burst of calls into one
   * update, run DELAY_UPDATE (200) ms after the latest call.
   */
  public void updateNotificationDelay() {
    if (mDelayRun != null) {
      App.removeRunable(mDelayRun);
    }
    App.runDelay(mDelayRun, DELAY_UPDATE);
  }

  public void updateNotification() {
    // Drops any pending delayed run, since the update happens now.
    if (mDelayRun != null) {
      App.removeRunable(mDelayRun);
    }
    ensureNotification();

    // Any earlier count task is cancelled and replaced, so only the newest task reports to this
    // listener.
    if (mCountTask != null) {
      mCountTask.cancel(true);
      mCountTask = null;
    }
    mCountTask = new DDPOPDataNotifyCountTask();
    mCountTask.setTaskId(0);
    mCountTask.setListener(this);
    mCountTask.execute();
  }

  public void showNotification() {
    if (ensureNotification()) {
      // Below Honeycomb the Notification built in setup is posted. Otherwise a fresh one is built
      // from mBuilder at each post.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        notificationManager.notify(NOTIFY_ID, notify);
      } else if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
        notificationManager.notify(NOTIFY_ID, mBuilder.build());
      }
    }
  }

  @Override
  public void onAsyncTaskResult(BaseAsyncTask target, int id, Object result) {
    // Results that are not a SparseArray, including null, are ignored and nothing is posted.
    if (result instanceof SparseArray) {
      SparseArray<String> countMap = (SparseArray<String>) result;
      if (mRemoteViews != null) {
        int txtId;
        for (int i = 0; i < TXT_IDS.length; i++) {
          txtId = TXT_IDS[i];
          // A view id missing from the result shows "0".
          mRemoteViews.setTextViewText(txtId, countMap.get(txtId, "0"));
        }
      }
      // When the first counter is "0", or missing, NotifyUtils notice 1000 is cancelled.
      if (countMap != null && StringUtils.isStringEquals(countMap.get(TXT_IDS[0], "0"), "0")) {
        NotifyUtils.getInst().cancelNotice(1000);
      }
      showNotification();
    }
  }
}
