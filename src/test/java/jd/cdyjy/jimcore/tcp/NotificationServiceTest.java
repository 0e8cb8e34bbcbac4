package jd.cdyjy.jimcore.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.push.AIDLServerCore;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tools.CorePrefUtils;
import jd.cdyjy.jimcore.tools.GlobalUtils;
import stubserver.ChatClient;
import stubserver.Store;
import stubserver.StubServers;

/**
 * The chat core signs in, keeps the link alive and chats with a customer's client through the
 * stand-in chat server, as the service does in the app (the test plays the host's part).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotificationServiceTest {
    private static final String ME = "waiter1";

    private StubServers mServers;
    private ServiceController<NotificationService> mController;
    private NotificationService mService;
    private int mStartId;

    @Before
    public void setUp() throws Exception {
        System.setProperty("timline.key", "loopback-test-key");
        App.RunUIApp = false;
        mServers = StubServers.start(0, 0, Store.defaultDataFile(), null);
        TcpConstant.TCP_DEFAULT = "127.0.0.1";
        TcpConstant.PORT_DEFAULT = mServers.tcpPort();
        TcpConstant.SSL = false;
        // the tracker was asked just now, so the login goes straight to the chat server
        CorePrefUtils.rememberTimeNow("request_tracker");
        Application app = RuntimeEnvironment.getApplication();
        mController = Robolectric.buildService(NotificationService.class).create();
        mService = mController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), mService.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        mController.destroy();
        mServers.stop();
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        App.RunUIApp = true;
    }

    /** Runs the host: hands started intents to the service and the main looper its messages. */
    private <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                mService.onStartCommand(started, 0, ++mStartId);
            }
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aWrongPasswordFailsWithTheServersMessage() throws Exception {
        assertTrue(ServiceManager.create(RuntimeEnvironment.getApplication()).login(ME, "not-my-password", null, 1, null));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GlobalUtils.getTipCode() == 106;
            }
        });
        assertEquals("wrong password", GlobalUtils.getTipMsg());
        assertFalse(CoreState.isAuthenticated());
    }

    @Test
    public void logsInKeepsAliveAndChatsWithACustomer() throws Exception {
        NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND = 300;
        final long before = AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME;
        assertTrue(ServiceManager.create(RuntimeEnvironment.getApplication()).login(ME, "pass1234", null, 1, null));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CoreState.isAuthenticated() && MyInfo.mMy != null && MyInfo.mMy.aid != null;
            }
        });
        assertEquals(ME, mServers.store().pinOfAid(MyInfo.mMy.aid));
        AIDLServerCore core = AIDLServerCore.Stub.asInterface(mService.onBind(new Intent()));
        assertEquals(CoreState.currentState(), core.getCoreState());
        // heartbeats, acknowledged by the server
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME > before;
            }
        });

        try (final ChatClient customer = new ChatClient(mServers.tcpPort())) {
            assertEquals("auth_result", customer.auth("cust1", "cust1234", "im.customer", "chat").get("type").getAsString());

            // a message out: the customer gets it, and the server's ack gives the stored one its mid
            final String msgid = ServiceManager.getInstance().sendMessageChat("text", null, MyInfo.mMy.aid, ME, "cust1", null,
                    "im.customer", "2024-05-01 10:00:01", 0, 2, "hello", 0, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null).id;
            JsonObject got = await(new Callable<JsonObject>() {
                @Override
                public JsonObject call() {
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
                    return msg != null && msg.mid == mid ? msg : null;
                }
            });
            assertEquals(3, sent.state);

            // a message in from the customer is stored
            final String replyId = customer.sendText(ME, null, "re: hello");
            TbChatMessages reply = await(new Callable<TbChatMessages>() {
                @Override
                public TbChatMessages call() {
                    return DbHelper.getChatMessageByMsgId(ME, replyId);
                }
            });
            assertEquals("re: hello", reply.content);
            assertEquals("cust1", reply.from2);
        }
    }
}
