// Stand-in HTTP endpoints of sign-in: tracker, login token, SMS codes and phone binding, device security codes.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

/**
 * Codes are "sent" by printing them (and kept in the store under "sms", which tests read through
 * {@link #lastCode}). A verified SMS code yields the phone-binding token (svt) that the chat server
 * takes at sign-in; a verified device code makes the device trusted for that staff member.
 */
public class SignInApi implements HttpStubServer.ApiModule {

    static final int DEVICE_OK = 221000;
    static final int DEVICE_FAIL = 221001;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The last code sent to mobile, or null. */
    public static String lastCode(Store store, String mobile) {
        synchronized (store) {
            String code = null;
            for (java.util.Map.Entry<String, JsonElement> e : store.object("sms").entrySet()) {
                JsonObject o = e.getValue().getAsJsonObject();
                if (mobile.equals(Store.str(o, "mobile"))) {
                    code = Store.str(o, "code");
                }
            }
            return code;
        }
    }

    static String sendCode(Store store, String mobile, String pin, String device) {
        String sn = UUID.randomUUID().toString().replace("-", "");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (store) {
            store.object("sms").add(sn, Store.obj("mobile", mobile, "code", code, "pin", pin, "device", device,
                    "expires", System.currentTimeMillis() + 60000L));
            store.save();
        }
        System.out.println("stubserver: SMS to " + mobile + ": code " + code);
        return sn;
    }

    /** The sms record of sn when code matches and is in time (it is used up), else null. */
    static JsonObject checkCode(Store store, String sn, String mobile, String code) {
        synchronized (store) {
            JsonElement e = sn == null ? null : store.object("sms").get(sn);
            if (e == null) {
                return null;
            }
            JsonObject o = e.getAsJsonObject();
            if (o.get("expires").getAsLong() < System.currentTimeMillis() || code == null
                    || !code.equals(Store.str(o, "code")) || (mobile != null && !mobile.equals(Store.str(o, "mobile")))) {
                return null;
            }
            store.object("sms").remove(sn);
            store.save();
            return o;
        }
    }

    /** A new login token for the request's pin, kept in the store. */
    static String loginToken(Store store, Request r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (store) {
            store.object("loginTokens").add(token, Store.obj("pin", r.param("pin").toLowerCase(), "device", r.param("deviceNumber")));
            store.save();
        }
        return token;
    }

    @Override
    public void register(final HttpStubServer http) {
        final Store store = http.store();

        // The tracker ({"code":1,"tcp":[{host,address,port,ssl}]}, whole): the TCP pool is this stand-in's chat server.
        http.route("chat-host.example", "/locate", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                JsonArray pool = new JsonArray();
                pool.add(Store.obj("host", "127.0.0.1", "address", "127.0.0.1", "port", http.tcpPort(), "ssl", 0));
                return Reply.whole(Store.obj("code", 1, "tcp", pool));
            }
        });

        http.route("app-dd.shop.example", "/loginToken/get.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String pin = r.param("pin");
                if (store.account(pin) == null) {
                    return Reply.fail(0, "no such user: " + pin);
                }
                return Reply.ok(Store.obj("returnCode", 1, "loginToken", loginToken(store, r), "pin", pin.toLowerCase()));
            }
        });

        // The core's own token request (TGetLoginToken) reads the whole reply: {returnCode, loginToken, errorDescription}.
        http.route("app-lite.example", "/loginToken/get.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                if (store.account(r.param("pin")) == null) {
                    return Reply.whole(Store.obj("returnCode", 0, "errorDescription", "no such user: " + r.param("pin")));
                }
                return Reply.whole(Store.obj("returnCode", 1, "loginToken", loginToken(store, r)));
            }
        });

        http.route("open-dd.shop.example", "/api", "ptype", "send_sms_verify_code", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String mobile = r.param("mobile");
                if (mobile == null || !mobile.matches("\\d{11}")) {
                    return Reply.fail(0, "invalid mobile number");
                }
                String sn = sendCode(store, mobile, null, null);
                return Reply.ok(Store.obj("sn", sn, "expireSecs", 60));
            }
        });

        http.route("open-dd.shop.example", "/api", "ptype", "verify_sms_code", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                JsonObject sms = checkCode(store, r.param("sn"), r.param("mobile"), r.param("code"));
                if (sms == null) {
                    return Reply.fail(0, "wrong or expired code");
                }
                String svt = UUID.randomUUID().toString().replace("-", "");
                synchronized (store) {
                    store.object("svt").addProperty(svt, Store.str(sms, "mobile"));
                    store.save();
                }
                return Reply.ok(Store.obj("token", svt));
            }
        });

        http.route("app.service.example", "/appDeviceCheck/sendSmsVerificationCode.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                JsonObject staff = store.staff(r.param("pin"));
                if (staff == null || !Store.str(staff, "phone").equals(r.param("phoneNumber"))) {
                    return Reply.whole(Store.obj("returnCode", DEVICE_FAIL, "returnDescription", "phone number does not match the account"));
                }
                String sn = sendCode(store, r.param("phoneNumber"), Store.str(staff, "pin"), r.param("deviceNumber"));
                return Reply.whole(Store.obj("returnCode", DEVICE_OK, "returnDescription", "code sent", "sn", sn, "effectiveTime", 60));
            }
        });

        http.route("app.vendor.example", "/appDeviceCheck/checkSmsVerificationCode.do", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                JsonObject sms = checkCode(store, r.param("sn"), r.param("phoneNumber"), r.param("phoneVerificationCode"));
                String pin = Store.str(sms, "pin");
                if (sms == null || pin == null || !pin.equalsIgnoreCase(r.param("pin"))) {
                    return Reply.whole(Store.obj("returnCode", DEVICE_FAIL, "returnDescription", "wrong or expired code"));
                }
                String device = r.param("deviceNumber") != null ? r.param("deviceNumber") : Store.str(sms, "device");
                synchronized (store) {
                    JsonObject trusted = store.object("trustedDevices");
                    if (!trusted.has(pin)) {
                        trusted.add(pin, new JsonArray());
                    }
                    trusted.getAsJsonArray(pin).add(device);
                    store.save();
                }
                // no "data" key: the client reads this reply whole only when it has no body/data key
                return Reply.whole(Store.obj("returnCode", DEVICE_OK, "returnDescription", "device trusted"));
            }
        });
    }
}
