/*
 * Drives the push path end to end under Robolectric. The app's start connects to a push server,
 * and a pushed message becomes a notification whose tap intent carries the message and whose
 * receipt comes back. A Meizu click broadcast opens the launcher screen and is logged, a network
 * change cuts the reconnect backoff short, and the frame readers cope with split bodies. The
 * servers live for the whole class, while each test makes its own StartHost and stops it in a
 * finally block, so every test begins without screens, services or push singletons.
 */
package com.weltetia.jdpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import com.weltetia.jdpush.connect.ConnectManager;
import com.weltetia.jdpush.connect.SocketMessageHandler;
import com.weltetia.jdpush.core.ClientState;
import com.weltetia.jdpush.util.CommonUtil2;

import jd.dd.statistics.base.STTagID;
import jd.dd.waiter.App;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.ActivityFlash;
import stubs.pushserver.PushServer;
import stubserver.StubServers;

/** The app's start registers the device at the push server (the manifest's JDPUSH_* meta-data) and a push becomes its notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class PushMessageToNotificationTest {

    private static StubServers sServers;

    @BeforeClass
    public static void servers() throws Exception {
        sServers = StartHost.servers();
    }

    @AfterClass
    public static void stopServers() {
        StartHost.stopServers();
    }

    @Test
    public void serverMessageReachesJDReceiverAndIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartHost host = new StartHost(new PrintStream(new ByteArrayOutputStream()));
        try {
            PushServer server = host.pushServer();
            // App.onCreate started JDPushService: the host runs it
            host.step();
            // Null when no device logs in within 15 s, which fails the assertion below.
            String token = server.awaitOnline(15000);
            assertNotNull("device token made and logged in", token);
            // The returned sequence ties this push to the notification's extra and to the receipt
            // checked at the end.
            String seq = server.pushToDevice(token, "New order", "Order 42 is paid", null);

            ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
            Notification shown = null;
            long end = System.currentTimeMillis() + 15000;
            // Polls for up to 15 s, idling the main looper each round so posted work runs, and
            // keeps the notification titled "New order"; if none appears, shown stays null.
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
            // Unwraps the notification's PendingIntent to the intent a tap would send.
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            assertTrue(tap.getBooleanExtra("push", false));
            assertTrue(tap.getStringExtra("extra").contains(seq));
            assertTrue("receipt 2019 came back", server.awaitReceipt(seq, 10000));
        } finally {
            host.stop();
        }
    }

    @Test
    public void meizuNotificationTapOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        StartHost host = new StartHost(new PrintStream(new ByteArrayOutputStream()));
        try {
            // Setting the package keeps delivery to this app's own receivers.
            app.sendBroadcast(new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(app.getPackageName())
                    .putExtra("command_type", "notification_clicked").putExtra("title", "New order")
                    .putExtra("content", "Order 42 is paid"));
            ActivityFlash flash = host.until(ActivityFlash.class, 5000);
            assertNotNull("the tap opened the launcher screen", flash);
            assertTrue(flash.getIntent().getBooleanExtra("push", false));
            assertEquals("Order 42 is paid", flash.getIntent().getStringExtra("extra"));
            // The tap records its channel in AppConfig; the analytics event checked next carries
            // the same 3 as its parameter.
            assertEquals(3, AppConfig.getInst().mFromChannel);
            // the tap's count (its channel) is posted to the analytics stand-in, which keeps it
            long end = System.currentTimeMillis() + 10000;
            // The record may arrive later, so the host keeps stepping until the store holds it or
            // 10 s pass.
            while (!sServers.store().array("analytics").toString().contains("\"event_param\":\"3\"") && System.currentTimeMillis() < end) {
                host.step();
            }
            assertTrue(sServers.store().array("analytics").toString().contains("\"event_param\":\"3\""));
            // under the push-click id, not the keep-alive one
            assertTrue(sServers.store().array("analytics").toString().contains("\"event_id\":\"" + STTagID.getTagIdAtPushNotificationClick() + "\""));
        } finally {
            host.stop();
        }
    }

    /** A connect that fails waits its backoff; the network coming back ends the wait and the device logs in at once. */
    @Test
    public void networkBackEndsTheRetryWait() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartHost host = new StartHost(new PrintStream(new ByteArrayOutputStream()));
        PushServer back = null;
        try {
            // Closing the server before the first step makes JDPushService's first connect fail.
            host.pushServer().close();
            host.step();
            long end = System.currentTimeMillis() + 10000;
            // Polls ConnectManager's waiting flag every 20 ms, for up to 10 s, until the failed
            // connect has entered its backoff.
            while (!(Boolean) ReflectionHelpers.getField(ConnectManager.getInstance(), "waiting") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // A fresh server for the same app id, made only after the client is waiting.
            back = new PushServer(CommonUtil2.getAppId(app));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The step runs the main looper, which delivers the connectivity broadcast to the push
            // code.
            host.step();
            // 2500 ms is shorter than the 3 s backoff, so a login within it shows the wait was
            // ended early rather than run out.
            assertNotNull("logged in before the 3 s backoff ran out", back.awaitOnline(2500));
        } finally {
            host.stop();
            if (back != null) {
                back.close();
            }
        }
    }

    /** A frame's body that comes in several TCP segments is read whole by the push connection's readers. */
    @Test
    public void bodyArrivingInPiecesIsReadWhole() throws Exception {
        String body = "{\"MSGSEQ\":\"s1\",\"MSG\":\"Order 42 is paid\"}";
        // Each reader is a static method reached by reflection, and both must return the whole
        // body.
        assertEquals(body, readInPieces(ConnectManager.class, "readData", body));
        assertEquals(body, readInPieces(SocketMessageHandler.class, "readContent", body));
    }

    /** Runs a push reader on a body that comes 16 bytes at a time, as TCP segments may. */
    private static String readInPieces(Class<?> reader, String method, String body) throws Exception {
        byte[] bytes = body.getBytes("UTF-8");
        // Caps every read at 16 bytes, so the 40-byte body comes in reads of 16, 16 and 8, and a
        // reader that relies on a single read would get a cut body.
        InputStream segments = new ByteArrayInputStream(bytes) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 16));
            }
        };
        // The second argument is the frame length as two bytes from ClientState.shortToBytes,
        // taken as the body length plus 4; here 40 + 4 = 44.
        return ReflectionHelpers.callStaticMethod(reader, method, ClassParameter.from(InputStream.class, segments),
                ClassParameter.from(byte[].class, ClientState.shortToBytes((short) (bytes.length + 4))));
    }
}
