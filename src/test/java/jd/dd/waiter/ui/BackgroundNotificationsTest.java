/*
 * Signs in and sends the main screen to the background as the Home key does. The server then
 * delivers a chat message or a notice, and the test waits for the notification the app posts.
 * Tapping a notification fires its content intent; the test waits for a new main screen on top and
 * checks which tab it shows. posted() polls the shadow notification manager by id and tap() polls
 * the top activity, and both step the host so the app's background work runs meanwhile. A third
 * case reads the permission the posting service requires for its commands.
 */
package jd.dd.waiter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.dd.waiter.AppConfig;
import jd.dd.waiter.R;
import jd.dd.waiter.core.MessageReceiverService;
import jd.dd.waiter.start.AppScreens;
import jd.dd.waiter.start.StartHost;
import jd.dd.waiter.ui.fragment.FragmentActivityMain;
import stubserver.ChatClient;
import stubserver.NoticeHandlers;

/** With the main screen in the background, a customer's message and a pushed notice each post their notification; its tap opens the chats or the notices. */
public class BackgroundNotificationsTest extends AppScreens {

    @Test
    public void aCustomersMessagePostsANotificationWhoseTapOpensTheChats() throws Exception {
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        home(main);
        ChatClient customer = new ChatClient(sServers.tcpPort());
        // The customer is a separate client signed in under the customer app name.
        customer.auth("cust1", "cust1234", "im.customer", "chat");
        customer.sendText("waiter1", null, "hello from cust1");
        // Waits for notification 1000; the customer is closed only after it has arrived.
        Notification n = posted(1000);
        customer.close();
        // The notification text is also the failure message, so a miss shows what was actually
        // posted.
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT), n.extras.getString(Notification.EXTRA_TEXT).contains("hello from cust1"));
        FragmentActivityMain opened = tap(n, main);
        // The tap must open the conversation tab, with the customer's text in the chats list.
        assertEquals(FragmentActivityMain.TAB_CONVERSATION, opened.getCurrentTab());
        assertTrue(StartHost.texts(opened.findViewById(R.id.activity_messages_list)).contains("hello from cust1"));
    }

    @Test
    public void aPushedNoticePostsItsNotificationWhoseTapOpensTheNotices() throws Exception {
        FragmentActivityMain main = mHost.signIn("waiter1", "pass1234");
        // the notice types, which the notice tab asks for at the start
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, so the notice is pushed only once the types are known.
        while (AppConfig.getInst().mNoticeTypes.isEmpty() && System.currentTimeMillis() < end) {
            mHost.step();
        }
        home(main);
        // Type 4 with a title and a body; the body becomes the text of notification 2004.
        NoticeHandlers.pushNotice(sServers.chat(), "waiter1", 4, "Refund", "order 7 asks for a refund");
        Notification n = posted(2004);
        assertEquals("order 7 asks for a refund", n.extras.getString(Notification.EXTRA_TEXT));
        // the shop-data notification follows the new notice
        assertNotNull(posted(-1));
        assertEquals(FragmentActivityMain.TAB_MESSAGECENTER, tap(n, main).getCurrentTab());
    }

    @Test
    public void theServiceThatPostsThemTakesTheCommandsOnlyFromHoldersOfTheAppsPermission() {
        mHost.signIn("waiter1", "pass1234");
        assertEquals("jd.dd.waiter.permission.SERVICE_NOTIFY",
                mHost.receiverPermission(MessageReceiverService.class, TcpConstant.BROADCAST_SERVICE_COMMAND));
    }

    /** The Home key: the main screen goes to the background. */
    private void home(Activity main) {
        // Pause and then stop, the order in which an activity leaves the foreground.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        // The system then ranks the app's process below the foreground; from Android 5 its running
        // tasks still list the app's own task.
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        // A single process entry for this pid with cached importance. The task list holds only the
        // main screen, as its top activity.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** The notification of the id, once posted (within 10 s). */
    private Notification posted(int id) {
        // Steps the host until the id has a notification or 10 s pass. The assert names the id
        // when none came.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(nm).getNotification(id) == null && System.currentTimeMillis() < end) {
            mHost.step();
        }
        assertNotNull("notification " + id, shadowOf(nm).getNotification(id));
        return shadowOf(nm).getNotification(id);
    }

    /** Taps the notification; the main screen it brings. */
    private FragmentActivityMain tap(Notification n, Activity was) throws Exception {
        // Sends the tap's pending intent, then steps for up to 5 s until the top activity changes.
        n.contentIntent.send();
        long end = System.currentTimeMillis() + 5000;
        while (mHost.top() == was && System.currentTimeMillis() < end) {
            mHost.step();
        }
        // Gives the new screen 500 ms to finish starting before it is read. A top that is not the
        // main screen fails the cast.
        idle(500);
        assertNotSame(was, mHost.top());
        return (FragmentActivityMain) mHost.top();
    }
}
