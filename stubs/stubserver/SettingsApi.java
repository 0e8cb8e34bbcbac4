// Stand-in HTTP endpoints of the settings part: feedback, crash reports, usage analytics, log uploads, the update check and its package, the per-brand CDN config and web pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import stubserver.HttpStubServer.Reply;
import stubserver.HttpStubServer.Request;

public class SettingsApi implements HttpStubServer.ApiModule {

    /** Compares dotted version numbers ("2.10.1" > "2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parse(x[i]) : 0;
            int v = i < y.length ? parse(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void register(final HttpStubServer http) {
        final Store store = http.store();

        // Feedback of a signed-in pin, kept in "feedback" of the data.
        http.route("ddms.shop.example", "/mobile/log/api", "ptype", "submit_feed_back", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String me = http.user(r);
                if (me == null) {
                    return Reply.fail(0, ChatApi.NOT_SIGNED_IN);
                }
                String content = r.param("content");
                if (content == null || content.trim().isEmpty()) {
                    return Reply.fail(2, "empty feedback");
                }
                synchronized (store) {
                    store.array("feedback").add(Store.obj("pin", me, "title", r.param("title"), "content", content,
                            "contact", r.param("contact"), "client", r.param("client"), "time", Store.now()));
                    store.save();
                }
                return Reply.ok(null);
            }
        });

        // Crash reports, kept in "crashLogs" of the data.
        http.route("feedback.example", "/client/clientlog/bug.action", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                if (r.param("reason") == null) {
                    return Reply.fail(2, "no reason");
                }
                synchronized (store) {
                    store.array("crashLogs").add(Store.obj("pin", r.param("pin"), "os", r.param("os"),
                            "version", r.param("version"), "clienttype", r.param("clienttype"),
                            "reason", r.param("reason"), "time", Store.now()));
                    store.save();
                }
                return Reply.ok(null);
            }
        });

        // Usage analytics of the app's SDK: each post (a JSON array of records) kept in "analytics" of the data.
        http.route("stat.analytics.example", "/log/sdk", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                JsonArray records = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonArray();
                synchronized (store) {
                    store.array("analytics").add(records);
                    store.save();
                }
                return Reply.ok(null);
            }
        });

        // A day's log sent from the lab settings (multipart field "upload"): the file is kept in the
        // file store's folder, under "logUploads" of the data.
        http.route("logs.example", "/client/logFile/uploadLog", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) throws IOException {
                byte[] data = ChatJobsApi.multipartFile(r, "upload");
                if (data == null || data.length == 0) {
                    return Reply.fail(0, "no file");
                }
                String path = "logs/" + UUID.randomUUID().toString().replace("-", "") + ".zip";
                File f = new File(store.filesDir(), path);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), data);
                synchronized (store) {
                    store.array("logUploads").add(Store.obj("path", path, "size", data.length, "time", Store.now()));
                    store.save();
                }
                return Reply.ok(null);
            }
        });

        // The newest release of the client type ("releases" of the data): offered when newer than
        // versionNum, with 0 (forced) when the client is below the release's minVersion, else
        // 2 (isObsolete, as IepVersionControl reads it); 3 when the client is up to date.
        http.route("upgrade-dd.shop.example", "/client/checkVersion.action", new HttpStubServer.Endpoint() {
            @Override
            public Reply handle(Request r) {
                String mine = r.param("versionNum");
                JsonObject newest = null;
                synchronized (store) {
                    for (JsonElement e : store.array("releases")) {
                        JsonObject o = e.getAsJsonObject();
                        boolean type = r.param("clientType") == null || r.param("clientType").equals(Store.str(o, "clientType"));
                        if (type && (newest == null || compareVersions(Store.str(o, "versionNum"), Store.str(newest, "versionNum")) > 0)) {
                            newest = o;
                        }
                    }
                }
                if (newest == null || compareVersions(Store.str(newest, "versionNum"), mine) <= 0) {
                    return Reply.ok(Store.obj("versionNum", mine, "isObsolete", 3));
                }
                JsonObject out = newest.deepCopy();
                out.remove("clientType");
                out.remove("minVersion");
                out.addProperty("isObsolete", compareVersions(mine, Store.str(newest, "minVersion")) < 0 ? 0 : 2);
                return Reply.ok(out);
            }
        });

        // The package of each release at its outLink: a small file that names the release.
        synchronized (store) {
            for (JsonElement e : store.array("releases")) {
                final JsonObject release = e.getAsJsonObject();
                URI link = URI.create(Store.str(release, "outLink"));
                http.route(link.getHost(), link.getPath(), new HttpStubServer.Endpoint() {
                    @Override
                    public Reply handle(Request r) {
                        String text = Store.str(release, "clientType") + " " + Store.str(release, "versionNum") + "\n"
                                + Store.str(release, "updateInfo") + "\n";
                        return Reply.raw(200, "application/vnd.android.package-archive", text.getBytes(StandardCharsets.UTF_8));
                    }
                });
            }
        }

        // Static config files of the CDN: each entry of "cdn" in the data is the JSON file served
        // at /ucc/<its name> (the common config and one per phone brand); they are read as they are.
        synchronized (store) {
            for (final String name : store.object("cdn").keySet()) {
                http.route("ddcdn.shop.example", "/ucc/" + name, new HttpStubServer.Endpoint() {
                    @Override
                    public Reply handle(Request r) {
                        JsonElement file = store.object("cdn").get(name);
                        return file == null ? Reply.raw(404, "text/plain", new byte[0]) : Reply.whole(file.deepCopy());
                    }
                });
            }
            // Web pages the app opens ("pages" of the data: "host/path" to HTML).
            for (final String page : store.object("pages").keySet()) {
                int slash = page.indexOf('/');
                http.route(page.substring(0, slash), page.substring(slash), new HttpStubServer.Endpoint() {
                    @Override
                    public Reply handle(Request r) {
                        JsonElement html = store.object("pages").get(page);
                        return html == null ? Reply.raw(404, "text/plain", new byte[0])
                                : Reply.raw(200, "text/html; charset=utf-8", html.getAsString().getBytes(StandardCharsets.UTF_8));
                    }
                });
            }
        }
    }
}
