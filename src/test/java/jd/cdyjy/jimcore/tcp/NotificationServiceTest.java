/*
 * Runs the chat core against the stub servers through CoreServiceHost. The tests cover the login
 * path, the command broadcasts it sends, the wake lock after a network change while nobody is
 * signed in, heartbeats, and a two-way chat. The chat partner is a second client that signs in as
 * a customer through ChatClient. Every wait goes through await, which also delivers
 * started-service intents and main-looper messages.
 */
package jd.cdyjy.jimcore.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.push.AIDLServerCore;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.core.utils.TelephoneUtils;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import stubserver.ChatClient;

/**
 * The chat core signs in, keeps the link alive and chats with a customer's client through the
 * stand-in chat server, as the service does in the app (the test plays the host's part).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotificationServiceTest extends CoreServiceHost {
    @Test
    public void theCoresBroadcastsGoOnlyToTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // login returning true does not mean signed in; the wait below does that.
        assertTrue(ServiceManager.create(app).login(ME, "pass1234", null, 1, null));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CoreState.currentState() == CoreState.ServiceState.Authenticated;
            }
        });
        int sent = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every command broadcast the core sent must be limited to this package, and there
            // must be at least one.
            if (TcpConstant.BROADCAST_SERVICE_COMMAND.equals(intent.getAction())) {
                assertEquals(app.getPackageName(), intent.getPackage());
                sent++;
            }
        }
        assertTrue(sent > 0);
    }

    @Test
    public void aNetworkChangeWhileSignedOutLeavesNoWakeLockHeld() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the change settles (3 s), the relogin it starts comes (3 s) and finds no account to sign in
        for (int i = 0; i < 20; i++) {
            // idleFor moves the main looper's clock a second at a time, 20 seconds in all, so
            // delayed posts run without real waiting; the sleep gives other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        boolean relogin = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any broadcast whose what-extra is 1092 counts as the relogin.
            relogin |= sent.getIntExtra(TcpConstant.BROADCAST_SERVICE_COMMAND_WHAT, 0) == 1092;
        }
        assertTrue(relogin);
        PowerManager.WakeLock lock = ReflectionHelpers.getStaticField(TelephoneUtils.class, "sWakeLock");
        // The wake lock is read by reflection and must have been released.
        assertFalse(lock.isHeld());
    }

    @Test
    public void logsInKeepsAliveAndChatsWithACustomer() throws Exception {
        // Set to 300 before login, so heartbeats start soon enough for the 20-second wait below.
        NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND = 300;
        // The ack time from before login; a later, larger value shows a heartbeat was
        // acknowledged.
        final long before = AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME;
        assertTrue(ServiceManager.create(RuntimeEnvironment.getApplication()).login(ME, "pass1234", null, 1, null));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CoreState.currentState() == CoreState.ServiceState.Authenticated && MyInfo.mMy != null && MyInfo.mMy.aid != null;
            }
        });
        // The aid the core got maps back to ME in the stub store.
        assertEquals(ME, mServers.store().pinOfAid(MyInfo.mMy.aid));
        // The binder, as a client sees it, reports the same state as the core.
        AIDLServerCore core = AIDLServerCore.Stub.asInterface(mService.onBind(new Intent()));
        assertEquals(CoreState.currentState(), core.getCoreState());
        // heartbeats, acknowledged by the server
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME > before;
            }
        });

        // try-with-resources closes the customer's connection even when an assert fails.
        try (final ChatClient customer = new ChatClient(mServers.tcpPort())) {
            assertEquals("auth_result", customer.auth("cust1", "cust1234", "im.customer", "chat").get("type").getAsString());

            // a message out: the customer gets it, and the server's ack gives the stored one its mid
            final String msgid = ServiceManager.getInstance().sendMessageChat("text", null, MyInfo.mMy.aid, ME, "cust1", null,
                    "im.customer", "2024-05-01 10:00:01", 0, 2, "hello", 0, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null).id;
            JsonObject got = await(new Callable<JsonObject>() {
                @Override
                public JsonObject call() {
                    // next returns null until a chat_message arrives, so await keeps polling.
                    return customer.next("chat_message", 20);
                }
            });
            assertEquals(ME, got.getAsJsonObject("from").get("pin").getAsString());
            assertEquals("hello", got.getAsJsonObject("body").get("content").getAsString());
            final long mid = got.get("mid").getAsLong();
            TbChatMessages sent = await(new Callable<TbChatMessages>() {
                @Override
                public TbChatMessages call() {
                    TbChatMessages msg = DbHelper.getChatMessageByMsgId(ME, msgid);
                    // The wait ends only once the stored row carries the mid from the server's
                    // ack, not just once the row exists.
                    return msg != null && msg.mid == mid ? msg : null;
                }
            });
            assertEquals(3, sent.state);

            // a message in from the customer is stored
            final String replyId = customer.sendText(ME, null, "re: hello");
            TbChatMessages reply = await(new Callable<TbChatMessages>() {
                @Override
                public TbChatMessages call() {
                    // null until the reply is stored, so await polls on.
                    return DbHelper.getChatMessageByMsgId(ME, replyId);
                }
            });
            assertEquals("re: hello", reply.content);
            assertEquals("cust1", reply.from2);
        }
    }
}
