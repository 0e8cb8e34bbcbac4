// Stand-in for the app's HTTP API servers and the cloud file store: one loopback server, reached through the JVM proxy settings, dispatching on host and path; HTTPS comes through a CONNECT proxy to the same endpoints.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The client sends absolute-URI requests here (http.proxyHost/http.proxyPort). A request is
 * served by the endpoint routed for its host and path, and, when one is routed for it, its
 * {@code ptype} or {@code action} parameter. Requests to this server's own loopback address go to
 * the file store. Endpoints are added by {@link ApiModule}s: one small class per group.
 * HTTPS requests (https.proxyHost/https.proxyPort) come as a CONNECT to the proxy port, which answers
 * 200, does the server side of TLS with the certificate the build makes (target/stubtls.p12, for the
 * https hosts the code names; the client's trust store too) and passes the requests inside on here.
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
    /** The HTTP port: it takes each request as the client sends it and hands it on to {@link #server}. */
    private ServerSocket front;
    private ServerSocket proxy;
    private KeyManager[] keys;
    private final ExecutorService pool = Executors.newCachedThreadPool();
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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.setExecutor(pool);
        server.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        accept(front);
        files.host = "127.0.0.1:" + port();
        return port();
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * Hands one request on to the JDK server, which refuses (400) a request line whose target is not
     * a strict URI, while clients send queries with raw braces, quotes or backslashes (a JSON
     * parameter) and servers of this kind take them. Such characters of the target are
     * percent-encoded here, as the parameters decode them anyway; the request asks for the
     * connection to close after it, so each connection carries one request.
     */
    private void pass(Socket client) {
        try {
            String[] lines = head(client.getInputStream()).split("\r\n");
            int from = lines[0].indexOf(' ') + 1;
            int to = Math.max(from, lines[0].lastIndexOf(' '));
            StringBuilder out = new StringBuilder(lines[0].substring(0, from));
            for (int i = from; i < to; i++) {
                char c = lines[0].charAt(i);
                boolean escape = c == '%' && i + 2 < to && Character.digit(lines[0].charAt(i + 1), 16) >= 0
                        && Character.digit(lines[0].charAt(i + 2), 16) >= 0;
                out.append(c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0 && (c != '%' || escape)
                        ? String.valueOf(c) : String.format("%%%02X", (int) c));
            }
            out.append(lines[0].substring(to)).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].regionMatches(true, 0, "Connection:", 0, 11)) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            final Socket up = new Socket("127.0.0.1", server.getAddress().getPort());
            up.getOutputStream().write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(client, up);
                }
            });
            pipe(up, client);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads a request's head, up to and with its empty line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int seen = 0; seen < 4; ) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            head.write(b);
            seen = b == "\r\n\r\n".charAt(seen) ? seen + 1 : b == '\r' ? 1 : 0;
        }
        return new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Starts the HTTPS proxy on any free port with the key store's key. */
    public void startTls(File keyStore, String password) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            keys = kmf.getKeyManagers();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        accept(proxy);
    }

    /** Hands each connection the socket takes, on the pool, to the front ({@link #pass}) or the TLS proxy ({@link #tunnel}). */
    private void accept(final ServerSocket socket) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = socket.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (socket == front) {
                                    pass(client);
                                } else {
                                    tunnel(client);
                                }
                            }
                        });
                    }
                } catch (IOException stopped) {
                }
            }
        });
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /**
     * Reads the CONNECT request's head, answers 200, does the server side of TLS and passes the
     * requests inside on to the HTTP server. TLS comes from the JVM's provider at the time: under
     * Robolectric the Conscrypt it installs first, beside which the JDK's own TLS does not start.
     */
    private void tunnel(Socket client) {
        try {
            head(client.getInputStream());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys, null, null);
            final SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(client, null, client.getPort(), true);
            tls.setUseClientMode(false);
            final Socket up = new Socket("127.0.0.1", port());
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(up, tls);
                }
            });
            pipe(tls, up);
        } catch (IOException | GeneralSecurityException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException ended) {
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        for (ServerSocket s : new ServerSocket[]{front, proxy}) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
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
