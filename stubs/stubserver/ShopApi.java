// Stand-in HTTP endpoints of the shop part: recommended and searched goods, consulting customers, staff groups and their settings, staff performance, the shop survey figures and the back-office sign-in link.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

public class ShopApi implements HttpStubServer.ApiModule {

    static final String CLIENT_DS_HOST = "client-ds.shop.example";
    static final int MAX_RECOMMEND = 10;
    static final int CUSTOMER_PAGE = 20;

    /** An endpoint of the shop of the staff signed in as clientsid + clientPin. */
    abstract static class ClientEndpoint implements HttpStubServer.Endpoint {
        final Store store;

        ClientEndpoint(Store store) {
            this.store = store;
        }

        @Override
        public Reply handle(Request r) throws Exception {
            String me = WorkApi.clientUser(store, r);
            String shop = me == null ? null : WorkApi.shopOf(store, me);
            if (shop == null) {
                return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
            }
            synchronized (store) {
                return handle(r, me, shop);
            }
        }

        abstract Reply handle(Request r, String me, String shop) throws Exception;
    }

    static JsonArray page(List<JsonObject> all, Request r, int defSize) {
        int page = Math.max(1, WorkApi.intParam(r, "page", 1));
        int size = Math.max(1, WorkApi.intParam(r, "pageSize", defSize));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            out.add(all.get(i));
        }
        return out;
    }

    static JsonArray recommended(Store store, String shop) {
        JsonObject all = store.object("recommended");
        if (!all.has(shop)) {
            all.add(shop, new JsonArray());
        }
        return all.getAsJsonArray(shop);
    }

    static JsonObject recommendJson(JsonObject p, boolean recommended) {
        return Store.obj("sku", p.get("id"), "produceName", Store.str(p, "name"), "imgUrl", Store.str(p, "imgurl"), "price", Store.str(p, "price"),
                "hot", recommended ? 1 : 0);
    }

    static boolean nameMatches(JsonObject p, String keyword) {
        return keyword == null || keyword.isEmpty() || Store.str(p, "id").equals(keyword)
                || Store.str(p, "name").toLowerCase().contains(keyword.toLowerCase());
    }

    static List<String> shopStaff(Store store, String shop) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : store.array("staff")) {
            if (shop.equals(Store.str(e.getAsJsonObject(), "venderId"))) {
                out.add(Store.str(e.getAsJsonObject(), "pin").toLowerCase());
            }
        }
        return out;
    }

    static JsonObject shopGroup(Store store, String shop, String groupId) {
        JsonObject g = store.find("groups", "id", groupId);
        return g != null && shop.equals(Store.str(g, "venderId")) ? g : null;
    }

    static String day(String time) {
        return time == null || time.length() < 10 ? "" : time.substring(0, 10);
    }

    static boolean inDays(String time, String from, String to) {
        String d = day(time);
        return !d.isEmpty() && d.compareTo(day(from)) >= 0 && d.compareTo(day(to)) <= 0;
    }

    static String dayOffset(String day, int delta) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(day));
            c.add(Calendar.DAY_OF_MONTH, delta);
            return f.format(c.getTime());
        } catch (Exception e) {
            return day;
        }
    }

    /** Visits, visitors, order income, orders and ordering customers of a shop per platform in [from, to] (days). */
    static void figures(Store store, String shop, String from, String to, String suffix, Map<String, String> out) {
        for (String platform : new String[]{"pc", "mobile"}) {
            int browse = 0;
            Set<String> visitors = new HashSet<>();
            for (JsonElement e : store.array("visits")) {
                JsonObject v = e.getAsJsonObject();
                if (shop.equals(Store.str(v, "venderId")) && platform.equals(Store.str(v, "platform")) && inDays(Store.str(v, "time"), from, to)) {
                    browse++;
                    visitors.add(Store.str(v, "customer"));
                }
            }
            int orders = 0;
            BigDecimal income = BigDecimal.ZERO;
            Set<String> buyers = new HashSet<>();
            for (JsonElement e : store.array("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (shop.equals(Store.str(o, "venderId")) && platform.equals(Store.str(o, "platform")) && inDays(Store.str(o, "createTime"), from, to)) {
                    orders++;
                    income = income.add(new BigDecimal(Store.str(o, "orderTotalPrice")));
                    buyers.add(Store.str(o, "customer"));
                }
            }
            out.put("browse_" + platform + suffix, String.valueOf(browse));
            out.put("access_" + platform + suffix, String.valueOf(visitors.size()));
            out.put("income_" + platform + suffix, income.toPlainString());
            out.put("order_" + platform + suffix, String.valueOf(orders));
            out.put("order_cus_num_" + platform + ("_today".equals(suffix) ? "" : suffix), String.valueOf(buyers.size()));
        }
    }

    @Override
    public void register(final HttpStubServer http) {
        final Store store = http.store();
        final String api = "/httpApi/customer/api";

        // action 3: the shop's recommended goods (those matching the keyword, if any); 9: all its goods, 11: those matching the keyword ("hot" 1: recommended).
        http.route(WorkApi.PLUGIN_HOST, api, "action", "3", new OrderApi.ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement id : recommended(store, shop)) {
                    JsonObject p = store.find("products", "id", id.getAsString());
                    if (p != null && nameMatches(p, r.param("keyword"))) {
                        rows.add(recommendJson(p, true));
                    }
                }
                return Reply.ok(Store.obj("body", page(rows, r, WorkApi.PAGE_SIZE)));
            }
        });
        OrderApi.ShopEndpoint goodsList = new OrderApi.ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                List<JsonObject> rows = new ArrayList<>();
                JsonArray recommended = recommended(store, shop);
                for (JsonElement e : store.array("products")) {
                    JsonObject p = e.getAsJsonObject();
                    if (shop.equals(Store.str(p, "venderId")) && nameMatches(p, r.param("keyword"))) {
                        rows.add(recommendJson(p, recommended.contains(p.get("id"))));
                    }
                }
                return Reply.ok(page(rows, r, WorkApi.PAGE_SIZE));
            }
        };
        http.route(WorkApi.PLUGIN_HOST, api, "action", "9", goodsList);
        http.route(WorkApi.PLUGIN_HOST, api, "action", "11", goodsList);

        // action 5: recommend one of the shop's goods (pid); 6: stop recommending goods (pids).
        http.route(WorkApi.PLUGIN_HOST, api, "action", "5", new OrderApi.ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                JsonObject p = store.find("products", "id", r.param("pid"));
                if (p == null || !shop.equals(Store.str(p, "venderId"))) {
                    return Reply.fail(3, "不是本店商品");
                }
                JsonArray list = recommended(store, shop);
                if (list.contains(p.get("id"))) {
                    return Reply.fail(6, "已是推荐商品");
                }
                if (list.size() >= MAX_RECOMMEND) {
                    return Reply.fail(2, "推荐商品已达上限");
                }
                list.add(p.get("id"));
                store.save();
                return Reply.ok(null);
            }
        });
        http.route(WorkApi.PLUGIN_HOST, api, "action", "6", new OrderApi.ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                JsonArray list = recommended(store, shop);
                boolean removed = false;
                for (String pid : OrderApi.list(r.param("pids"))) {
                    for (int i = list.size() - 1; i >= 0; i--) {
                        if (list.get(i).getAsString().equals(pid)) {
                            list.remove(i);
                            removed = true;
                        }
                    }
                }
                if (!removed) {
                    return Reply.fail(5, "不是推荐商品");
                }
                store.save();
                return Reply.ok(null);
            }
        });

        // Goods of the shop (SEARCH_FROM_SHOP) or of every shop whose name holds the keyword.
        http.route(WorkApi.PLUGIN_HOST, "/httpApi/searchProduct", new OrderApi.ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                boolean inShop = "SEARCH_FROM_SHOP".equals(r.param("type"));
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : store.array("products")) {
                    JsonObject p = e.getAsJsonObject();
                    if ((!inShop || shop.equals(Store.str(p, "venderId"))) && nameMatches(p, r.param("keyword"))) {
                        rows.add(Store.obj("productId", p.get("id"), "productName", Store.str(p, "name"),
                                "productImgUrl", Store.str(p, "imgurl"), "productPrice", Store.str(p, "price")));
                    }
                }
                int size = WorkApi.PAGE_SIZE;
                return Reply.ok(Store.obj("page", Math.max(1, WorkApi.intParam(r, "page", 1)),
                        "totalPage", (rows.size() + size - 1) / size, "dataList", page(rows, r, size)));
            }
        });

        // The customers who wrote to the shop's staff in [sd, ed], latest first, with their mark.
        http.route(CLIENT_DS_HOST, "/shop/querylist.action", new OrderApi.ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                List<String> staff = shopStaff(store, shop);
                JsonObject marks = store.object("customerMarks").has(shop) ? store.object("customerMarks").getAsJsonObject(shop) : new JsonObject();
                Map<String, JsonObject> latest = new LinkedHashMap<>();
                for (JsonElement e : store.array("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    String from = Store.str(m.getAsJsonObject("from"), "pin").toLowerCase();
                    String to = Store.str(m.getAsJsonObject("to"), "pin").toLowerCase();
                    String time = Store.str(m, "datetime");
                    if (store.customer(from) == null || !staff.contains(to)
                            || (r.param("sd") != null && time.compareTo(r.param("sd")) < 0)
                            || (r.param("ed") != null && time.compareTo(r.param("ed")) > 0)) {
                        continue;
                    }
                    int mark = marks.has(from) ? marks.get(from).getAsInt() : 0;
                    if (r.param("mark") != null && !r.param("mark").equals(String.valueOf(mark))) {
                        continue;
                    }
                    latest.remove(from);
                    latest.put(from, Store.obj("customer", from, "app", Store.str(store.customer(from), "app"), "mark", mark,
                            "waiter", to, "consultTimeFormat", time));
                }
                List<JsonObject> rows = new ArrayList<>(latest.values());
                java.util.Collections.reverse(rows);
                return Reply.ok(page(rows, r, CUSTOMER_PAGE));
            }
        });

        // The shop's staff groups with their staff; "level" is the asking account's kind.
        http.route(WorkApi.PLUGIN_HOST, "/mobile/api.action", "ptype", "shop_wm_get", new ClientEndpoint(store) {
            @Override
            Reply handle(Request r, String me, String shop) {
                JsonArray groups = new JsonArray();
                for (JsonElement e : store.array("groups")) {
                    JsonObject g = e.getAsJsonObject();
                    if (!shop.equals(Store.str(g, "venderId"))) {
                        continue;
                    }
                    JsonArray waiters = new JsonArray();
                    for (JsonElement pin : g.getAsJsonArray("members")) {
                        JsonObject s = store.staff(pin.getAsString());
                        waiters.add(Store.obj("nickname", Store.str(s, "nickname"), "maxServer", s.get("maxServe"),
                                "id", s.get("wid"), "serverRate", 0, "pin", Store.str(s, "pin")));
                    }
                    groups.add(Store.obj("groupId", g.get("id"), "groupName", Store.str(g, "name"), "waiterList", waiters));
                }
                return Reply.whole(Store.obj("code", 1, "msg", "ok", "body", groups, "level", store.staff(me).get("shopLevel")));
            }
        });

        // Saves staff settings (data = [{wid, gid, max}]): the most customers served at once and the group.
        http.route(WorkApi.PLUGIN_HOST, "/mobile/api.action", "ptype", "shop_wm_set", new ClientEndpoint(store) {
            @Override
            Reply handle(Request r, String me, String shop) {
                int level = store.staff(me).get("shopLevel").getAsInt();
                if (level == 27 || level == 17) {
                    return Reply.fail(3, "无权限");
                }
                JsonArray data = JsonParser.parseString(String.valueOf(r.param("data"))).getAsJsonArray();
                for (JsonElement e : data) {
                    JsonObject w = e.getAsJsonObject();
                    JsonObject s = store.find("staff", "wid", Store.str(w, "wid"));
                    JsonObject g = shopGroup(store, shop, Store.str(w, "gid"));
                    if (s == null || !shop.equals(Store.str(s, "venderId")) || g == null) {
                        return Reply.fail(2, "无此客服或分组");
                    }
                    s.addProperty("maxServe", w.get("max").getAsInt());
                    JsonPrimitive pin = new JsonPrimitive(Store.str(s, "pin"));
                    if (g.getAsJsonArray("members").contains(pin)) {
                        continue;
                    }
                    for (JsonElement other : store.array("groups")) {
                        other.getAsJsonObject().getAsJsonArray("members").remove(pin);
                    }
                    g.getAsJsonArray("members").add(pin);
                }
                store.save();
                return Reply.ok(null);
            }
        });

        // Staff performance of a waiter, a group (gid) or the whole shop over [beginTime, endTime] (days).
        http.route(WorkApi.PLUGIN_HOST, "/mobile/api.action", "ptype", "shop_wlp_get", new ClientEndpoint(store) {
            @Override
            Reply handle(Request r, String me, String shop) {
                String from = r.param("beginTime");
                String to = r.param("endTime");
                List<String> scope = new ArrayList<>();
                if (r.param("waiter") != null && !r.param("waiter").isEmpty()) {
                    scope.add(r.param("waiter").toLowerCase());
                } else if (r.param("gid") != null && !r.param("gid").isEmpty()) {
                    JsonObject g = shopGroup(store, shop, r.param("gid"));
                    for (JsonElement pin : g == null ? new JsonArray() : g.getAsJsonArray("members")) {
                        scope.add(pin.getAsString().toLowerCase());
                    }
                } else {
                    scope.addAll(shopStaff(store, shop));
                }
                int consults = 0;
                int answered = 0;
                Map<String, Integer> waiting = new HashMap<>();
                Set<String> customers = new HashSet<>();
                Set<String> served = new HashSet<>();
                for (JsonElement e : store.array("messages")) {
                    JsonObject m = e.getAsJsonObject();
                    String f = Store.str(m.getAsJsonObject("from"), "pin").toLowerCase();
                    String t = Store.str(m.getAsJsonObject("to"), "pin").toLowerCase();
                    if (!inDays(Store.str(m, "datetime"), from, to)) {
                        continue;
                    }
                    if (scope.contains(t) && store.customer(f) != null) {
                        consults++;
                        customers.add(f);
                        waiting.merge(f, 1, Integer::sum);
                    } else if (scope.contains(f) && store.customer(t) != null) {
                        served.add(t);
                        Integer w = waiting.remove(t);
                        answered += w == null ? 0 : w;
                    }
                }
                served.retainAll(customers);
                int shopOrders = 0;
                int consultOrders = 0;
                Set<String> buyers = new HashSet<>();
                int wares = 0;
                for (JsonElement e : store.array("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!shop.equals(Store.str(o, "venderId")) || !inDays(Store.str(o, "createTime"), from, to)) {
                        continue;
                    }
                    shopOrders++;
                    if (customers.contains(Store.str(o, "customer").toLowerCase())) {
                        consultOrders++;
                        buyers.add(Store.str(o, "customer").toLowerCase());
                        for (JsonElement p : o.getAsJsonArray("products")) {
                            wares += p.getAsJsonObject().get("num").getAsInt();
                        }
                    }
                }
                int visits = 0;
                for (JsonElement e : store.array("visits")) {
                    JsonObject v = e.getAsJsonObject();
                    if (shop.equals(Store.str(v, "venderId")) && inDays(Store.str(v, "time"), from, to)) {
                        visits++;
                    }
                }
                // rates in percent; no customer's verdict on an evaluation invite is kept, so no satisfiedRate
                int n = customers.size();
                return Reply.ok(Store.obj("upv", visits, "customNum", n, "serviceNum", served.size(), "consultNum", consults,
                        "answerRate", n == 0 ? 0 : 100.0 * served.size() / n, "responseRate", consults == 0 ? 0 : 100.0 * answered / consults,
                        "orderNum", consultOrders, "orderRate", n == 0 ? 0 : 100.0 * buyers.size() / n, "orderWareNum", wares, "shopOrder", shopOrders));
            }
        });

        // The shop's survey figures per platform: "_today" for the last day asked (or today), "_yesterday"
        // for the days before it in the range (or the day before when one day is asked).
        http.route(CLIENT_DS_HOST, "/shop/jmsdata.action", new OrderApi.ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                String today = r.param("ed") != null ? day(r.param("ed")) : new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                String first = r.param("sd") != null ? day(r.param("sd")) : today;
                String before = dayOffset(today, -1);
                Map<String, String> out = new LinkedHashMap<>();
                figures(store, shop, today, today, "_today", out);
                figures(store, shop, first.compareTo(today) < 0 ? first : before, before, "_yesterday", out);
                return Reply.ok(Store.GSON.toJsonTree(out));
            }
        });

        // The back office's address for the signed-in pin, with a one-time token.
        http.route("app.service.example", "/shopHomePage/get.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (store) {
                    store.object("jmTokens").addProperty(token, me);
                    store.save();
                }
                return Reply.ok(new JsonPrimitive(Store.str(store.object("jm"), "home") + "?token=" + token));
            }
        });
    }
}
