// Stand-in chat server's packet handlers: sign-in, heartbeat, chat messages, receipts, session log, cards, presence, settings, time, sign-out.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class ChatHandlers {

    private ChatHandlers() {
    }

    /** The int presence for the client's presence name (off, chat, dnd, away). */
    static int presence(String name) {
        if ("chat".equals(name)) {
            return 1;
        }
        if ("dnd".equals(name)) {
            return 3;
        }
        if ("away".equals(name)) {
            return 6;
        }
        return 0;
    }

    static boolean isPc(String clientType) {
        return clientType != null && clientType.toLowerCase().contains("pc");
    }

    static void register(final ChatServer server) {
        final Store store = server.store;

        server.handle("auth", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject from = p.getAsJsonObject("from");
                JsonObject body = p.has("body") && p.get("body").isJsonObject() ? p.getAsJsonObject("body") : new JsonObject();
                String pin = Store.str(from, "pin");
                JsonObject acc = store.account(pin);
                if (acc == null) {
                    s.fail(p, 104, "no such user: " + pin);
                    return;
                }
                pin = Store.str(acc, "pin").toLowerCase();
                String token = Store.str(body, "token");
                if (token != null && !token.isEmpty()) {
                    if (!TokenCipher.matches(token, Store.str(acc, "password"))) {
                        s.fail(p, 106, "wrong password");
                        return;
                    }
                } else if (!pin.equals(store.pinOfAid(Store.str(p, "aid")))) {
                    s.fail(p, 111, "session expired, sign in again");
                    return;
                }
                synchronized (store) {
                    if (Store.bool(acc, "bindPhone") && !store.object("boundPhones").has(pin)) {
                        String svt = Store.str(body, "svt");
                        JsonObject tokens = store.object("svt");
                        if (svt == null || !tokens.has(svt)
                                || !Store.str(acc, "phone").equals(tokens.get(svt).getAsString())) {
                            s.fail(p, 109, Store.str(acc, "phone"));
                            return;
                        }
                        store.object("boundPhones").addProperty(pin, Store.str(acc, "phone"));
                        store.save();
                    }
                    if (Store.bool(acc, "deviceCheck")) {
                        String device = Store.str(body, "deviceNumber");
                        JsonArray trusted = store.object("trustedDevices").has(pin)
                                ? store.object("trustedDevices").getAsJsonArray(pin) : new JsonArray();
                        if (device == null || !trusted.toString().contains("\"" + device + "\"")) {
                            s.fail(p, 211200, Store.obj("phoneNumber", Store.str(acc, "phone"), "pin", pin,
                                    "vid", Store.str(acc, "venderId")).toString());
                            return;
                        }
                    }
                }
                String clientType = Store.str(body, "clientType");
                for (ChatServer.Session earlier : server.sessionsOf(pin)) {
                    // a second sign-in of the account on the same kind of client (PC or not) ends the earlier one
                    if (earlier != s && isPc(earlier.clientType) == isPc(clientType)) {
                        earlier.sendQuietly(Store.obj("type", "server_msg", "id", ChatServer.newId(), "ver", "4.1",
                                "datetime", Store.now(), "to", Store.obj("pin", earlier.pin, "app", earlier.app),
                                "body", Store.obj("code", 5, "msgtext", "账号" + pin + "已在其他设备(" + clientType + ")登录，本机已下线")));
                        earlier.close();
                    }
                }
                s.aid = store.issueAid(pin);
                s.app = from != null && Store.str(from, "app") != null ? Store.str(from, "app") : Store.str(acc, "app");
                s.clientType = clientType;
                s.setPresence(presence(Store.str(body, "presence")));
                s.pin = pin;
                JsonObject jss = server.jss();
                JsonObject rb = Store.obj("code", "1", "datetime", Store.now(),
                        "jssHost", Store.str(jss, "jssHost"), "jssAccessKey", Store.str(jss, "jssAccessKey"),
                        "jssSecretKey", Store.str(jss, "jssSecretKey"),
                        "waiterLevel", Store.str(acc, "waiterLevel"), "waiterType", Store.str(acc, "waiterType"));
                JsonObject r = s.reply(p, "auth_result", rb);
                r.addProperty("aid", s.aid);
                r.add("from", Store.obj("pin", "im.jd.com"));
                s.send(r);
                server.broadcastPresence(pin);
            }
        });

        server.handle("client_heartbeat", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                s.ack(p, Store.obj("type", "client_heartbeat"));
            }
        });

        ChatServer.Handler chat = new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject to = p.has("to") && p.get("to").isJsonObject() ? p.getAsJsonObject("to") : null;
                String toPin = Store.str(to, "pin");
                if (toPin == null || toPin.isEmpty()) {
                    s.fail(p, 197, "no receiver");
                    return;
                }
                toPin = toPin.toLowerCase();
                if (toPin.equals(s.pin)) {
                    s.fail(p, 151, "cannot chat with yourself");
                    return;
                }
                JsonObject peer = store.account(toPin);
                if (peer == null) {
                    s.fail(p, 125, "no such user: " + toPin);
                    return;
                }
                String toApp = Store.str(to, "app");
                if (toApp == null || toApp.isEmpty()) {
                    toApp = Store.str(peer, "app");
                }
                for (ChatServer.Session r : server.sessionsOf(toPin)) {
                    if (toApp == null || toApp.isEmpty()) {
                        toApp = r.app;
                    }
                }
                long mid = store.nextMid();
                String now = Store.now();
                JsonObject fromUid = Store.obj("pin", s.pin, "app", s.app);
                JsonObject toUid = Store.obj("pin", toPin, "app", toApp);
                JsonObject body = p.has("body") && p.get("body").isJsonObject() ? p.getAsJsonObject("body").deepCopy() : new JsonObject();
                String uuid = Store.str(body, "uuid") != null ? Store.str(body, "uuid") : Store.str(p, "id");
                body.remove("id");
                body.addProperty("uuid", uuid);
                body.addProperty("mid", mid);
                body.addProperty("datetime", now);
                body.add("from", fromUid.deepCopy());
                body.add("to", toUid.deepCopy());
                JsonObject m = Store.obj("mid", mid, "type", Store.str(p, "type"), "datetime", now,
                        "gid", Store.str(p, "gid"), "from", fromUid, "to", toUid, "body", body,
                        // handed to the recipient's sessions now, it is not pushed again on push_unread
                        "received", !server.sessionsOf(toPin).isEmpty(), "read", false);
                synchronized (store) {
                    store.array("messages").add(m);
                    store.save();
                }
                JsonObject ack = s.reply(p, "ack", Store.obj("type", Store.str(p, "type"), "mid", mid));
                ack.addProperty("datetime", now);
                s.send(ack);
                for (ChatServer.Session r : server.sessionsOf(toPin)) {
                    r.sendQuietly(ChatServer.downPacket(m, r.app));
                }
            }
        };
        server.handle("chat_message", chat);
        server.handle("staff_message", chat);

        server.handle("push_unread", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                for (JsonObject m : server.unread(s.pin)) {
                    s.send(ChatServer.downPacket(m, s.app));
                }
            }
        });

        server.handle("msg_receive_ack", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                mark(store, s.pin, ChatServer.arrayBody(p), "received");
            }
        });

        server.handle("msg_read_ack", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonArray items = ChatServer.arrayBody(p);
                for (JsonElement e : items) {
                    plainSender(store, e.getAsJsonObject());
                }
                mark(store, s.pin, items, "read");
                for (JsonElement e : items) {
                    JsonObject it = e.getAsJsonObject();
                    String sender = Store.str(it, "sender");
                    if (sender == null) {
                        continue;
                    }
                    JsonArray toSender = new JsonArray();
                    toSender.add(Store.obj("mid", it.get("mid").getAsLong(), "sender", s.pin, "app", s.app));
                    for (ChatServer.Session r : server.sessionsOf(sender)) {
                        JsonObject n = Store.obj("type", "msg_read_ack", "id", ChatServer.newId(), "ver", "4.1",
                                "datetime", Store.now(), "from", Store.obj("pin", s.pin, "app", s.app),
                                "to", Store.obj("pin", r.pin, "app", r.app), "body", toSender);
                        r.sendQuietly(n);
                    }
                    JsonArray mine = new JsonArray();
                    mine.add(it.deepCopy());
                    for (ChatServer.Session r : server.sessionsOf(s.pin)) {
                        if (r != s) {
                            r.sendQuietly(Store.obj("type", "msg_read_ack", "id", ChatServer.newId(), "ver", "4.1",
                                    "datetime", Store.now(), "to", Store.obj("pin", r.pin, "app", r.app), "body", mine));
                        }
                    }
                }
            }
        });

        server.handle("chat_session_log", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = p.has("body") && p.get("body").isJsonObject() ? p.getAsJsonObject("body") : null;
                boolean withMsg = b == null || !b.has("lastMsg") || b.get("lastMsg").getAsBoolean();
                JsonObject me = store.account(s.pin);
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonObject> e : server.lastPerPeer(s.pin).entrySet()) {
                    JsonObject m = e.getValue();
                    JsonObject peerUid = s.pin.equalsIgnoreCase(m.getAsJsonObject("from").get("pin").getAsString())
                            ? m.getAsJsonObject("to") : m.getAsJsonObject("from");
                    JsonObject item = Store.obj("sid", "s" + m.get("mid").getAsLong(), "appId", Store.str(peerUid, "app"),
                            "venderId", Store.str(me, "venderId"), "pin", e.getKey(), "time", Store.str(m, "datetime"));
                    if (withMsg) {
                        item.add("message", m.get("body").deepCopy());
                    }
                    list.add(item);
                }
                s.send(s.reply(p, "chat_session_log", list));
            }
        });

        server.handle("get_card", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonArray list = new JsonArray();
                for (JsonElement e : ChatServer.arrayBody(p)) {
                    JsonObject q = e.getAsJsonObject();
                    JsonObject acc = store.account(Store.str(q, "pin"));
                    if (acc == null) {
                        continue;
                    }
                    String app = Store.str(q, "app") != null ? Store.str(q, "app") : Store.str(acc, "app");
                    list.add(Store.obj("pin", Store.str(acc, "pin"), "app", app, "nickname", Store.str(acc, "nickname"),
                            "avatar", Store.str(acc, "avatar"), "sex", Store.str(acc, "sex"),
                            "country", Store.str(acc, "country"), "province", Store.str(acc, "province"),
                            "signature", Store.str(acc, "signature"), "grade", Store.str(acc, "grade"),
                            "ddpin", Store.str(acc, "pin")));
                }
                s.send(s.reply(p, "get_card", list));
            }
        });

        // The signed-in waiter's level and shop (the mall: its id, type and name).
        server.handle("get_waiter_info", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject me = store.staff(s.pin);
                if (me == null) {
                    s.fail(p, 125, "not a waiter: " + s.pin);
                    return;
                }
                String vender = Store.str(me, "venderId");
                JsonObject shop = store.find("shops", "venderId", vender);
                s.send(s.reply(p, "get_waiter_info", Store.obj("pin", s.pin, "venderId", vender,
                        "level", Integer.parseInt(Store.str(me, "waiterLevel")), "mallId", Long.parseLong(vender),
                        "mallType", shop == null ? null : shop.get("mallType"), "mallName", Store.str(shop, "name"))));
            }
        });

        server.handle("status_sub", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonArray list = new JsonArray();
                for (JsonElement e : ChatServer.arrayBody(p)) {
                    JsonObject q = e.getAsJsonObject();
                    String uid = Store.str(q, "uid");
                    if (uid == null) {
                        continue;
                    }
                    s.subs.add(uid.toLowerCase());
                    list.add(server.statusItem(uid.toLowerCase(), Store.str(q, "app")));
                }
                s.send(s.reply(p, "status_sub", list));
            }
        });

        // The presence held for each pin asked, in the form of the status reply (status and ct as strings).
        server.handle("status", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonArray list = new JsonArray();
                for (JsonElement e : ChatServer.arrayBody(p)) {
                    JsonObject q = e.getAsJsonObject();
                    String pin = Store.str(q, "pin");
                    if (pin == null) {
                        continue;
                    }
                    JsonObject item = server.statusItem(pin.toLowerCase(), Store.str(q, "app"));
                    list.add(Store.obj("pin", Store.str(item, "uid"), "app", Store.str(item, "app"),
                            "status", Store.str(item, "inf"), "ct", Store.str(item, "ct")));
                }
                s.send(s.reply(p, "status", list));
            }
        });

        server.handle("waiter_status_switch", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = p.getAsJsonObject("body");
                s.setPresence(b != null && b.has("s") ? b.get("s").getAsInt() : 0);
                s.ack(p, Store.obj("type", "waiter_status_switch"));
                server.broadcastPresence(s.pin);
            }
        });

        server.handle("get_sys_setting", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                String name = Store.str(p.getAsJsonObject("body"), "name");
                String val;
                synchronized (store) {
                    JsonObject mine = store.object("userSettings").has(s.pin)
                            ? store.object("userSettings").getAsJsonObject(s.pin) : null;
                    val = mine != null && mine.has(name) ? Store.str(mine, name) : Store.str(store.object("settings"), name);
                }
                s.send(s.reply(p, "get_sys_setting", Store.obj("name", name, "val", val)));
            }
        });

        server.handle("set_sys_setting", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                synchronized (store) {
                    JsonObject all = store.object("userSettings");
                    if (!all.has(s.pin)) {
                        all.add(s.pin, new JsonObject());
                    }
                    for (JsonElement e : ChatServer.arrayBody(p)) {
                        JsonObject v = e.getAsJsonObject();
                        all.getAsJsonObject(s.pin).addProperty(Store.str(v, "name"), Store.str(v, "val"));
                    }
                    store.save();
                }
                s.ack(p, Store.obj("type", "set_sys_setting"));
            }
        });

        server.handle("iq_system_time_get", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                s.send(s.reply(p, "iq_system_time_get", Store.obj("datetime", Store.now())));
            }
        });

        server.handle("out", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                s.ack(p, Store.obj("type", "out"));
                s.close();
            }
        });
    }

    /** A receipt with no app may name its sender in the app_pin form (pin_app, as "read all" sends it): split it. */
    private static void plainSender(Store store, JsonObject it) {
        String sender = Store.str(it, "sender");
        int cut = sender == null ? -1 : sender.lastIndexOf('_');
        if (Store.str(it, "app") == null && cut > 0 && store.account(sender) == null
                && store.account(sender.substring(0, cut)) != null) {
            it.addProperty("sender", sender.substring(0, cut));
            it.addProperty("app", sender.substring(cut + 1));
        }
    }

    /** Marks the messages to me from each item's sender, up to its mid, with flag. */
    private static void mark(Store store, String me, JsonArray items, String flag) {
        synchronized (store) {
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                String sender = Store.str(it, "sender");
                long mid = it.has("mid") ? it.get("mid").getAsLong() : 0;
                for (JsonElement me2 : store.array("messages")) {
                    JsonObject m = me2.getAsJsonObject();
                    if (m.get("mid").getAsLong() <= mid
                            && me.equalsIgnoreCase(m.getAsJsonObject("to").get("pin").getAsString())
                            && (sender == null || sender.equalsIgnoreCase(m.getAsJsonObject("from").get("pin").getAsString()))) {
                        m.addProperty(flag, true);
                        if ("read".equals(flag)) {
                            m.addProperty("received", true);
                        }
                    }
                }
            }
            store.save();
        }
    }
}
