// Stand-in HTTP endpoints of the workspace part: the plugin list and its data tiles, the order list, order search and the seller's order memo.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

public class WorkApi implements HttpStubServer.ApiModule {

    static final String PLUGIN_HOST = "plug-dd.shop.example";
    static final int PAGE_SIZE = 10;

    /** The default plugins of a workspace: the local ones by key, the chat bar's (position 2) and one data tile. */
    static JsonArray defaultPlugins() {
        JsonArray a = new JsonArray();
        String[][] local = {{"orderManage", "订单管理"}, {"recommendProduct", "推荐商品"}, {"customerManage", "顾客管理"},
                {"waiterManage", "接待管理"}, {"waiterOverview", "客服绩效"}, {"surveyOverview", "店铺概况"}};
        for (int i = 0; i < local.length; i++) {
            a.add(Store.obj("id", i + 1, "name", local[i][1], "categoryId", 1, "positionId", 1, "isLoad", 1,
                    "localSort", i, "sort", i, "startArgs", local[i][0], "requestUrl", "", "icon", "", "description", "", "configArgs", ""));
        }
        String[][] chatBar = {{"customerOrder", "顾客订单"}, {"customerRemark", "顾客备注"}, {"customerVisit", "邀请评价"}};
        for (int i = 0; i < chatBar.length; i++) {
            a.add(Store.obj("id", 201 + i, "name", chatBar[i][1], "categoryId", 1, "positionId", 2, "isLoad", 1,
                    "localSort", i, "sort", i, "startArgs", chatBar[i][0], "requestUrl", "", "icon", "", "description", "", "configArgs", ""));
        }
        a.add(Store.obj("id", 101, "name", "今日咨询", "categoryId", 6, "positionId", 1, "isLoad", 1, "localSort", 0, "sort", 0,
                "startArgs", "consult", "requestUrl", "http://" + PLUGIN_HOST + "/data/take.do", "icon", "", "description", "", "configArgs", ""));
        return a;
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

        // The plugins of the signed-in pin, kept per pin in "plugins" (the defaults on first call).
        http.route(PLUGIN_HOST, "/pluginapi/getList", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                synchronized (store) {
                    JsonObject all = store.object("plugins");
                    if (!all.has(me)) {
                        all.add(me, defaultPlugins());
                        store.save();
                    }
                    return Reply.ok(all.get(me));
                }
            }
        });

        // The values of the data tiles asked for (types=a,b): one map per type, counted from the data.
        http.route(PLUGIN_HOST, "/data/take.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                JsonArray list = new JsonArray();
                String types = r.param("types");
                if (types != null) {
                    for (String type : types.split(",")) {
                        if (!type.isEmpty()) {
                            int count;
                            synchronized (store) {
                                count = store.array("orders").size();
                            }
                            list.add(Store.obj(type, String.valueOf(count)));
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
