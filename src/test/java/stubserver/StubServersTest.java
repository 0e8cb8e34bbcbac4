package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.impl.rest.httpclient.JCSRestService;
import com.jd.jss.sdk.service.model.StorageObject;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in servers at the wire level: sign-in, a chat between two clients, the file store, an HTTP write read back. */
public class StubServersTest {

    private static StubServers servers;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty(TokenCipher.KEY_PROPERTY, UUID.randomUUID().toString().substring(0, 16));
        servers = StubServers.start(0, 0, Store.defaultDataFile(), null);
    }

    @AfterClass
    public static void stop() {
        servers.stop();
    }

    @Test
    public void signInChecksThePasswordToken() throws Exception {
        try (ChatClient c = new ChatClient(servers.tcpPort())) {
            JsonObject bad = c.auth("waiter1", "wrong", "android", "chat");
            assertEquals("failure", bad.get("type").getAsString());
            assertEquals(106, bad.getAsJsonObject("body").get("code").getAsInt());
            assertNotNull(bad.getAsJsonObject("body").get("msg"));
            JsonObject ok = c.auth("WAITER1", "pass1234", "android", "chat");
            assertEquals("auth_result", ok.get("type").getAsString());
            assertEquals("waiter1", ok.getAsJsonObject("to").get("pin").getAsString());
            assertEquals(servers.jssHost(), ok.getAsJsonObject("body").get("jssHost").getAsString());
            assertEquals(32, ok.get("aid").getAsString().length());
        }
    }

    @Test
    public void chatReachesThePeerNowOrOnPushUnread() throws Exception {
        try (ChatClient waiter = new ChatClient(servers.tcpPort()); ChatClient cust = new ChatClient(servers.tcpPort())) {
            waiter.auth("waiter1", "pass1234", "android", "chat");
            cust.auth("cust1", "cust1234", "im.customer", "chat");
            String id = cust.sendText("waiter1", "android", "is the mug blue?");
            JsonObject ack = cust.nextOf(id, 5000);
            assertEquals("ack", ack.get("type").getAsString());
            long mid = ack.getAsJsonObject("body").get("mid").getAsLong();
            assertTrue(mid > 0 && mid < 2000000000L);
            JsonObject got = waiter.next("chat_message", 5000);
            assertEquals(mid, got.get("mid").getAsLong());
            assertEquals("cust1", got.getAsJsonObject("body").getAsJsonObject("from").get("pin").getAsString());
            assertEquals("is the mug blue?", got.getAsJsonObject("body").get("content").getAsString());
            waiter.receiptFor(got, true);
            JsonObject read = cust.next("msg_read_ack", 5000);
            assertEquals("waiter1", read.getAsJsonArray("body").get(0).getAsJsonObject().get("sender").getAsString());

            // waiter2 is offline: the message waits for push_unread; the customer watching waiter2 sees it come online.
            cust.sendText("waiter2", null, "anyone there?");
            com.google.gson.JsonArray sub = new com.google.gson.JsonArray();
            sub.add(Store.obj("uid", "waiter2", "app", "android"));
            cust.send(cust.packet("status_sub", Store.obj("pin", "cust1", "app", "im.customer"), sub));
            assertEquals("0", cust.next("status_sub", 5000).getAsJsonArray("body").get(0).getAsJsonObject().get("inf").getAsString());
            try (ChatClient w2 = new ChatClient(servers.tcpPort())) {
                w2.auth("waiter2", "pass2345", "android", "chat");
                assertEquals("1", cust.next("broadcast", 5000).getAsJsonObject("body").get("inf").getAsString());
                w2.send(w2.packet("push_unread", Store.obj("pin", "waiter2", "app", "android"), null));
                assertEquals("anyone there?", w2.next("chat_message", 5000).getAsJsonObject("body").get("content").getAsString());
            }
        }
    }

    @Test
    public void uploadedFileIsServedByItsLink() throws Exception {
        JsonObject body;
        try (ChatClient c = new ChatClient(servers.tcpPort())) {
            body = c.auth("waiter2", "pass2345", "android", "chat").getAsJsonObject("body");
        }
        ConfigManager.getInstance().init(null, 1, body.get("jssHost").getAsString(), "60000");
        JCSRestService service = new JCSRestService(new JCSCredentials(body.get("jssAccessKey").getAsString(),
                body.get("jssSecretKey").getAsString()));
        File f = File.createTempFile("upload", ".txt");
        Files.write(f.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        StorageObject o = new StorageObject();
        o.AttachFileObject(f);
        o.setBucketName("chat");
        service.putObject(o.getBucketName(), o);
        String link = service.createOutLink("chat", o.getName(), 0);
        try (InputStream in = new URL(link).openStream()) {
            assertEquals("file body", new String(HttpStubServer.readAll(in), StandardCharsets.UTF_8));
        }
        try {
            service.putObject("chat", o);
            fail();
        } catch (ServiceException e) {
            assertEquals("106", e.getErrorCode());
        }
    }

    @Test
    public void customerMemoWrittenIsReadBack() throws Exception {
        String aid;
        try (ChatClient c = new ChatClient(servers.tcpPort())) {
            aid = c.auth("waiter1", "pass1234", "android", "chat").get("aid").getAsString();
        }
        String q = "?account=waiter1&aid=" + aid + "&customer=cust2&appId=android&clientType=android";
        JsonObject set = get("http://client-ds.shop.example/customer/memo.action" + q + "&content=likes%20red");
        assertTrue(set.get("code").getAsBoolean());
        assertEquals("likes red", get("http://client-ds.shop.example/customer/userinfo.action" + q).get("remark").getAsString());
        assertNull(get("http://client-ds.shop.example/customer/userinfo.action" + q.replace(aid, "x")).get("remark"));
    }

    private static JsonObject get(String url) throws Exception {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", servers.httpPort()));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(HttpStubServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
