// Stand-in HTTP endpoints of the order part: a customer's orders in the shop, order tracks, shipping (waybill numbers, JD and third-party carriers), carriers, ship-from addresses and the shop's pending counts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

public class OrderApi implements HttpStubServer.ApiModule {

    static final String SOA_HOST = "soa-dd.shop.example";
    static final String SOA_PATH = "/request.do";

    /** Order states after shipping. */
    static final int WAITING_DEPOT = 1;
    static final int WAITING_CONFIRM = 2;

    /** An endpoint of the signed-in staff's shop. */
    abstract static class ShopEndpoint implements HttpStubServer.Endpoint {
        final HttpStubServer http;
        final Store store;

        ShopEndpoint(HttpStubServer http) {
            this.http = http;
            this.store = http.store();
        }

        @Override
        public Reply handle(Request r) throws Exception {
            String me = http.user(r);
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

    static List<String> list(String joined) {
        List<String> out = new ArrayList<>();
        if (joined != null) {
            for (String s : joined.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    static JsonObject shopOrder(Store store, String shop, String orderId) {
        JsonObject o = store.find("orders", "orderId", orderId);
        return o != null && shop.equals(Store.str(o, "venderId")) ? o : null;
    }

    /** Ships the orders with their waybills: each must be the shop's and waiting to ship. */
    static Reply ship(Store store, String shop, String me, List<String> orderIds, List<String> waybills, String carrierId) {
        if (orderIds.isEmpty() || orderIds.size() != waybills.size()) {
            return Reply.ok(Store.obj("code", 2, "msg", "每个订单需要一个运单号"));
        }
        JsonObject carrier = store.find("carriers", "id", carrierId);
        if (carrier == null) {
            return Reply.ok(Store.obj("code", 4, "msg", "无此物流公司"));
        }
        List<JsonObject> orders = new ArrayList<>();
        for (String id : orderIds) {
            JsonObject o = shopOrder(store, shop, id);
            if (o == null || !String.valueOf(WAITING_DEPOT).equals(Store.str(o, "orderStatus2"))) {
                return Reply.ok(Store.obj("code", 3, "msg", "订单" + id + "不是待出库订单"));
            }
            orders.add(o);
        }
        String now = Store.now();
        for (int i = 0; i < orders.size(); i++) {
            JsonObject o = orders.get(i);
            o.addProperty("orderStatus2", WAITING_CONFIRM);
            o.addProperty("orderState", "WAIT_GOODS_RECEIVE_CONFIRM");
            o.addProperty("orderStateName", "等待确认收货");
            o.addProperty("waybill", waybills.get(i));
            o.addProperty("carrier", Store.str(carrier, "name"));
            if (!o.has("tracks")) {
                o.add("tracks", new JsonArray());
            }
            o.getAsJsonArray("tracks").add(Store.obj("opTime", now, "operator", me,
                    "content", Store.str(carrier, "name") + " " + waybills.get(i) + " 已出库"));
        }
        store.save();
        return Reply.ok(Store.obj("code", 1, "msg", "出库成功"));
    }

    static long time(String t) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(t).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    @Override
    public void register(final HttpStubServer http) {
        // action 4: a customer's orders in the shop, newest first, a page at a time.
        http.route(WorkApi.PLUGIN_HOST, "/httpApi/customer/api", "action", "4", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                String customer = r.param("customer");
                int page = Math.max(1, WorkApi.intParam(r, "page", 1));
                int size = Math.max(1, WorkApi.intParam(r, "pageSize", WorkApi.PAGE_SIZE));
                List<JsonObject> match = new ArrayList<>();
                for (JsonElement e : store.array("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (shop.equals(Store.str(o, "venderId")) && customer != null && customer.equalsIgnoreCase(Store.str(o, "customer"))) {
                        match.add(0, o);
                    }
                }
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(match.size(), page * size); i++) {
                    JsonObject o = match.get(i);
                    JsonArray products = new JsonArray();
                    for (JsonElement p : o.has("products") ? o.getAsJsonArray("products") : new JsonArray()) {
                        products.add(Store.obj("imgUrl", ""));
                    }
                    data.add(Store.obj("time", time(Store.str(o, "createTime")), "img", "", "pin", Store.str(o, "customer"),
                            "venderId", Long.valueOf(shop), "remark", Store.str(o, "remark"), "paytype", Store.str(o, "payType"),
                            "orderId", Store.str(o, "orderId"), "status", Store.str(o, "orderStateName"),
                            "orderTypeName", Store.str(o, "orderTypeName"), "customer", Store.str(o, "customer"),
                            "orderPrice", Store.str(o, "orderTotalPrice"), "products", products, "orderStatus2", o.get("orderStatus2")));
                }
                return Reply.ok(Store.obj("page", page, "pageSize", size, "totalPage", (match.size() + size - 1) / size,
                        "totalItems", match.size(), "dataList", data));
            }
        });

        // action 12: the track of one of the shop's orders.
        http.route(WorkApi.PLUGIN_HOST, "/httpApi/customer/api", "action", "12", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                JsonObject o = shopOrder(store, shop, r.param("orderId"));
                if (o == null) {
                    return Reply.fail(3, "no such order");
                }
                return Reply.ok(o.has("tracks") ? o.get("tracks").deepCopy() : new JsonArray());
            }
        });

        // getDeliveryId: count new waybill numbers of the JD carrier.
        http.route(SOA_HOST, SOA_PATH, "action", "getDeliveryId", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                int count = Math.max(1, WorkApi.intParam(r, "count", 1));
                JsonObject counters = store.object("counters");
                long next = counters.has("waybill") ? counters.get("waybill").getAsLong() : 80000000001L;
                JsonArray ids = new JsonArray();
                for (int i = 0; i < count; i++) {
                    ids.add("VA" + (next++));
                }
                counters.addProperty("waybill", next);
                store.save();
                return Reply.ok(Store.obj("code", 1, "msg", "ok", "result", ids));
            }
        });

        // outStock: ships orders (orderId, deliveryId comma lists) with the carrier "logistics".
        http.route(SOA_HOST, SOA_PATH, "action", "outStock", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                return ship(store, shop, me, list(r.param("orderId")), list(r.param("deliveryId")), r.param("logistics"));
            }
        });

        // sopOutStock: ships orders (orderIdList, yunDanHaoList) with a third-party carrier.
        http.route(SOA_HOST, SOA_PATH, "action", "sopOutStock", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                return ship(store, shop, me, list(r.param("orderIdList")), list(r.param("yunDanHaoList")), r.param("logistics"));
            }
        });

        // deliveryCompany: the carriers.
        http.route(SOA_HOST, SOA_PATH, "action", "deliveryCompany", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                return Reply.ok(Store.obj("result", store.array("carriers").deepCopy()));
            }
        });

        // getShipAddress: the shop's ship-from addresses.
        http.route(SOA_HOST, SOA_PATH, "action", "getShipAddress", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                JsonArray out = new JsonArray();
                for (JsonElement e : store.array("shipAddresses")) {
                    if (shop.equals(Store.str(e.getAsJsonObject(), "venderId"))) {
                        out.add(e.deepCopy());
                    }
                }
                return Reply.ok(Store.obj("code", 1, "result", out));
            }
        });

        // queryPopOrderStatisticNum: the shop's orders of the statuses (statusCode) made in [start, end).
        http.route(SOA_HOST, SOA_PATH, "action", "queryPopOrderStatisticNum", new ShopEndpoint(http) {
            @Override
            Reply handle(Request r, String me, String shop) {
                List<String> statuses = Arrays.asList(String.valueOf(r.param("statusCode")).split(","));
                int n = 0;
                for (JsonElement e : store.array("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (shop.equals(Store.str(o, "venderId")) && statuses.contains(Store.str(o, "orderStatus2"))
                            && WorkApi.inRange(Store.str(o, "createTime"), r.param("start"), r.param("end"))) {
                        n++;
                    }
                }
                return Reply.ok(Store.obj("code", 1, "result", String.valueOf(n)));
            }
        });

        // getWaitRefundNum / getWaitAuditNum: the shop's refunds / after-sales requests still waiting.
        String[][] waiting = {{"getWaitRefundNum", "refunds"}, {"getWaitAuditNum", "services"}};
        for (final String[] w : waiting) {
            http.route(SOA_HOST, SOA_PATH, "action", w[0], new ShopEndpoint(http) {
                @Override
                Reply handle(Request r, String me, String shop) {
                    int n = 0;
                    for (JsonElement e : store.array(w[1])) {
                        JsonObject o = e.getAsJsonObject();
                        if (shop.equals(Store.str(o, "venderId")) && "WAIT".equals(Store.str(o, "state"))) {
                            n++;
                        }
                    }
                    return Reply.ok(Store.obj("code", 1, "result", String.valueOf(n)));
                }
            });
        }
    }
}
