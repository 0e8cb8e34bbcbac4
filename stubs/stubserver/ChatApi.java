// Stand-in HTTP endpoints of the chat screen: history messages, product, order detail, url info, quick-reply phrases, customer memo.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

/** Every endpoint here needs a signed-in pin with its aid (see {@link HttpStubServer#user}). */
public class ChatApi implements HttpStubServer.ApiModule {

    static final String NOT_SIGNED_IN = "not signed in";

    static int intParam(Request r, String name, int def) {
        try {
            return r.param(name) == null || r.param(name).isEmpty() ? def : (int) Double.parseDouble(r.param(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    @Override
    public void register(final HttpStubServer http) {
        final Store store = http.store();

        // History between the signed-in pin and a customer: up to 20 message bodies, oldest first,
        // before the mid "base" when given, else before the message that "data" names (its msgId,
        // the body's uuid; its datetime when the id is not kept), else the latest.
        http.route("log-dd.shop.example", "/log/queryLogs.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, NOT_SIGNED_IN);
                }
                String peer = r.param("customer");
                long base = r.param("base") == null ? Long.MAX_VALUE : Long.parseLong(r.param("base"));
                JsonObject data = r.param("base") == null && r.param("data") != null
                        ? JsonParser.parseString(r.param("data")).getAsJsonObject() : new JsonObject();
                String before = Store.str(data, "msgId");
                String time = Store.str(data, "datetime");
                List<JsonObject> found = new ArrayList<>();
                synchronized (store) {
                    for (JsonElement e : store.array("messages")) {
                        JsonObject m = e.getAsJsonObject();
                        String from = m.getAsJsonObject("from").get("pin").getAsString();
                        String to = m.getAsJsonObject("to").get("pin").getAsString();
                        boolean between = (me.equalsIgnoreCase(from) && to.equalsIgnoreCase(peer))
                                || (me.equalsIgnoreCase(to) && from.equalsIgnoreCase(peer));
                        if (between && before != null && before.equals(Store.str(m.getAsJsonObject("body"), "uuid"))) {
                            time = null;
                            break;
                        }
                        if (between && m.get("mid").getAsLong() < base) {
                            found.add(m);
                        }
                    }
                }
                for (int i = found.size() - 1; time != null && i >= 0; i--) {
                    if (Store.str(found.get(i), "datetime").compareTo(time) >= 0) {
                        found.remove(i);
                    }
                }
                JsonArray out = new JsonArray();
                for (JsonObject m : found.subList(Math.max(0, found.size() - 20), found.size())) {
                    out.add(m.get("body").deepCopy());
                }
                return Reply.ok(out);
            }
        });

        http.route("soa-dd.shop.example", "/request.do", "ptype", "product.getProduct2", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                if (http.user(r) == null) {
                    return Reply.fail(0, NOT_SIGNED_IN);
                }
                JsonObject p = store.find("products", "id", r.param("pid"));
                return p == null ? Reply.fail(170, "no such product") : Reply.ok(p.deepCopy());
            }
        });

        http.route("app-dd.shop.example", "/url/get.action", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                JsonObject u = store.find("urls", "url", r.param("url"));
                return Reply.whole(u != null ? u.deepCopy() : Store.obj("url", r.param("url"), "safe", 0));
            }
        });

        registerQuickReplies(http, store);

        http.route("client-ds.shop.example", "/customer/memo.action", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null || r.param("customer") == null) {
                    return Reply.whole(Store.obj("code", false, "msg", me == null ? NOT_SIGNED_IN : "no customer"));
                }
                synchronized (store) {
                    JsonObject memos = store.object("memos");
                    if (!memos.has(me)) {
                        memos.add(me, new JsonObject());
                    }
                    memos.getAsJsonObject(me).addProperty(r.param("customer").toLowerCase(), r.param("content"));
                    store.save();
                }
                return Reply.whole(Store.obj("code", true, "msg", "ok"));
            }
        });

        http.route("client-ds.shop.example", "/customer/userinfo.action", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, NOT_SIGNED_IN);
                }
                String customer = r.param("customer") == null ? "" : r.param("customer").toLowerCase();
                String remark;
                synchronized (store) {
                    JsonObject mine = store.object("memos").has(me) ? store.object("memos").getAsJsonObject(me) : null;
                    remark = mine == null ? null : Store.str(mine, customer);
                }
                return Reply.whole(Store.obj("customer", customer, "remark", remark));
            }
        });
    }

    /** Quick-reply phrases: per pin, groups {groupid, groupName, sps:[{phaseid, order, content}]}. */
    private static void registerQuickReplies(final HttpStubServer http, final Store store) {
        final String host = "shortcut-dd.shop.example";
        abstract class Phrases implements HttpStubServer.Endpoint {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, NOT_SIGNED_IN);
                }
                synchronized (store) {
                    JsonObject all = store.object("quickReplies");
                    if (!all.has(me)) {
                        all.add(me, new JsonArray());
                    }
                    Reply reply = apply(r, me, all.getAsJsonArray(me));
                    store.save();
                    return reply;
                }
            }

            abstract Reply apply(Request r, String me, JsonArray groups);

            JsonObject group(JsonArray groups, String id) {
                for (JsonElement e : groups) {
                    if (String.valueOf(e.getAsJsonObject().get("groupid").getAsInt()).equals(id)) {
                        return e.getAsJsonObject();
                    }
                }
                return null;
            }

            int nextId(JsonArray groups, boolean phrase) {
                int max = 0;
                for (JsonElement e : groups) {
                    JsonObject g = e.getAsJsonObject();
                    max = Math.max(max, g.get("groupid").getAsInt());
                    for (JsonElement s : g.getAsJsonArray("sps")) {
                        max = Math.max(max, s.getAsJsonObject().get("phaseid").getAsInt());
                    }
                }
                return max + 1;
            }
        }

        http.route(host, "/sp/querysp.do", new Phrases() {
            @Override
            Reply apply(Request r, String me, JsonArray groups) {
                JsonArray out = new JsonArray();
                for (JsonElement e : groups) {
                    String id = r.param("groupid");
                    if (id == null || id.isEmpty() || id.equals(e.getAsJsonObject().get("groupid").getAsString())) {
                        out.add(e.deepCopy());
                    }
                }
                return Reply.ok(Store.obj("pin", me, "appid", r.param("appid"), "groups", out));
            }
        });
        http.route(host, "/sp/addgroup.do", new Phrases() {
            @Override
            Reply apply(Request r, String me, JsonArray groups) {
                JsonObject g = Store.obj("groupid", nextId(groups, false), "groupName", r.param("groupName"), "sps", new JsonArray());
                groups.add(g);
                return Reply.ok(Store.obj("groupid", g.get("groupid").getAsInt(), "groupName", r.param("groupName")));
            }
        });
        http.route(host, "/sp/updategroup.do", new Phrases() {
            @Override
            Reply apply(Request r, String me, JsonArray groups) {
                JsonObject g = group(groups, r.param("groupid"));
                if (g == null) {
                    return Reply.fail(0, "no such group");
                }
                g.addProperty("groupName", r.param("groupName"));
                return Reply.ok(Store.obj("groupid", g.get("groupid").getAsInt(), "groupName", r.param("groupName")));
            }
        });
        http.route(host, "/sp/delgroup.do", new Phrases() {
            @Override
            Reply apply(Request r, String me, JsonArray groups) {
                JsonObject g = group(groups, r.param("groupid"));
                if (g == null) {
                    return Reply.fail(0, "no such group");
                }
                groups.remove(g);
                return Reply.ok(Store.obj("groupid", g.get("groupid").getAsInt()));
            }
        });
        http.route(host, "/sp/addsp.do", new Phrases() {
            @Override
            Reply apply(Request r, String me, JsonArray groups) {
                JsonObject g = group(groups, r.param("groupid"));
                if (g == null) {
                    return Reply.fail(0, "no such group");
                }
                JsonArray sps = g.getAsJsonArray("sps");
                JsonObject sp = Store.obj("phaseid", nextId(groups, true), "order", sps.size() + 1, "content", r.param("content"));
                sps.add(sp);
                JsonObject body = sp.deepCopy();
                body.addProperty("groupid", g.get("groupid").getAsInt());
                return Reply.ok(body);
            }
        });
        http.route(host, "/sp/updatesp.do", new Phrases() {
            @Override
            Reply apply(Request r, String me, JsonArray groups) {
                JsonObject g = group(groups, r.param("groupid"));
                JsonObject sp = g == null ? null : phrase(g, r.param("phaseid"));
                if (sp == null) {
                    return Reply.fail(0, "no such phrase");
                }
                sp.addProperty("content", r.param("content"));
                return Reply.ok(sp.deepCopy());
            }
        });
        http.route(host, "/sp/deletesp.do", new Phrases() {
            @Override
            Reply apply(Request r, String me, JsonArray groups) {
                JsonObject g = group(groups, r.param("groupid"));
                JsonObject sp = g == null ? null : phrase(g, r.param("phaseid"));
                if (sp == null) {
                    return Reply.fail(0, "no such phrase");
                }
                g.getAsJsonArray("sps").remove(sp);
                return Reply.ok(Store.obj("phaseid", sp.get("phaseid").getAsInt(), "groupid", g.get("groupid").getAsInt()));
            }
        });
    }

    static JsonObject phrase(JsonObject group, String id) {
        for (JsonElement e : group.getAsJsonArray("sps")) {
            if (e.getAsJsonObject().get("phaseid").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
