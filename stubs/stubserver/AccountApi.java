// Stand-in HTTP endpoints of accounts: whether a phone or user name is registered, sign-up with a verified phone, password reset with a verified phone.
package stubserver;

import com.google.gson.JsonObject;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

/**
 * The phone token (svt) that verify_sms_code gives is used up here. A registered account is a new
 * staff member whose pin and password the chat server checks at sign-in; a reset password
 * replaces the one it checks.
 */
public class AccountApi implements HttpStubServer.ApiModule {

    static final int NOT_REGISTERED = 1;
    static final int REGISTERED = 114;
    static final int PASSWORD_RESET = 203;

    /** The phone a verified-phone token stands for (used up), or null. */
    static String usePhoneToken(Store store, String token, String mobile) {
        synchronized (store) {
            JsonObject tokens = store.object("svt");
            if (token == null || !tokens.has(token) || !tokens.get(token).getAsString().equals(mobile)) {
                return null;
            }
            tokens.remove(token);
            return mobile;
        }
    }

    /** {"code":code,"msg":msg}: these answers tell by code alone. */
    static Reply answer(int code, String msg) {
        return Reply.whole(Store.obj("code", code, "msg", msg));
    }

    @Override
    public void register(HttpStubServer http) {
        final Store store = http.store();

        http.route("open-dd.shop.example", "/api", "ptype", "check_register", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String mobile = r.param("mobile");
                String pin = r.param("pin");
                if (mobile == null && pin == null) {
                    return Reply.fail(0, "mobile or pin required");
                }
                if (mobile != null && store.find("staff", "phone", mobile) != null) {
                    return answer(REGISTERED, "手机号已注册");
                }
                if (pin != null && store.account(pin) != null) {
                    return answer(REGISTERED, "用户名已存在");
                }
                return answer(NOT_REGISTERED, "ok");
            }
        });

        http.route("open-dd.shop.example", "/api", "ptype", "register", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String mobile = r.param("mobile");
                String pin = r.param("pin");
                String pwd = r.param("pwd");
                if (pin == null || pin.isEmpty() || pwd == null || pwd.isEmpty()) {
                    return Reply.fail(0, "user name and password required");
                }
                synchronized (store) {
                    if (store.account(pin) != null || store.find("staff", "phone", mobile) != null) {
                        return answer(REGISTERED, "用户名或手机号已注册");
                    }
                    if (usePhoneToken(store, r.param("token"), mobile) == null) {
                        return Reply.fail(0, "phone not verified");
                    }
                    store.array("staff").add(Store.obj("pin", pin, "password", pwd, "nickname", pin, "phone", mobile,
                            "waiterLevel", "1", "waiterType", "0"));
                    store.save();
                }
                return answer(1, "注册成功");
            }
        });

        http.route("open-dd.shop.example", "/api", "ptype", "find_pwd", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String mobile = r.param("mobile");
                String pwd = r.param("pwd");
                if (pwd == null || pwd.isEmpty()) {
                    return Reply.fail(0, "password required");
                }
                synchronized (store) {
                    JsonObject staff = store.find("staff", "phone", mobile);
                    if (staff == null) {
                        return answer(NOT_REGISTERED, "手机号码未注册");
                    }
                    if (usePhoneToken(store, r.param("token"), mobile) == null) {
                        return Reply.fail(0, "phone not verified");
                    }
                    staff.addProperty("password", pwd);
                    store.save();
                }
                return answer(PASSWORD_RESET, "密码修改成功");
            }
        });
    }
}
