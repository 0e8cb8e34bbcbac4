// Stand-in chat server's packet handlers of the notice centre and the profile: notice categories, pushed notices, profile changes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public final class NoticeHandlers {

    private NoticeHandlers() {
    }

    static void register(final ChatServer server) {
        final Store store = server.store;

        // Notice categories ("noticeTypes" of the data, with their data version): the list when
        // the client's version differs, else just the version.
        server.handle("get_new_notice_type", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject body = p.has("body") && p.get("body").isJsonObject() ? p.getAsJsonObject("body") : new JsonObject();
                JsonObject out;
                synchronized (store) {
                    String version = String.valueOf(store.array("noticeTypes").hashCode());
                    boolean last = version.equals(Store.str(body, "dataVersion"));
                    out = Store.obj("dataVersion", version, "isLastVersion", last);
                    if (!last) {
                        out.add("data", store.array("noticeTypes").deepCopy());
                    }
                }
                s.send(s.reply(p, "get_new_notice_type", out));
            }
        });

        // The older form of the same list: [{msgName, subMsgName, source}].
        server.handle("get_notice_type", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonArray out = new JsonArray();
                synchronized (store) {
                    for (JsonElement e : store.array("noticeTypes")) {
                        JsonObject t = e.getAsJsonObject();
                        out.add(Store.obj("msgName", Store.str(t, "msgName"), "subMsgName", Store.str(t, "subMsgName"),
                                "source", t.get("type").getAsInt()));
                    }
                }
                s.send(s.reply(p, "get_notice_type", out));
            }
        });

        // Profile fields of the signed-in account (nickname, avatar, signature); get_card then
        // hands them out.
        server.handle("set_user_info", new ChatServer.Handler() {
            @Override
            public void handle(ChatServer.Session s, JsonObject p) throws IOException {
                JsonObject body = p.has("body") && p.get("body").isJsonObject() ? p.getAsJsonObject("body") : new JsonObject();
                JsonObject profile = body.has("profile") && body.get("profile").isJsonObject() ? body.getAsJsonObject("profile") : body;
                synchronized (store) {
                    JsonObject acc = store.account(s.pin);
                    if (acc == null) {
                        s.fail(p, 104, "no such user: " + s.pin);
                        return;
                    }
                    for (String k : new String[]{"nickname", "avatar", "signature"}) {
                        if (profile.has(k) && !profile.get(k).isJsonNull()) {
                            acc.addProperty(k, profile.get(k).getAsString());
                        }
                    }
                    store.save();
                }
                s.ack(p, Store.obj("type", "set_user_info"));
            }
        });
    }

    /**
     * Files a notice of category nType for pin ("notices" of the data) and pushes it as
     * single_notice to pin's signed-in sessions; returns it.
     */
    public static JsonObject pushNotice(ChatServer server, String pin, int nType, String title, String summary) {
        Store store = server.store;
        JsonObject body;
        long mid = store.nextMid();
        synchronized (store) {
            body = Store.obj("noticeId", ChatServer.newId(), "receiver", pin.toLowerCase(), "title", title,
                    "summary", summary, "createdTime", Store.now(), "type", 0, "nType", nType);
            store.array("notices").add(Store.obj("mid", mid, "body", body));
            store.save();
        }
        for (ChatServer.Session s : server.sessionsOf(pin)) {
            JsonObject packet = Store.obj("id", ChatServer.newId(), "type", "single_notice", "ver", "4.1",
                    "datetime", Store.now(), "mid", mid, "from", Store.obj("pin", "notice.system", "app", "im.notice"),
                    "to", Store.obj("pin", s.pin, "app", s.app), "body", body);
            s.sendQuietly(packet);
        }
        return body;
    }
}
