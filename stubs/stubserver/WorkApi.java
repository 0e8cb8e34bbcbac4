// Stand-in HTTP endpoints of the workspace part: the plugin list and its data tiles, the order list, order search and the seller's order memo.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

public class WorkApi implements HttpStubServer.ApiModule {

    static final String PLUGIN_HOST = "plug-dd.shop.example";
    static final int PAGE_SIZE = 10;

    /**
     * A data tile of the shop over [from, to] (days): consult, the customers who wrote to its staff;
     * order and amount, its orders and their total; visitor, who visited it. Null for another type.
     */
    static String tileValue(Store store, String shop, String type, String from, String to) {
        Set<String> who = new HashSet<>();
        int orders = 0;
        BigDecimal amount = BigDecimal.ZERO;
        if ("consult".equals(type)) {
            List<String> staff = ShopApi.shopStaff(store, shop);
            for (JsonElement e : store.array("messages")) {
                JsonObject m = e.getAsJsonObject();
                String f = Store.str(m.getAsJsonObject("from"), "pin").toLowerCase();
                if (store.customer(f) != null && staff.contains(Store.str(m.getAsJsonObject("to"), "pin").toLowerCase())
                        && ShopApi.inDays(Store.str(m, "datetime"), from, to)) {
                    who.add(f);
                }
            }
            return String.valueOf(who.size());
        } else if ("order".equals(type) || "amount".equals(type)) {
            for (JsonElement e : store.array("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (shop.equals(Store.str(o, "venderId")) && ShopApi.inDays(Store.str(o, "createTime"), from, to)) {
                    orders++;
                    amount = amount.add(new BigDecimal(Store.str(o, "orderTotalPrice")));
                }
            }
            return "order".equals(type) ? String.valueOf(orders) : amount.setScale(2).toPlainString();
        } else if ("visitor".equals(type)) {
            for (JsonElement e : store.array("visits")) {
                JsonObject v = e.getAsJsonObject();
                if (shop.equals(Store.str(v, "venderId")) && ShopApi.inDays(Store.str(v, "time"), from, to)) {
                    who.add(Store.str(v, "customer"));
                }
            }
            return String.valueOf(who.size());
        }
        return null;
    }

    /** An order of the data in the form the order screens read. */
    static JsonObject orderJson(JsonObject o) {
        JsonArray goods = new JsonArray();
        JsonArray products = o.has("products") ? o.getAsJsonArray("products") : new JsonArray();
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            goods.add(Store.obj("pid", p.get("id"), "goodsName", Store.str(p, "name"), "singlePrice", p.get("price"),
                    "num", p.get("num"), "imgUrl", "", "plink", ""));
        }
        return Store.obj("orderId", o.get("orderId"), "otime", Store.str(o, "createTime"), "customer", Store.str(o, "customer"),
                "customerPin", Store.str(o, "customer"), "order_state", Store.str(o, "orderState"),
                "orStatus", Store.str(o, "orderStateName"), "orderStatus2", o.get("orderStatus2"),
                "orderTypeName", Store.str(o, "orderTypeName"), "osku", goods, "oprice", o.get("orderTotalPrice"),
                "oremarks", Store.str(o, "remark"), "venderRemark", Store.str(o, "venderRemark"),
                "nickname", Store.str(o, "nickname"), "oaddr", Store.str(o, "address"), "ophone", Store.str(o, "phone"),
                "payType", Store.str(o, "payType"),
                "otracks", o.has("tracks") ? o.get("tracks").deepCopy() : new JsonArray());
    }

    /** The shop (venderId) of a staff pin, or null. */
    static String shopOf(Store store, String pin) {
        return Store.str(store.staff(pin), "venderId");
    }

    /** The pin of a request signed as clientsid (aid) + clientPin, or null. */
    static String clientUser(Store store, Request r) {
        String pin = store.pinOfAid(r.param("clientsid"));
        return pin != null && pin.equalsIgnoreCase(r.param("clientPin")) ? pin : null;
    }

    static int intParam(Request r, String name, int def) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean inRange(String time, String from, String to) {
        if (time == null) {
            return from == null && to == null;
        }
        return (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) < 0);
    }

    @Override
    public void register(final HttpStubServer http) {
        final Store store = http.store();

        // The plugins of the workspace ("plugins" of the data): local, web and data plugins, some not yet added (isLoad 0).
        http.route(PLUGIN_HOST, "/pluginapi/getList", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                if (http.user(r) == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                synchronized (store) {
                    return Reply.ok(store.array("plugins").deepCopy());
                }
            }
        });

        // The values of the data tiles asked for (types=a,b) for the pin's shop over [begin, end] (days): one map per type.
        http.route(PLUGIN_HOST, "/data/take.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                String from = r.param("begin") != null ? r.param("begin") : today;
                String to = r.param("end") != null ? r.param("end") : today;
                JsonArray list = new JsonArray();
                String types = r.param("types");
                synchronized (store) {
                    for (String type : types == null ? new String[0] : types.split(",")) {
                        String value = tileValue(store, shopOf(store, me), type, from, to);
                        if (value != null) {
                            list.add(Store.obj(type, value));
                        }
                    }
                }
                return Reply.ok(list);
            }
        });

        // action 8: the shop's orders of a date range and status, a page at a time;
        // action 10: the orders whose id holds the keyword or whose customer it names.
        Endpoint8or10 orders = new Endpoint8or10(http, store);
        http.route(PLUGIN_HOST, "/httpApi/customer/api", "action", "8", orders);
        http.route(PLUGIN_HOST, "/httpApi/customer/api", "action", "10", orders);

        // The seller's memo of an order (shop_cod_set), kept in the order as "venderRemark".
        http.route(PLUGIN_HOST, "/mobile/api.action", "ptype", "shop_cod_set", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = clientUser(store, r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String content = r.param("content");
                if (content == null || content.trim().isEmpty()) {
                    return Reply.fail(2, "empty remark");
                }
                synchronized (store) {
                    JsonObject order = store.find("orders", "orderId", r.param("orderId"));
                    if (order == null || !Store.str(order, "venderId").equals(shopOf(store, me))) {
                        return Reply.fail(3, "no such order");
                    }
                    order.addProperty("venderRemark", content);
                    store.save();
                }
                return Reply.ok(Store.obj("result", true));
            }
        });
    }

    static class Endpoint8or10 implements HttpStubServer.Endpoint {
        private final HttpStubServer http;
        private final Store store;

        Endpoint8or10(HttpStubServer http, Store store) {
            this.http = http;
            this.store = store;
        }

        @Override
        public Reply handle(Request r) {
            String me = http.user(r);
            if (me == null) {
                return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
            }
            boolean search = "10".equals(r.param("action"));
            String keyword = r.param("keyword");
            String status = r.param("statusCode");
            List<String> statuses = status == null || status.isEmpty() ? null : Arrays.asList(status.split(","));
            String shop = shopOf(store, me);
            int page = Math.max(1, intParam(r, "page", 1));
            int size = Math.max(1, intParam(r, "pageSize", PAGE_SIZE));
            JsonArray match = new JsonArray();
            synchronized (store) {
                for (JsonElement e : store.array("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!Store.str(o, "venderId").equals(shop)) {
                        continue;
                    }
                    if (search) {
                        if (keyword == null || !(Store.str(o, "orderId").contains(keyword) || keyword.equalsIgnoreCase(Store.str(o, "customer")))) {
                            continue;
                        }
                    } else if ((statuses != null && !statuses.contains(Store.str(o, "orderStatus2")))
                            || !inRange(Store.str(o, "createTime"), r.param("startTime"), r.param("endTime"))) {
                        continue;
                    }
                    match.add(orderJson(o));
                }
            }
            JsonArray pageItems = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(match.size(), page * size); i++) {
                pageItems.add(match.get(i));
            }
            return Reply.ok(pageItems);
        }
    }
}
