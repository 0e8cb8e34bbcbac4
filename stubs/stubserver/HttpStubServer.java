// Stand-in for the app's HTTP API servers and the cloud file store: one loopback server, reached through the JVM proxy settings, dispatching on host and path.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The client sends absolute-URI requests here (http.proxyHost/http.proxyPort). A request is
 * served by the endpoint routed for its host and path, and, when one is routed for it, its
 * {@code ptype} or {@code action} parameter. Requests to this server's own loopback address go to
 * the file store. Endpoints are added by {@link ApiModule}s: one small class per group.
 */
public class HttpStubServer {

    /** One endpoint. */
    public interface Endpoint {
        Reply handle(Request r) throws Exception;
    }

    /** A group of endpoints that registers itself. */
    public interface ApiModule {
        void register(HttpStubServer http);
    }

    final Store store;
    final FileStore files;
    private final Map<String, Endpoint> routes = new ConcurrentHashMap<>();
    private HttpServer server;
    /** The chat server's port, for the tracker. */
    volatile int tcpPort;
    /** The chat server, for endpoints whose outcome reaches a client as a packet. */
    volatile ChatServer chat;

    public HttpStubServer(Store store) {
        this.store = store;
        this.files = new FileStore(store.filesDir());
    }

    public Store store() {
        return store;
    }

    public int tcpPort() {
        return tcpPort;
    }

    /** Serves host + path. */
    public void route(String host, String path, Endpoint e) {
        routes.put(host + path, e);
    }

    /** Serves host + path when parameter (ptype or action) has value. */
    public void route(String host, String path, String parameter, String value, Endpoint e) {
        routes.put(host + path + "#" + parameter + "=" + value, e);
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        files.host = "127.0.0.1:" + port();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The file store's address (host:port) as the client's jssHost. */
    public String jssHost() {
        return files.host;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        Request r = null;
        try {
            r = new Request(ex);
            if (r.host.equals("127.0.0.1") || r.host.equals("localhost")) {
                reply = files.serve(r);
            } else {
                Endpoint e = routes.get(r.host + r.path + "#ptype=" + r.param("ptype"));
                if (e == null) {
                    e = routes.get(r.host + r.path + "#action=" + r.param("action"));
                }
                if (e == null) {
                    e = routes.get(r.host + r.path);
                }
                if (e == null) {
                    System.err.println("http: no endpoint for " + r.method + " " + r.host + r.path + " " + r.params);
                    reply = Reply.raw(404, "text/plain", ("no endpoint for " + r.host + r.path).getBytes(StandardCharsets.UTF_8));
                } else {
                    reply = e.handle(r);
                }
            }
        } catch (Exception e) {
            System.err.println("http: " + (r == null ? "" : r.host + r.path) + " failed: " + e);
            reply = Reply.raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.location != null) {
            ex.getResponseHeaders().set("Location", reply.location);
        }
        ex.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    /** The signed-in pin the request names (pin/_pin_/account/waiter/uid with aid/_token_), or null. */
    public String user(Request r) {
        String aid = r.param("aid") != null ? r.param("aid") : r.param("_token_");
        String owner = store.pinOfAid(aid);
        if (owner == null) {
            return null;
        }
        for (String k : new String[]{"pin", "_pin_", "account", "waiter", "uid"}) {
            String v = r.param(k);
            if (v != null && v.equalsIgnoreCase(owner)) {
                return owner;
            }
        }
        return null;
    }

    /** A request: method, host (no port), path, the query and form parameters, the body. */
    public static class Request {
        public final String method;
        public final String host;
        public final String hostAndPort;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public final byte[] body;
        final InputStream stream;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            String h = uri.getHost() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
            hostAndPort = h == null ? "" : h;
            int colon = hostAndPort.lastIndexOf(':');
            host = colon > 0 ? hostAndPort.substring(0, colon) : hostAndPort;
            path = uri.getRawPath() == null ? "/" : decode(uri.getRawPath(), false);
            parse(uri.getRawQuery(), false);
            headers = ex.getRequestHeaders();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("PUT".equals(method)) {
                body = null;
                stream = ex.getRequestBody();
            } else {
                stream = null;
                body = readAll(ex.getRequestBody());
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(new String(body, StandardCharsets.UTF_8), true);
                }
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        private void parse(String q, boolean form) {
            if (q == null || q.isEmpty()) {
                return;
            }
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(k, form), decode(v, form));
            }
        }

        /** Percent-decoding; '+' is a space only in form bodies (the client leaves '+' as is in queries). */
        static String decode(String s, boolean plusIsSpace) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < b.length; i++) {
                if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
                    out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
                    i += 2;
                } else if (b[i] == '+' && plusIsSpace) {
                    out.write(' ');
                } else {
                    out.write(b[i]);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A response. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] bytes;
        /** A redirect's target. */
        String location;

        Reply(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        /** {"code":1,"msg":"ok","body":body} */
        public static Reply ok(JsonElement body) {
            JsonObject o = Store.obj("code", 1, "msg", "ok");
            if (body != null) {
                o.add("body", body);
            }
            return whole(o);
        }

        /** {"code":code,"msg":msg} */
        public static Reply fail(int code, String msg) {
            return whole(Store.obj("code", code, "msg", msg));
        }

        /** The JSON as the whole response, no envelope. */
        public static Reply whole(JsonElement json) {
            return raw(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply raw(int status, String contentType, byte[] bytes) {
            return new Reply(status, contentType, bytes);
        }
    }
}
