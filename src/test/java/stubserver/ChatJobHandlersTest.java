package stubserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The chat server's transfer and blacklist at the wire level. */
public class ChatJobHandlersTest {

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

    private static JsonObject me(String pin) {
        return Store.obj("pin", pin, "app", "android");
    }

    @Test
    public void transferMovesTheCustomerToTheOtherWaiter() throws Exception {
        try (ChatClient w1 = new ChatClient(servers.tcpPort()); ChatClient w2 = new ChatClient(servers.tcpPort());
             ChatClient cust = new ChatClient(servers.tcpPort())) {
            w1.auth("waiter1", "pass1234", "android", "chat");
            w2.auth("waiter2", "pass2345", "android", "chat");
            cust.auth("cust1", "cust1234", "im.customer", "chat");
            cust.sendText("waiter1", "android", "hello");
            w1.next("chat_message", 5000);

            JsonObject notMine = w1.packet("chat_transfer_partern", me("waiter1"),
                    Store.obj("cappId", "im.customer", "customer", "cust2", "waiter", "waiter2"));
            w1.send(notMine);
            JsonObject refused = w1.nextOf(notMine.get("id").getAsString(), 5000);
            assertEquals("failure", refused.get("type").getAsString());
            assertEquals("chat_transfer_result", refused.getAsJsonObject("body").get("type").getAsString());

            JsonObject p = w1.packet("chat_transfer_partern", me("waiter1"),
                    Store.obj("cappId", "im.customer", "customer", "cust1", "waiter", "waiter2", "reason", "stock"));
            w1.send(p);
            JsonObject result = w1.nextOf(p.get("id").getAsString(), 5000);
            assertEquals("chat_transfer_result", result.get("type").getAsString());
            assertEquals("1", result.getAsJsonObject("body").get("code").getAsString());
            JsonObject in = w2.next("chat_transfer_in", 5000);
            assertEquals("waiter1", in.getAsJsonObject("body").get("waiter").getAsString());
            assertEquals("cust1", in.getAsJsonObject("body").get("customer").getAsString());

            cust.sendText("waiter1", "android", "still there?");
            JsonObject moved = w2.next("chat_message", 5000);
            assertEquals("still there?", moved.getAsJsonObject("body").get("content").getAsString());
        }
    }

    @Test
    public void blacklistedCustomerIsListedAndCannotReachTheWaiter() throws Exception {
        try (ChatClient w = new ChatClient(servers.tcpPort()); ChatClient cust = new ChatClient(servers.tcpPort())) {
            w.auth("waiter1", "pass1234", "android", "chat");
            cust.auth("cust2", "cust2345", "im.customer", "chat");
            JsonObject block = w.packet("push_into_blacklist", me("waiter1"), Store.obj("pin", "cust2", "app", "android"));
            w.send(block);
            JsonObject ok = w.nextOf(block.get("id").getAsString(), 5000);
            assertEquals("push_into_blacklist", ok.get("type").getAsString());
            assertEquals("Customer Two", ok.getAsJsonObject("body").get("nickname").getAsString());

            JsonObject list = w.packet("all_black_list", me("waiter1"), null);
            w.send(list);
            JsonArray users = w.nextOf(list.get("id").getAsString(), 5000).getAsJsonArray("body");
            assertEquals(1, users.size());
            assertEquals("cust2", users.get(0).getAsJsonObject().get("pin").getAsString());

            String id = cust.sendText("waiter1", "android", "hi");
            JsonObject refused = cust.nextOf(id, 5000);
            assertEquals("failure", refused.get("type").getAsString());
            assertEquals(150, refused.getAsJsonObject("body").get("code").getAsInt());
        }
    }
}
