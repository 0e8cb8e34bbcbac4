// Stand-in chat server's packet handlers of the chat screens: transfer, blacklist, report, evaluation invite, staff search, organisation, starred customers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Data kept in the store: "assignments" {customer: waiter} (a transferred customer's messages to
 * the old waiter's shop go to the new waiter), "blacklists" {waiter: [{pin, app, nickname,
 * datetime}]} (a listed customer cannot reach that waiter), "starred" {waiter: {pin: status}},
 * "reports" and "evaluations" (records). Groups of "groups" are numbered by their "id".
 */
final class ChatJobHandlers {

    private ChatJobHandlers() {
    }

    static JsonObject body(JsonObject p) {
        return p.has("body") && p.get("body").isJsonObject() ? p.getAsJsonObject("body") : new JsonObject();
    }

    static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    static String venderOf(Store store, String pin) {
        return Store.str(store.staff(pin), "venderId");
    }

    /** True when waiter has customer on the blacklist. */
    static boolean blacklisted(Store store, String waiter, String customer) {
        synchronized (store) {
            JsonObject all = store.object("blacklists");
            if (waiter == null || customer == null || !all.has(waiter.toLowerCase())) {
                return false;
            }
            for (JsonElement e : all.getAsJsonArray(waiter.toLowerCase())) {
                if (customer.equalsIgnoreCase(Store.str(e.getAsJsonObject(), "pin"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** True when the customer's session is with the waiter: assigned to it, or, unassigned, chatted with it. */
    static boolean servedBy(ChatServer server, String waiter, String customer) {
        String assigned;
        synchronized (server.store) {
            assigned = Store.str(server.store.object("assignments"), customer);
        }
        if (assigned != null) {
            return assigned.equalsIgnoreCase(waiter);
        }
        return server.lastPerPeer(waiter).containsKey(customer);
    }

    /** A failure whose body type is the one the screens match on. */
    static void fail(ChatServer.Session s, JsonObject p, String type, int code, String msg) throws IOException {
        s.send(s.reply(p, "failure", Store.obj("type", type, "code", code, "msg", msg)));
    }

    /** A transfer group as the client reads it. */
    static JsonObject groupInfo(ChatServer server, JsonObject g) {
        boolean open = false;
        for (JsonElement m : g.getAsJsonArray("members")) {
            open |= server.presenceOf(m.getAsString()) != 0;
        }
        return Store.obj("id", g.get("id").getAsInt(), "name", Store.str(g, "name"), "status", open ? "1" : "0",
                "appId", Store.str(g, "appId"), "openTime", "00:00", "closeTime", "23:59",
                "serviceTip", Store.str(g, "name"), "offlineTip", open ? null : "no one of the group is online");
    }

    static boolean overShop(Store store, String vender) {
        JsonObject shop = store.find("shops", "venderId", vender);
        return shop != null && shop.has("overShop") && shop.get("overShop").getAsInt() == 1;
    }

    /**
     * Moves customer to waiter "to": records the assignment, answers the sender with
     * chat_transfer_result and tells the new waiter with chat_transfer_in.
     */
    static void transfer(ChatServer server, ChatServer.Session s, JsonObject p, String customer, String cappId,
                         String to, String reason) throws IOException {
        Store store = server.store;
        synchronized (store) {
            store.object("assignments").addProperty(customer, to);
            store.save();
        }
        s.send(s.reply(p, "chat_transfer_result", Store.obj("appId", cappId, "customer", customer, "code", "1",
                "msg", "transferred to " + to)));
        long mid = store.nextMid();
        for (ChatServer.Session r : server.sessionsOf(to)) {
            r.sendQuietly(Store.obj("type", "chat_transfer_in", "id", ChatServer.newId(), "ver", "4.1",
                    "datetime", Store.now(), "mid", mid, "from", Store.obj("pin", customer, "app", cappId),
                    "to", Store.obj("pin", r.pin, "app", r.app),
                    "body", Store.obj("appId", cappId, "customer", customer, "reason", reason, "waiter", s.pin)));
        }
    }

    /** Checks a transfer of customer from the sender; returns the failure text or null. */
    static String transferProblem(ChatServer server, ChatServer.Session s, String customer) {
        if (customer == null || server.store.customer(customer) == null) {
            return "no such customer: " + customer;
        }
        if (!servedBy(server, s.pin, customer)) {
            return "the customer is not in your sessions";
        }
        return null;
    }

    static void register(final ChatServer server) {
        final Store store = server.store;

        // Customers' messages: a waiter's blacklist stops them, a transfer sends them to the new waiter.
        final ChatServer.Handler chat = server.handler("chat_message");
        server.handle("chat_message", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject to = p.has("to") && p.get("to").isJsonObject() ? p.getAsJsonObject("to") : null;
                String toPin = lower(Store.str(to, "pin"));
                if (toPin != null && store.customer(s.pin) != null && store.staff(toPin) != null) {
                    String assigned;
                    synchronized (store) {
                        assigned = Store.str(store.object("assignments"), s.pin);
                    }
                    if (assigned != null && !assigned.equals(toPin)
                            && venderOf(store, toPin) != null && venderOf(store, toPin).equals(venderOf(store, assigned))) {
                        to.addProperty("pin", assigned);
                        toPin = assigned;
                    }
                    if (blacklisted(store, toPin, s.pin)) {
                        s.fail(p, 150, "the receiver does not take your messages");
                        return;
                    }
                }
                chat.handle(s, p);
            }
        });

        // Groups of the waiter's shop.
        server.handle("chat_get_transfer_group", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                String vender = venderOf(store, s.pin);
                JsonArray out = new JsonArray();
                synchronized (store) {
                    for (JsonElement e : store.array("groups")) {
                        JsonObject g = e.getAsJsonObject();
                        if (vender != null && vender.equals(Store.str(g, "venderId"))) {
                            out.add(groupInfo(server, g));
                        }
                    }
                }
                s.send(s.reply(p, "chat_get_transfer_group", out));
            }
        });

        // Groups of every shop the waiter may transfer to: its own, or all when its shop transfers across shops.
        server.handle("get_over_shop_transfer_group", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                String vender = venderOf(store, s.pin);
                boolean all = overShop(store, vender);
                JsonArray malls = new JsonArray();
                synchronized (store) {
                    for (JsonElement e : store.array("shops")) {
                        JsonObject shop = e.getAsJsonObject();
                        String v = Store.str(shop, "venderId");
                        if (!all && !v.equals(vender)) {
                            continue;
                        }
                        JsonArray groups = new JsonArray();
                        for (JsonElement ge : store.array("groups")) {
                            if (v.equals(Store.str(ge.getAsJsonObject(), "venderId"))) {
                                groups.add(groupInfo(server, ge.getAsJsonObject()));
                            }
                        }
                        malls.add(Store.obj("venderId", v, "venderName", Store.str(shop, "name"), "groupInfo", groups));
                    }
                }
                s.send(s.reply(p, "get_over_shop_transfer_group", Store.obj("code", 1, "mall", malls)));
            }
        });

        server.handle("transfer_is_over_shop", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                s.send(s.reply(p, "transfer_is_over_shop", Store.obj("overShop", overShop(store, venderOf(store, s.pin)) ? 1 : 0)));
            }
        });

        // Transfer to a waiter (the client's transfer_user packet): the waiter must be signed in, of the same shop.
        server.handle("chat_transfer_partern", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = body(p);
                String customer = lower(Store.str(b, "customer"));
                String waiter = lower(Store.str(b, "waiter"));
                String problem = transferProblem(server, s, customer);
                if (problem == null) {
                    JsonObject target = store.staff(waiter);
                    if (target == null || waiter.equals(s.pin)) {
                        problem = "no such waiter: " + waiter;
                    } else if (!Store.str(target, "venderId").equals(venderOf(store, s.pin))
                            && !overShop(store, venderOf(store, s.pin))) {
                        problem = "the waiter is of another shop";
                    } else if (server.presenceOf(waiter) == 0) {
                        problem = "the waiter is offline";
                    }
                }
                if (problem != null) {
                    fail(s, p, "chat_transfer_result", 160, problem);
                    return;
                }
                transfer(server, s, p, customer, Store.str(b, "cappId"), waiter, Store.str(b, "reason"));
            }
        });

        // Transfer to a group: its first signed-in member other than the sender takes the customer.
        server.handle("chat_transfer_group", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = body(p);
                String customer = lower(Store.str(b, "customer"));
                String problem = transferProblem(server, s, customer);
                String to = null;
                if (problem == null) {
                    JsonObject g = store.find("groups", "id", Store.str(b, "groupId"));
                    if (g == null) {
                        problem = "no such group: " + Store.str(b, "groupId");
                    } else if (!Store.str(g, "venderId").equals(venderOf(store, s.pin)) && !overShop(store, venderOf(store, s.pin))) {
                        problem = "the group is of another shop";
                    } else {
                        for (JsonElement m : g.getAsJsonArray("members")) {
                            String pin = m.getAsString().toLowerCase();
                            if (to == null && !pin.equals(s.pin) && server.presenceOf(pin) != 0) {
                                to = pin;
                            }
                        }
                        if (to == null) {
                            problem = "no one of the group is online";
                        }
                    }
                }
                if (problem != null) {
                    fail(s, p, "chat_transfer_group", 160, problem);
                    return;
                }
                transfer(server, s, p, customer, Store.str(b, "cappId"), to, Store.str(b, "reason"));
            }
        });

        server.handle("push_into_blacklist", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = body(p);
                String pin = lower(Store.str(b, "pin"));
                JsonObject cust = store.customer(pin);
                if (cust == null) {
                    fail(s, p, "push_into_blacklist", 125, "no such customer: " + pin);
                    return;
                }
                String nickname = Store.str(b, "nickname") != null && !Store.str(b, "nickname").isEmpty()
                        ? Store.str(b, "nickname") : Store.str(cust, "nickname");
                synchronized (store) {
                    JsonObject all = store.object("blacklists");
                    if (!all.has(s.pin)) {
                        all.add(s.pin, new JsonArray());
                    }
                    if (!blacklisted(store, s.pin, pin)) {
                        all.getAsJsonArray(s.pin).add(Store.obj("pin", pin, "app", Store.str(cust, "app"),
                                "nickname", nickname, "datetime", Store.now()));
                        store.save();
                    }
                }
                s.send(s.reply(p, "push_into_blacklist", Store.obj("pin", pin, "msg", "blocked",
                        "nickname", nickname, "app", Store.str(cust, "app"))));
                // the chat screen takes the outcome as a server_msg carrying the request's id
                s.send(s.reply(p, "server_msg", Store.obj("code", 0, "msgtext", "blocked " + pin, "msg", "blocked " + pin)));
            }
        });

        server.handle("remove_from_blacklist", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                String pin = Store.str(body(p), "pin");
                synchronized (store) {
                    JsonObject all = store.object("blacklists");
                    if (all.has(s.pin)) {
                        JsonArray list = all.getAsJsonArray(s.pin);
                        for (int i = list.size() - 1; i >= 0; i--) {
                            if (Store.str(list.get(i).getAsJsonObject(), "pin").equalsIgnoreCase(pin)) {
                                list.remove(i);
                            }
                        }
                        store.save();
                    }
                }
                s.ack(p, Store.obj("type", "remove_from_blacklist"));
            }
        });

        server.handle("all_black_list", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonArray out = new JsonArray();
                synchronized (store) {
                    JsonObject all = store.object("blacklists");
                    if (all.has(s.pin)) {
                        long id = 1;
                        for (JsonElement e : all.getAsJsonArray(s.pin)) {
                            JsonObject it = e.getAsJsonObject();
                            JsonObject acc = store.customer(Store.str(it, "pin"));
                            int presence = server.presenceOf(Store.str(it, "pin"));
                            out.add(Store.obj("nickname", Store.str(it, "nickname"), "pin", Store.str(it, "pin"),
                                    "avatar", Store.str(acc, "avatar"), "id", id++, "presence", presence,
                                    "onlineweb", presence != 0 ? 1 : 0, "app", Store.str(it, "app"),
                                    "type", 1, "status", String.valueOf(presence)));
                        }
                    }
                }
                s.send(s.reply(p, "all_black_list", out));
            }
        });

        server.handle("user_report", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = body(p);
                String user = lower(Store.str(b, "reportUser"));
                if (store.account(user) == null) {
                    fail(s, p, "user_report", 125, "no such user: " + user);
                    return;
                }
                synchronized (store) {
                    store.array("reports").add(Store.obj("reporter", s.pin, "reportUser", user,
                            "reportType", b.has("reportType") ? b.get("reportType").getAsInt() : 0, "datetime", Store.now()));
                    store.save();
                }
                s.send(s.reply(p, "user_report", Store.obj("code", 1, "msg", "report received")));
            }
        });

        // An evaluation invite reaches the customer's sessions; only a customer in the waiter's sessions can be invited.
        server.handle("chat_invite_evaluate", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = body(p);
                String customer = lower(Store.str(b, "customer"));
                String appId = Store.str(b, "appId");
                String problem = transferProblem(server, s, customer);
                if (problem != null) {
                    s.send(s.reply(p, "chat_invite_evaluate", Store.obj("appId", appId, "customer", customer,
                            "code", "0", "msg", problem)));
                    return;
                }
                synchronized (store) {
                    store.array("evaluations").add(Store.obj("waiter", s.pin, "customer", customer,
                            "msg", Store.str(b, "msg"), "datetime", Store.now()));
                    store.save();
                }
                for (ChatServer.Session r : server.sessionsOf(customer)) {
                    r.sendQuietly(Store.obj("type", "evaluate_request", "id", ChatServer.newId(), "ver", "4.1",
                            "datetime", Store.now(), "from", Store.obj("pin", s.pin, "app", s.app),
                            "to", Store.obj("pin", r.pin, "app", r.app), "body", Store.obj("msg", Store.str(b, "msg"))));
                }
                s.send(s.reply(p, "chat_invite_evaluate", Store.obj("appId", appId, "customer", customer,
                        "code", "1", "msg", "invited")));
            }
        });

        // Staff of the shop (mallId, else the sender's) whose pin or nickname holds the keyword.
        server.handle("search", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = body(p);
                String keyword = lower(Store.str(b, "keyword"));
                long mall = b.has("mallId") ? b.get("mallId").getAsLong() : 0;
                String vender = mall != 0 ? String.valueOf(mall) : venderOf(store, s.pin);
                JsonArray out = new JsonArray();
                synchronized (store) {
                    for (JsonElement e : store.array("staff")) {
                        JsonObject w = e.getAsJsonObject();
                        String pin = Store.str(w, "pin");
                        String nick = Store.str(w, "nickname");
                        boolean hit = keyword != null && !keyword.isEmpty() && (pin.toLowerCase().contains(keyword)
                                || (nick != null && nick.toLowerCase().contains(keyword)));
                        if (hit && Store.str(w, "venderId").equals(vender)) {
                            out.add(Store.obj("uid", pin, "username", pin, "orgid", groupIdOf(store, pin),
                                    "career", "waiter", "job", "waiter", "pinyin", nick == null ? null : nick.toLowerCase(),
                                    "realname", nick));
                        }
                    }
                }
                s.send(s.reply(p, "search", out));
            }
        });

        // The organisation: group 1 is the shop (its groups, no users); another id is that group with its members.
        server.handle("org_new", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                String param = p.has("body") && p.get("body").isJsonObject() ? Store.str(body(p), "param") : "1";
                String vender = venderOf(store, s.pin);
                long version;
                JsonObject out;
                synchronized (store) {
                    version = store.array("groups").toString().hashCode() & 0x7fffffffL;
                    if ("1".equals(param)) {
                        JsonArray groups = new JsonArray();
                        for (JsonElement e : store.array("groups")) {
                            JsonObject g = e.getAsJsonObject();
                            if (Store.str(g, "venderId").equals(vender)) {
                                groups.add(Store.obj("groupid", g.get("id").getAsLong(), "groupname", Store.str(g, "name"),
                                        "groupType", "waiter", "version", version, "users", members(store, g)));
                            }
                        }
                        JsonObject shop = store.find("shops", "venderId", vender);
                        out = Store.obj("groupid", 1, "groupname", Store.str(shop, "name"), "groupType", "waiter",
                                "version", version, "users", new JsonArray(), "group", groups);
                    } else {
                        JsonObject g = store.find("groups", "id", param);
                        if (g == null || !Store.str(g, "venderId").equals(vender)) {
                            out = null;
                        } else {
                            out = Store.obj("groupid", g.get("id").getAsLong(), "groupname", Store.str(g, "name"),
                                    "groupType", "waiter", "version", version, "users", members(store, g), "group", new JsonArray());
                        }
                    }
                }
                if (out == null) {
                    fail(s, p, "org_new", 170, "no such group: " + param);
                    return;
                }
                s.send(s.reply(p, "org_new", out));
            }
        });

        server.handle("get_customer_starred_flag", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonArray out = new JsonArray();
                synchronized (store) {
                    JsonObject mine = store.object("starred").has(s.pin) ? store.object("starred").getAsJsonObject(s.pin) : new JsonObject();
                    for (JsonElement e : ChatServer.arrayBody(p)) {
                        JsonObject q = e.getAsJsonObject();
                        String pin = lower(Store.str(q, "pin"));
                        out.add(Store.obj("status", mine.has(pin) ? mine.get(pin).getAsInt() : 0, "pin", pin,
                                "appId", Store.str(q, "appId")));
                    }
                }
                s.send(s.reply(p, "get_customer_starred_flag", out));
            }
        });

        server.handle("set_customer_starred_flag", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject b = body(p);
                String pin = lower(Store.str(b, "pin"));
                int status = b.has("status") ? b.get("status").getAsInt() : 0;
                boolean known = store.customer(pin) != null;
                if (known) {
                    synchronized (store) {
                        JsonObject all = store.object("starred");
                        if (!all.has(s.pin)) {
                            all.add(s.pin, new JsonObject());
                        }
                        all.getAsJsonObject(s.pin).addProperty(pin, status);
                        store.save();
                    }
                }
                s.send(s.reply(p, "set_customer_starred_flag", Store.obj("pin", pin, "status", status,
                        "appId", Store.str(b, "appId"), "resultCode", known ? 1 : 0)));
            }
        });
    }

    /** The group (its numeric id, as text) pin is a member of, or null. */
    static String groupIdOf(Store store, String pin) {
        for (JsonElement e : store.array("groups")) {
            JsonObject g = e.getAsJsonObject();
            for (JsonElement m : g.getAsJsonArray("members")) {
                if (m.getAsString().equalsIgnoreCase(pin)) {
                    return g.get("id").getAsString();
                }
            }
        }
        return null;
    }

    /** The members of a group as org_new users {pin, id, nickname}; id is the staff row number. */
    static JsonArray members(Store store, JsonObject g) {
        JsonArray out = new JsonArray();
        JsonArray staff = store.array("staff");
        for (JsonElement m : g.getAsJsonArray("members")) {
            for (int i = 0; i < staff.size(); i++) {
                JsonObject w = staff.get(i).getAsJsonObject();
                if (Store.str(w, "pin").equalsIgnoreCase(m.getAsString())) {
                    out.add(Store.obj("pin", Store.str(w, "pin"), "id", i + 1, "nickname", Store.str(w, "nickname")));
                }
            }
        }
        return out;
    }
}
