// Stand-in servers' start: the chat server, the HTTP API server and the file store on 127.0.0.1, in-process (tests) or from the command line.
package stubserver;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Settings (system property / environment variable / command-line option):
 * stubserver.tcpPort / STUBSERVER_TCP_PORT / --tcp-port (0 = any free port),
 * stubserver.httpPort / STUBSERVER_HTTP_PORT / --http-port,
 * stubserver.data / STUBSERVER_DATA / --data (default stubs/stubserver/data.json),
 * stubserver.state / STUBSERVER_STATE / --state (a folder that keeps changes and files; none = memory and a temp folder),
 * stubserver.tls / STUBSERVER_TLS: the HTTPS key store the build makes (default target/stubtls.p12, password TLS_PASSWORD),
 * timline.key / TIMLINE_KEY: the sign-in token key shared with the client.
 */
public class StubServers {

    /** The HTTP endpoint groups; a new group is one class and one line here. */
    static HttpStubServer.ApiModule[] modules() {
        return new HttpStubServer.ApiModule[]{
                new SignInApi(),
                new AccountApi(),
                new ChatApi(),
                new SettingsApi(),
                new ChatJobsApi(),
                new WorkApi(),
                new OrderApi(),
                new ShopApi(),
        };
    }

    /** The HTTPS key store's password. */
    public static final String TLS_PASSWORD = "stubtls";

    private final Store store;
    private final HttpStubServer http;
    private final ChatServer chat;

    private StubServers(Store store, HttpStubServer http, ChatServer chat) {
        this.store = store;
        this.http = http;
        this.chat = chat;
    }

    /** Starts all stand-ins with the settings' ports, data file and state folder. */
    public static StubServers start() throws IOException {
        String state = Settings.get("stubserver.state", "STUBSERVER_STATE", null);
        return start(Settings.getInt("stubserver.tcpPort", "STUBSERVER_TCP_PORT", 0),
                Settings.getInt("stubserver.httpPort", "STUBSERVER_HTTP_PORT", 0),
                Store.defaultDataFile(), state == null ? null : new File(state));
    }

    /** Starts all stand-ins; port 0 takes any free port, stateDir null keeps changes in memory. */
    public static StubServers start(int tcpPort, int httpPort, File dataFile, File stateDir) throws IOException {
        Store store = new Store(dataFile, stateDir);
        HttpStubServer http = new HttpStubServer(store);
        for (HttpStubServer.ApiModule m : modules()) {
            m.register(http);
        }
        http.start(httpPort);
        http.startTls(tlsStore(), TLS_PASSWORD);
        JsonObject jss = Store.obj("jssHost", http.jssHost(), "jssAccessKey", http.files.accessKey,
                "jssSecretKey", http.files.secretKey);
        ChatServer chat = new ChatServer(store, jss);
        http.tcpPort = chat.start(tcpPort);
        http.chat = chat;
        return new StubServers(store, http, chat);
    }

    /** The HTTPS key store, which is also the client's trust store. */
    public static File tlsStore() {
        return new File(Settings.get("stubserver.tls", "STUBSERVER_TLS", "target/stubtls.p12"));
    }

    public int tcpPort() {
        return chat.port();
    }

    public int httpPort() {
        return http.port();
    }

    public int httpsProxyPort() {
        return http.proxyPort();
    }

    /** host:port of the file store (the jssHost the chat server hands out). */
    public String jssHost() {
        return http.jssHost();
    }

    public Store store() {
        return store;
    }

    public ChatServer chat() {
        return chat;
    }

    public HttpStubServer http() {
        return http;
    }

    public void stop() {
        chat.stop();
        http.stop();
    }

    /**
     * Starts the stand-ins and prints the settings the app needs. Then reads commands from standard
     * input to act as a second client: "login PIN PASSWORD [APP]", "send PIN TEXT", "quit".
     */
    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i += 2) {
            String name = args[i].equals("--tcp-port") ? "stubserver.tcpPort" : args[i].equals("--http-port") ? "stubserver.httpPort"
                    : args[i].equals("--data") ? "stubserver.data" : args[i].equals("--state") ? "stubserver.state" : null;
            if (name == null) {
                System.err.println("usage: StubServers [--tcp-port N] [--http-port N] [--data FILE] [--state DIR]");
                System.exit(2);
            }
            System.setProperty(name, args[i + 1]);
        }
        if (TokenCipher.key() == null) {
            byte[] b = new byte[8];
            new SecureRandom().nextBytes(b);
            StringBuilder k = new StringBuilder();
            for (byte x : b) {
                k.append(String.format("%02x", x));
            }
            System.setProperty(TokenCipher.KEY_PROPERTY, k.toString());
        }
        StubServers s = start();
        System.out.println("chat server (TCP): 127.0.0.1:" + s.tcpPort());
        System.out.println("HTTP API server:   127.0.0.1:" + s.httpPort() + "  (client: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.httpPort() + ")");
        System.out.println("HTTPS proxy:       127.0.0.1:" + s.httpsProxyPort() + "  (client: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.httpsProxyPort()
                + " -Djavax.net.ssl.trustStore=" + tlsStore() + " -Djavax.net.ssl.trustStorePassword=" + TLS_PASSWORD + ")");
        System.out.println("file store:        http://" + s.jssHost() + "/<bucket>/<key>");
        System.out.println("timline.key=" + TokenCipher.key() + "  (give the app the same -Dtimline.key)");
        console(s);
    }

    private static void console(StubServers s) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        ChatClient client = null;
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("quit")) {
                break;
            } else if (w[0].equals("login") && w.length >= 3) {
                final ChatClient c = new ChatClient(s.tcpPort());
                String[] pw = w[2].split("\\s+");
                JsonObject r = c.auth(w[1], pw[0], pw.length > 1 ? pw[1] : "im.customer", "chat");
                System.out.println(r);
                client = c;
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JsonObject m;
                        while (true) {
                            m = c.next("chat_message", 3600000L);
                            if (m != null) {
                                System.out.println(m.getAsJsonObject("from").get("pin").getAsString() + ": "
                                        + Store.str(m.getAsJsonObject("body"), "content"));
                                try {
                                    c.receiptFor(m, true);
                                } catch (IOException e) {
                                    return;
                                }
                            }
                        }
                    }
                });
                t.setDaemon(true);
                t.start();
            } else if (w[0].equals("send") && w.length == 3 && client != null) {
                client.sendText(w[1], null, w[2]);
            } else if (!w[0].isEmpty()) {
                System.out.println("commands: login PIN PASSWORD [APP] | send PIN TEXT | quit");
            }
        }
        s.stop();
    }
}
