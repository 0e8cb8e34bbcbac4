package jd.cdyjy.jimcore.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.ipc_global.CoreState;
import jd.cdyjy.jimcore.core.ipc_global.MyInfo;
import jd.cdyjy.jimcore.core.push.AIDLServerCore;
import jd.cdyjy.jimcore.core.tcp.TcpConstant;
import jd.cdyjy.jimcore.core.tcp.core.AbstractCoreModel;
import jd.cdyjy.jimcore.core.utils.AESUtils;
import jd.cdyjy.jimcore.core.utils.NetworkConstantEvn;
import jd.cdyjy.jimcore.db.DbHelper;
import jd.cdyjy.jimcore.db.dbtable.TbChatMessages;
import jd.cdyjy.jimcore.tools.CorePrefUtils;

/**
 * The chat core logs in, keeps the link alive and exchanges chat messages with a loopback chat
 * server, as the service does in the app (the test plays the host's part).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotificationServiceTest {
    private static final String KEY = "loopback-test-key";
    private static final String ME = "waiter1";

    private ServerSocket mServer;
    private Socket mClient;
    private final BlockingQueue<JsonObject> mReceived = new LinkedBlockingQueue<JsonObject>();
    private ServiceController<NotificationService> mController;
    private NotificationService mService;
    private int mStartId;

    @Before
    public void setUp() throws Exception {
        System.setProperty("timline.key", KEY);
        App.RunUIApp = false;
        mServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        TcpConstant.TCP_DEFAULT = "127.0.0.1";
        TcpConstant.PORT_DEFAULT = mServer.getLocalPort();
        TcpConstant.SSL = false;
        // the tracker was asked just now, so the login goes straight to the chat server
        CorePrefUtils.rememberTimeNow("request_tracker");
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            mController.destroy();
        }
        mServer.close();
        if (mClient != null) {
            mClient.close();
        }
        DbHelper.clear();
        ServiceManager.clear();
        MyInfo.mMy = null;
        App.RunUIApp = true;
    }

    /** The loopback server: reads newline-framed JSON packets and answers as a chat server does. */
    private void serve() {
        try {
            mClient = mServer.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(mClient.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject packet = JsonParser.parseString(line).getAsJsonObject();
                mReceived.add(packet);
                String type = packet.get("type").getAsString();
                String id = packet.get("id").getAsString();
                if ("auth".equals(type)) {
                    JsonObject from = packet.getAsJsonObject("from");
                    send("{\"type\":\"auth_result\",\"id\":\"" + id + "\",\"aid\":\"session-1\",\"to\":" + from
                            + ",\"body\":{\"code\":\"0\",\"datetime\":\"2024-05-01 10:00:00\"}}");
                } else if ("client_heartbeat".equals(type)) {
                    send("{\"type\":\"ack\",\"id\":\"" + id + "\",\"body\":{\"type\":\"client_heartbeat\"}}");
                } else if ("chat_message".equals(type)) {
                    JsonObject from = packet.getAsJsonObject("from");
                    send("{\"type\":\"ack\",\"id\":\"" + id + "\",\"datetime\":\"2024-05-01 10:00:02\","
                            + "\"body\":{\"type\":\"chat_message\",\"mid\":101}}");
                    send("{\"type\":\"chat_message\",\"id\":\"reply-1\",\"mid\":102,\"datetime\":\"2024-05-01 10:00:03\","
                            + "\"from\":{\"pin\":\"cust1\",\"app\":\"im.customer\"},\"to\":" + from
                            + ",\"body\":{\"type\":\"text\",\"content\":\"re: " + packet.getAsJsonObject("body").get("content").getAsString()
                            + "\",\"mt\":0,\"datetime\":\"2024-05-01 10:00:03\"}}");
                }
            }
        } catch (Exception e) {
            // the socket closes at the end of the test
        }
    }

    private synchronized void send(String json) throws Exception {
        OutputStream out = mClient.getOutputStream();
        out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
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

    private JsonObject nextPacket(final String type) throws Exception {
        return await(new Callable<JsonObject>() {
            @Override
            public JsonObject call() {
                JsonObject packet;
                while ((packet = mReceived.poll()) != null) {
                    if (type.equals(packet.get("type").getAsString())) {
                        return packet;
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void logsInKeepsAliveAndExchangesChatMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mController = Robolectric.buildService(NotificationService.class).create();
        mService = mController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NotificationService.class), mService.onBind(new Intent()));
        NetworkConstantEvn.HEARTBEAT_INTERVAL_SEND = 300;

        assertTrue(ServiceManager.create(app).login(ME, "secret", null, 1, null));

        // auth: the password travels encrypted with the key the native library gives
        JsonObject auth = nextPacket("auth");
        assertEquals(ME, auth.getAsJsonObject("from").get("pin").getAsString());
        assertEquals("secret", AESUtils.decrypt(auth.getAsJsonObject("body").get("token").getAsString(), KEY));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CoreState.isAuthenticated() && MyInfo.mMy != null && "session-1".equals(MyInfo.mMy.aid);
            }
        });
        AIDLServerCore core = AIDLServerCore.Stub.asInterface(mService.onBind(new Intent()));
        assertEquals(CoreState.currentState(), core.getCoreState());

        // heartbeat, acknowledged by the server
        final long before = AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME;
        assertEquals("session-1", nextPacket("client_heartbeat").get("aid").getAsString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AbstractCoreModel.RECV_HEARTBEAT_ACK_TIME > before;
            }
        });

        // a chat message out: the server's ack stores its mid; the reply in is stored and receipted
        final String msgid = ServiceManager.getInstance().sendMessageChat("text", null, MyInfo.mMy.aid, ME, "cust1", null,
                "im.customer", "2024-05-01 10:00:01", 0, 2, "hello", 0, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null).id;
        JsonObject chat = nextPacket("chat_message");
        assertEquals(msgid, chat.get("id").getAsString());
        assertEquals("cust1", chat.getAsJsonObject("to").get("pin").getAsString());
        assertEquals("hello", chat.getAsJsonObject("body").get("content").getAsString());
        TbChatMessages sent = await(new Callable<TbChatMessages>() {
            @Override
            public TbChatMessages call() {
                TbChatMessages msg = DbHelper.getChatMessageByMsgId(ME, msgid);
                return msg != null && msg.mid == 101 ? msg : null;
            }
        });
        assertEquals(3, sent.state);

        JsonArray receipt = nextPacket("msg_receive_ack").getAsJsonArray("body");
        assertEquals(102, receipt.get(0).getAsJsonObject().get("mid").getAsLong());
        assertEquals("cust1", receipt.get(0).getAsJsonObject().get("sender").getAsString());
        TbChatMessages reply = DbHelper.getChatMessageByMsgId(ME, "reply-1");
        assertNotNull(reply);
        assertEquals("re: hello", reply.content);
    }
}
