// Stand-in chat server's driver: a small client (a customer or a second staff member) that tests and the console use to hold a chat end to end.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Speaks the same framing and packets as the app's client. Received packets queue up for {@link #next}. */
public class ChatClient implements AutoCloseable {

    private final Socket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<JsonObject> inbox = new LinkedBlockingQueue<>();
    private String pin;
    private String app;
    private String aid;

    public ChatClient(int port) throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress("127.0.0.1", port), 5000);
        out = socket.getOutputStream();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new BufferedInputStream(socket.getInputStream());
                    ByteArrayOutputStream line = new ByteArrayOutputStream();
                    int c;
                    while ((c = in.read()) != -1) {
                        if (c != '\n') {
                            line.write(c);
                            continue;
                        }
                        String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
                        line.reset();
                        inbox.add(JsonParser.parseString(text).getAsJsonObject());
                    }
                } catch (IOException | RuntimeException ignored) {
                    // closed
                }
            }
        }, "chat-client");
        t.setDaemon(true);
        t.start();
    }

    public String aid() {
        return aid;
    }

    /** Sends any packet as is. */
    public void send(JsonObject packet) throws IOException {
        byte[] b = packet.toString().getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.write(b);
            out.write('\n');
            out.flush();
        }
    }

    /** Signs in with the token made from password under the shared key; returns auth_result or failure. */
    public JsonObject auth(String pin, String password, String app, String presence) throws IOException, GeneralSecurityException {
        return auth(pin, password, app, presence, "stub_client");
    }

    /** The same from a client of the type (one with "pc" in it leaves the account's phone session signed in). */
    public JsonObject auth(String pin, String password, String app, String presence, String clientType)
            throws IOException, GeneralSecurityException {
        String key = TokenCipher.key();
        String token = key == null ? null : TokenCipher.encrypt(password, key);
        JsonObject body = Store.obj("token", token, "presence", presence, "clientType", clientType,
                "deviceNumber", "stub-device", "dvc", "stub-device");
        JsonObject p = packet("auth", Store.obj("pin", pin, "app", app, "clientType", "stub"), body);
        p.add("to", Store.obj("pin", "im.jd.com"));
        send(p);
        JsonObject r = nextOf(p.get("id").getAsString(), 5000);
        if (r != null && "auth_result".equals(Store.str(r, "type"))) {
            this.pin = r.getAsJsonObject("to").get("pin").getAsString();
            this.app = app;
            this.aid = Store.str(r, "aid");
        }
        return r;
    }

    /** Sends a text message; returns its id (the server's ack carries it). */
    public String sendText(String toPin, String toApp, String text) throws IOException {
        JsonObject p = packet("chat_message", Store.obj("pin", pin, "app", app, "clientType", "stub"),
                Store.obj("type", "text", "content", text, "mt", 0, "datetime", Store.now()));
        p.getAsJsonObject("body").addProperty("uuid", p.get("id").getAsString());
        p.add("to", Store.obj("pin", toPin, "app", toApp));
        send(p);
        return p.get("id").getAsString();
    }

    /** Acknowledges receipt (and, when read, reading) of a down chat packet. */
    public void receiptFor(JsonObject chat, boolean read) throws IOException {
        JsonArray b = new JsonArray();
        JsonObject from = chat.getAsJsonObject("from");
        b.add(Store.obj("sender", Store.str(from, "pin"), "app", Store.str(from, "app"), "mid", chat.get("mid").getAsLong()));
        send(packet("msg_receive_ack", Store.obj("pin", pin, "app", app), b));
        if (read) {
            send(packet("msg_read_ack", Store.obj("pin", pin, "app", app), b));
        }
    }

    /** A new packet from this client with a fresh id, aid stamped. */
    public JsonObject packet(String type, JsonObject from, com.google.gson.JsonElement body) {
        JsonObject p = Store.obj("id", ChatServer.newId(), "type", type, "ver", "4.1", "aid", aid, "mid", 0, "len", 0,
                "from", from);
        if (body != null) {
            p.add("body", body);
        }
        return p;
    }

    /** The next received packet of the type (others received meanwhile are dropped), or null after timeoutMs. */
    public JsonObject next(String type, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
                JsonObject p = inbox.poll(left, TimeUnit.MILLISECONDS);
                if (p != null && type.equals(Store.str(p, "type"))) {
                    return p;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /** The next received packet carrying id, or null after timeoutMs. */
    public JsonObject nextOf(String id, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
                JsonObject p = inbox.poll(left, TimeUnit.MILLISECONDS);
                if (p != null && id.equals(Store.str(p, "id"))) {
                    return p;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
