// Stand-in HTTP endpoints of the chat screens' jobs: calling the buyer, the buyer's orders by phone, chat image upload, coupon pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

/**
 * Calls: each shop has one call account "acc&lt;venderId&gt;" whose balance ("callBalance" of the
 * shop) a call spends; the call's outcome reaches the waiter as a call_result packet.
 * Coupons: a token opens the coupon page; issuing a coupon records it in "coupons" and sends the
 * page to the chat answer address the app watches for.
 */
public class ChatJobsApi implements HttpStubServer.ApiModule {

    static final String CALL_HOST = "call-dd.shop.example";
    static final String COUPON_HOST = "bargain.shop.example";

    /** The pin whose aid is the "token" parameter, when "pin" names it. */
    static String tokenUser(Store store, Request r) {
        String owner = store.pinOfAid(r.param("token"));
        return owner != null && owner.equalsIgnoreCase(r.param("pin")) ? owner : null;
    }

    static int balance(Store store, String vender) {
        synchronized (store) {
            JsonObject spent = store.object("callsSpent");
            JsonObject shop = store.find("shops", "venderId", vender);
            int initial = shop != null && shop.has("callBalance") ? shop.get("callBalance").getAsInt() : 0;
            return initial - (spent.has(vender) ? spent.get(vender).getAsInt() : 0);
        }
    }

    @Override
    public void register(final HttpStubServer http) {
        final Store store = http.store();

        http.route(CALL_HOST, "/api.do", "action", "customerInfo", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = tokenUser(store, r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String vender = Store.str(store.staff(me), "venderId");
                JsonArray accounts = new JsonArray();
                accounts.add(Store.obj("accountId", "acc" + vender));
                return Reply.ok(Store.obj("customerId", vender, "accountInfo", accounts));
            }
        });

        // A waiter may call when the account has a phone number for it.
        http.route(CALL_HOST, "/api.do", "action", "checkAgentAuth", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = tokenUser(store, r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                JsonObject w = store.staff(me);
                JsonArray out = new JsonArray();
                out.add(Store.obj("pin", me, "mallId", Store.str(w, "venderId"), "tel", Store.str(w, "phone"),
                        "authorityType", Store.str(w, "phone") != null ? 1 : 0));
                return Reply.ok(out);
            }
        });

        http.route(CALL_HOST, "/api.do", "action", "accountInfo", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = tokenUser(store, r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String vender = Store.str(store.staff(me), "venderId");
                if (!("acc" + vender).equals(r.param("accountId"))) {
                    return Reply.fail(0, "no such account");
                }
                int left = balance(store, vender);
                JsonArray out = new JsonArray();
                out.add(Store.obj("type", 1, "balance", left, "num", String.valueOf(left), "accountId", r.param("accountId")));
                return Reply.ok(out);
            }
        });

        // Connects the waiter's phone to the buyer's: spends one call and tells the waiter the outcome.
        http.route(CALL_HOST, "/api.do", "action", "call", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = tokenUser(store, r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                JsonObject w = store.staff(me);
                String vender = Store.str(w, "venderId");
                JsonObject buyer = store.customer(r.param("called"));
                if (!("acc" + vender).equals(r.param("accountId"))) {
                    return Reply.fail(226002, "no such account");
                }
                if (buyer == null || Store.str(buyer, "phone") == null) {
                    return Reply.fail(226003, "the buyer has no phone number");
                }
                if (Store.str(w, "phone") == null) {
                    return Reply.fail(226004, "you have no phone number");
                }
                String messageId = UUID.randomUUID().toString().replace("-", "");
                synchronized (store) {
                    if (balance(store, vender) <= 0) {
                        return Reply.fail(226005, "no calls left");
                    }
                    JsonObject spent = store.object("callsSpent");
                    spent.addProperty(vender, (spent.has(vender) ? spent.get(vender).getAsInt() : 0) + 1);
                    store.array("calls").add(Store.obj("messageId", messageId, "caller", me, "called", Store.str(buyer, "pin"),
                            "orderId", r.param("orderId"), "datetime", Store.now()));
                    store.save();
                }
                ChatServer chat = http.chat;
                if (chat != null) {
                    JsonObject body = Store.obj("messageId", messageId, "statusCode", 0, "statusName", "connecting",
                            "caller", Store.str(w, "phone"), "called", Store.str(buyer, "phone"), "callStatus", "1");
                    for (ChatServer.Session s : chat.sessionsOf(me)) {
                        s.sendQuietly(Store.obj("type", "call_result", "id", messageId, "ver", "4.1", "datetime", Store.now(),
                                "to", Store.obj("pin", s.pin, "app", s.app), "body", body));
                    }
                }
                return Reply.whole(Store.obj("code", 226001, "msg", "calling", "body", Store.obj("messageId", messageId)));
            }
        });

        // The buyer's orders at the waiter's shop, a page of pageSize at a time, as the call screen lists them.
        http.route("client-ds.shop.example", "/order/so.action", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String vender = Store.str(store.staff(me), "venderId");
                String customer = r.param("customer");
                JsonObject buyer = store.customer(customer);
                int pageSize = Math.max(1, ChatApi.intParam(r, "pageSize", 10));
                int page = Math.max(1, ChatApi.intParam(r, "page", 1));
                JsonArray all = new JsonArray();
                synchronized (store) {
                    for (JsonElement e : store.array("orders")) {
                        JsonObject o = e.getAsJsonObject();
                        if (Store.str(o, "venderId").equals(vender) && Store.str(o, "customer").equalsIgnoreCase(customer)) {
                            all.add(Store.obj("orderId", Store.str(o, "orderId"), "otime", Store.str(o, "createTime"),
                                    "customer", Store.str(o, "customer"), "customerPin", Store.str(o, "customer"),
                                    "order_state", Store.str(o, "orderState"), "oprice", Store.str(o, "orderTotalPrice"),
                                    "ophone", Store.str(buyer, "phone")));
                        }
                    }
                }
                JsonArray out = new JsonArray();
                for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
                    out.add(all.get(i));
                }
                return Reply.whole(out);
            }
        });

        // A chat image (multipart field "upload"): kept in the file store, answered with its address.
        http.route("file-dd.shop.example", "/file/uploadImg.action", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) throws IOException {
                byte[] data = multipartFile(r, "upload");
                if (data == null || data.length == 0) {
                    return Reply.fail(0, "no file");
                }
                String key = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                File f = new File(new File(http.files.dir, "chat-images"), key);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), data);
                return Reply.whole(Store.obj("code", 1, "path", "http://" + http.jssHost() + "/chat-images/" + key));
            }
        });

        // The coupon page's address for a signed-in waiter: a one-time token.
        http.route("service.example", "/bargainingPage/get.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                synchronized (store) {
                    store.object("couponTokens").addProperty(token, me);
                    store.save();
                }
                JsonObject o = Store.obj("code", 1, "msg", "ok");
                o.addProperty("body", "http://" + COUPON_HOST + "/coupon.html?token=" + token);
                return Reply.whole(o);
            }
        });

        http.route(COUPON_HOST, "/coupon.html", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String token = r.param("token");
                String html = "<html><head><meta charset=\"utf-8\"><title>Coupon</title><script>"
                        + "function setBargainInfo(pid,cp,ca,wp,wa,t){var f=document.forms[0];f.pid.value=pid;"
                        + "f.customer.value=cp;f.app.value=ca;f.waiter.value=wp;}</script></head><body>"
                        + "<form action=\"/issue.do\" method=\"get\"><input type=\"hidden\" name=\"token\" value=\""
                        + (token == null ? "" : token.replaceAll("[^0-9a-f]", "")) + "\">"
                        + "<input type=\"hidden\" name=\"pid\"><input type=\"hidden\" name=\"customer\">"
                        + "<input type=\"hidden\" name=\"app\"><input type=\"hidden\" name=\"waiter\">"
                        + "Amount: <input name=\"amount\" value=\"5\"><button type=\"submit\">Send</button></form></body></html>";
                return Reply.raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });

        // Issues the coupon to the customer and sends the page on to the chat answer address.
        http.route(COUPON_HOST, "/issue.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String customer = r.param("customer");
                String waiter;
                synchronized (store) {
                    waiter = Store.str(store.object("couponTokens"), r.param("token"));
                }
                if (waiter == null || store.customer(customer) == null) {
                    return Reply.raw(400, "text/plain", "bad coupon request".getBytes(StandardCharsets.UTF_8));
                }
                String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                String amount = r.param("amount") == null ? "0" : r.param("amount").replaceAll("[^0-9.]", "");
                synchronized (store) {
                    store.object("couponTokens").remove(r.param("token"));
                    store.array("coupons").add(Store.obj("id", id, "waiter", waiter, "customer", customer.toLowerCase(),
                            "pid", r.param("pid"), "amount", amount, "datetime", Store.now()));
                    store.save();
                }
                String answer = "Coupon " + id + ": " + amount + " off" + (r.param("pid") == null || r.param("pid").isEmpty()
                        ? "" : " item " + r.param("pid"));
                String app = r.param("app") == null || r.param("app").isEmpty() ? "im.customer" : r.param("app");
                Reply reply = Reply.raw(302, "text/plain", new byte[0]);
                reply.location = "http://chatclient.example/OpenAPI/SendChatAnswerMsg?pin=" + enc(customer)
                        + "&sid=" + enc(app) + "&answer=" + enc(answer);
                return reply;
            }
        });
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bytes of the named file part of a multipart/form-data body, or null. */
    static byte[] multipartFile(Request r, String field) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0 || r.body == null) {
            return null;
        }
        byte[] delim = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        int start = indexOf(b, delim, 0);
        while (start >= 0) {
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, start + delim.length);
            if (headEnd < 0 || next < 0) {
                return null;
            }
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            if (head.contains("name=\"" + field + "\"")) {
                return Arrays.copyOfRange(b, headEnd + 4, next - 2);
            }
            start = next;
        }
        return null;
    }

    static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
