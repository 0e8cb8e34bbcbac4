package com.weltetia.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.weltetia.jdpush.connect.ConnectManager;
import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.datahandle.JDPushEventHandler;
import com.weltetia.jdpush.db.AppInfoDbUtil;
import com.weltetia.jdpush.util.CommonUtil2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.Socket;

import jd.dd.compact.push.PushCompact;
import stubs.pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = jd.dd.waiter.TestApp.class)
public class PushMessageToNotificationTest {
    private PushServer server;

    @After
    public void stopPush() throws Exception {
        JDPushEventHandler.getInstance().unregister();
        Field running = ConnectManager.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(ConnectManager.getInstance(), false);
        Socket socket = ConnectManager.getSocket();
        if (socket != null) {
            socket.close();
        }
        if (server != null) {
            server.close();
        }
    }

    @Test
    public void serverMessageReachesJDReceiverAndIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new PushServer("1001");
        ReflectionHelpers.setStaticField(AppInfoDbUtil.class, "mAppInfoDbUtil", null);
        ReflectionHelpers.setStaticField(ClientState.class, "instance", null);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle meta = new Bundle();
        meta.putString(CommonUtil2.META_APPID, "1001");
        meta.putString(CommonUtil2.META_HOST, "127.0.0.1");
        meta.putString(CommonUtil2.META_PORT, String.valueOf(server.getPort()));
        info.applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);

        PushCompact.registerPushSdk(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JDPushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(JDPushService.class, started).create().startCommand(0, 1);

        String token = server.awaitOnline(15000);
        assertNotNull("device token made and logged in", token);
        String seq = server.pushToDevice(token, "New order", "Order 42 is paid", null);

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification shown = null;
        long end = System.currentTimeMillis() + 15000;
        while (shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Notification n : notifications.getAllNotifications()) {
                if ("New order".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    shown = n;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull("message shown as a notification", shown);
        assertEquals("Order 42 is paid", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("push", false));
        assertTrue(tap.getStringExtra("extra").contains(seq));
        assertTrue("receipt 2019 came back", server.awaitReceipt(seq, 10000));
    }
}
