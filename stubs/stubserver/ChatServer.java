// Stand-in for the chat server (TCP): newline-delimited JSON packets, sign-in against its own accounts, message routing, acks, presence.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens on 127.0.0.1. A frame is one compact JSON object in UTF-8 ended by '\n' (a leading '#'
 * is skipped), as the client's PacketReader/PacketWriter frame it. Each packet type has a
 * {@link Handler}; {@link #handle} adds or replaces one, so more packet types can be served by
 * small separate pieces.
 */
public class ChatServer {

    /** Serves one packet type for a signed-in session (auth is served before sign-in). */
    public interface Handler {
        void handle(Session s, JsonObject packet) throws IOException;
    }

    final Store store;
    private final JsonObject jss;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private Thread acceptor;

    /** jss: {jssHost, jssAccessKey, jssSecretKey}, handed to every signed-in client. */
    public ChatServer(Store store, JsonObject jss) {
        this.store = store;
        this.jss = jss;
        ChatHandlers.register(this);
        NoticeHandlers.register(this);
        ChatJobHandlers.register(this);
    }

    public void handle(String type, Handler h) {
        handlers.put(type, h);
    }

    /** The handler of a packet type, or null. */
    public Handler handler(String type) {
        return handlers.get(type);
    }

    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket s = server.accept();
                        Session session = new Session(s);
                        sessions.add(session);
                        Thread t = new Thread(session, "chat-session-" + s.getPort());
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "chat-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    JsonObject jss() {
        return jss;
    }

    /** Signed-in sessions of pin. */
    List<Session> sessionsOf(String pin) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions) {
            if (s.pin != null && s.pin.equalsIgnoreCase(pin)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Presence of pin: that of its most recently changed session, 0 (off) when none is signed in. */
    public int presenceOf(String pin) {
        Session last = null;
        for (Session s : sessionsOf(pin)) {
            if (last == null || s.presenceTime >= last.presenceTime) {
                last = s;
            }
        }
        return last == null ? 0 : last.presence;
    }

    /** A status item (status_sub reply and broadcast body) for pin. */
    JsonObject statusItem(String pin, String app) {
        int status = presenceOf(pin);
        boolean pc = false;
        for (Session s : sessionsOf(pin)) {
            pc |= ChatHandlers.isPc(s.clientType);
        }
        JsonObject acc = store.account(pin);
        if (app == null) {
            app = acc != null && acc.has("app") ? acc.get("app").getAsString() : null;
            for (Session s : sessionsOf(pin)) {
                app = s.app;
            }
        }
        return Store.obj("app", app, "uid", pin, "ct", pc ? 1 : 2, "ec", acc == null ? 0 : 1,
                "inf", String.valueOf(status), "type", status, "ap", pc ? "1" : "0",
                "wpre", status, "cpre", String.valueOf(status));
    }

    /** Tells every session watching pin (and pin's own sessions) its presence. */
    void broadcastPresence(String pin) {
        broadcastPresence(pin, null);
    }

    /** The same, naming the app (that of the session leaving, when none is left to tell it). */
    void broadcastPresence(String pin, String app) {
        JsonObject body = statusItem(pin, app);
        for (Session s : sessions) {
            if (s.pin != null && (s.pin.equalsIgnoreCase(pin) || s.subs.contains(pin.toLowerCase()))) {
                s.sendQuietly(Store.obj("type", "broadcast", "id", newId(), "ver", "4.1",
                        "datetime", Store.now(), "body", body));
            }
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** One connected client. */
    public class Session implements Runnable {
        final Socket socket;
        private final OutputStream out;
        volatile String pin;
        volatile String app;
        volatile String clientType;
        volatile String aid;
        volatile int presence;
        volatile long presenceTime;
        final Set<String> subs = ConcurrentHashMap.newKeySet();

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public String pin() {
            return pin;
        }

        void setPresence(int p) {
            presence = p;
            presenceTime = System.nanoTime();
        }

        public void send(JsonObject packet) throws IOException {
            byte[] b = packet.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.write(b);
                out.write('\n');
                out.flush();
            }
        }

        void sendQuietly(JsonObject packet) {
            try {
                send(packet);
            } catch (IOException e) {
                close();
            }
        }

        /** A reply to packet: same id and type unless given. */
        JsonObject reply(JsonObject packet, String type, JsonElement body) {
            JsonObject r = Store.obj("id", Store.str(packet, "id"), "type", type, "ver", "4.1",
                    "datetime", Store.now(), "mid", 0);
            if (pin != null) {
                r.add("to", Store.obj("pin", pin, "app", app));
            }
            if (body != null) {
                r.add("body", body);
            }
            return r;
        }

        void ack(JsonObject packet, JsonObject body) throws IOException {
            send(reply(packet, "ack", body));
        }

        void fail(JsonObject packet, int code, String msg) throws IOException {
            send(reply(packet, "failure", Store.obj("type", Store.str(packet, "type"), "code", code, "msg", msg)));
        }

        @Override
        public void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) != -1) {
                    if (c != '\n') {
                        if (!(c == '#' && line.size() == 0)) {
                            line.write(c);
                        }
                        continue;
                    }
                    String text = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                    line.reset();
                    if (!text.isEmpty()) {
                        dispatch(text);
                    }
                }
            } catch (IOException e) {
                // dropped
            } finally {
                close();
            }
        }

        private void dispatch(String text) throws IOException {
            JsonObject packet;
            try {
                packet = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                System.err.println("chat: not a JSON packet: " + text);
                return;
            }
            String type = Store.str(packet, "type");
            if (type == null) {
                return;
            }
            if (pin == null && !"auth".equals(type)) {
                fail(packet, 110, "not signed in");
                return;
            }
            String packetAid = Store.str(packet, "aid");
            if (pin != null && packetAid != null && !packetAid.isEmpty() && !packetAid.equals(aid)
                    && !"auth".equals(type)) {
                fail(packet, 111, "session expired, sign in again");
                return;
            }
            Handler h = handlers.get(type);
            if (h == null) {
                System.err.println("chat: no handler for " + type);
                return;
            }
            try {
                h.handle(this, packet);
            } catch (RuntimeException e) {
                System.err.println("chat: bad " + type + " packet: " + e);
                fail(packet, 197, "bad parameters");
            }
        }

        void close() {
            boolean removed = sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            String p = pin;
            if (removed && p != null) {
                broadcastPresence(p, app);
            }
        }
    }

    /** Messages (stored records) to pin neither delivered to a session of it nor acknowledged as received, in mid order. */
    List<JsonObject> unread(String pin) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonElement e : store.array("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (pin.equalsIgnoreCase(m.getAsJsonObject("to").get("pin").getAsString())
                        && !Store.bool(m, "received")) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    /** The latest stored record per peer of pin. */
    Map<String, JsonObject> lastPerPeer(String pin) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        synchronized (store) {
            for (JsonElement e : store.array("messages")) {
                JsonObject m = e.getAsJsonObject();
                String from = m.getAsJsonObject("from").get("pin").getAsString();
                String to = m.getAsJsonObject("to").get("pin").getAsString();
                if (pin.equalsIgnoreCase(from)) {
                    last.put(to.toLowerCase(), m);
                } else if (pin.equalsIgnoreCase(to)) {
                    last.put(from.toLowerCase(), m);
                }
            }
        }
        return last;
    }

    /** The packet that carries a stored record to its receiver; a receiver app left open is the receiving session's. */
    static JsonObject downPacket(JsonObject m, String receiverApp) {
        JsonObject p = Store.obj("type", Store.str(m, "type"), "id", m.getAsJsonObject("body").get("uuid").getAsString(),
                "mid", m.get("mid").getAsLong(), "ver", "4.1", "datetime", Store.str(m, "datetime"),
                "gid", Store.str(m, "gid"));
        p.add("from", m.get("from").deepCopy());
        p.add("to", m.get("to").deepCopy());
        p.add("body", m.get("body").deepCopy());
        if (Store.str(p.getAsJsonObject("to"), "app") == null && receiverApp != null) {
            p.getAsJsonObject("to").addProperty("app", receiverApp);
            p.getAsJsonObject("body").getAsJsonObject("to").addProperty("app", receiverApp);
        }
        return p;
    }

    static JsonArray arrayBody(JsonObject packet) {
        JsonElement b = packet.get("body");
        return b != null && b.isJsonArray() ? b.getAsJsonArray() : new JsonArray();
    }
}
