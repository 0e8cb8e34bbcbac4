/*
 * Builds the PendingIntent a notification uses to open DDSchemaActivity, carrying the page number
 * as an extra and a scheme URI with path "main" whose query is chosen from that page.
 */
package jd.dd.waiter.ui.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jd.dd.waiter.App;
import jd.dd.waiter.ui.DDSchemaActivity;
import jd.dd.waiter.util.DDSchemeUri;

/**
 * <p>
 * 通知中心 产生的PendingIntent
 * </p>
 */
public class DDNotificationPendingIntent {

  public static PendingIntent getPendingIntent(int page) {
    return getPendingIntent(page, null);
  }

  public static PendingIntent getPendingIntent(int page, Bundle extras) {
    Context context = App.getAppContext();
    Intent intent = new Intent(context, DDSchemaActivity.class);
    intent.putExtra("start_at_type_from_third_app", page);
    if (extras != null) {
      intent.putExtras(extras);
    }
    DDSchemeUri.Builder builder = new DDSchemeUri.Builder();
    // Page 0 maps to query page 0. Pages 1 and 2 map to query page 3 with extra "2" or "4". Page 3
    // maps to query page 3 with no extra. Any other value, such as -1, falls to query page 2.
    switch (page) {
    case 0:
      builder.addPath("main").addQueryPage(0);
      break;
    case 1:
      builder.addPath("main")
          .addQueryPage(3)
          .addQueryExtra(String.valueOf(2));
      break;
    case 2:
      builder.addPath("main")
          .addQueryPage(3)
          .addQueryExtra(String.valueOf(4));
      break;
    case 3:
      builder.addPath("main").addQueryPage(3);
      break;
    default:
      builder.addPath("main").addQueryPage(2);
      break;
    }
    intent.setData(builder.build());
    // All intents share request code 0, so they differ only by their data URI. FLAG_UPDATE_CURRENT
    // makes an intent with an equal URI replace the extras of an existing PendingIntent.
    return PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
  }

}
