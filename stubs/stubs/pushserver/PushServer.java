// Stand-in for the push server that JDPushService talks to: frames [length][command][JSON], device tokens, login, heartbeat, token registration, binding to a user, messages and receipts.
package stubs.pushserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Listens on 127.0.0.1 at the port of the setting "pushserver.port" (0 or unset: any free port).
 * It serves the app ids it is created with. A client asks for a device token (2000 -> 2001), logs
 * in with it (2002 -> 2003) and keeps that connection for heartbeats (0 -> 1) and messages (2018,
 * answered by the receipt 2019). Single requests on their own connection register a token of any
 * channel (2020 -> 2021), bind or unbind it to a user (2012 -> 2013, 2014 -> 2015) and report an
 * opened message (2016 -> 2017). STATUS 0 is success. A test can have unbinds answered late
 * (setUnbindDelay).
 */
public class PushServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Set<String> appIds = new HashSet<String>();
    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicInteger seq = new AtomicInteger(1);

    /** device tokens this server made */
    private final Set<String> issuedTokens = new HashSet<String>();
    /** device token -> its logged-in connection */
    private final Map<String, Connection> online = new HashMap<String, Connection>();
    /** registered tokens (any channel) -> app id */
    private final Map<String, String> registered = new HashMap<String, String>();
    /** user -> bound tokens */
    private final Map<String, Set<String>> bindings = new HashMap<String, Set<String>>();
    /** user -> bind requests (2012) it took */
    private final Map<String, Integer> binds = new HashMap<String, Integer>();
    /** message seq -> device token it went to */
    private final Map<String, String> delivered = new HashMap<String, String>();
    private final Set<String> receipts = new HashSet<String>();
    /** how long the answer to an unbind (2014) waits, in ms */
    private volatile long unbindDelay;

    public PushServer(String... appIds) throws IOException {
        for (String id : appIds) {
            this.appIds.add(id);
        }
        int port = Integer.parseInt(System.getProperty("pushserver.port", "0"));
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Connection c : online.values()) {
                c.close();
            }
            online.clear();
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        new Connection(socket).serve();
                    }
                });
            } catch (IOException e) {
                return;
            } catch (java.util.concurrent.RejectedExecutionException e) {
                // the server closed after this connection came in
                return;
            }
        }
    }

    // ---- what the tests and a start script ask of the server ----

    /** Waits until a device of the app is logged in and returns its token, or null. */
    public synchronized String awaitOnline(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (online.isEmpty() && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return online.isEmpty() ? null : online.keySet().iterator().next();
    }

    /** Waits until the receipt of the message came back. */
    public synchronized boolean awaitReceipt(String msgSeq, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!receipts.contains(msgSeq) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return receipts.contains(msgSeq);
    }

    public synchronized boolean isBound(String user, String token) {
        Set<String> tokens = bindings.get(user);
        return tokens != null && tokens.contains(token);
    }

    /** The tokens bound to the user now. */
    public synchronized Set<String> boundTokens(String user) {
        Set<String> tokens = bindings.get(user);
        return tokens == null ? new HashSet<String>() : new HashSet<String>(tokens);
    }

    /** How many bind requests for the user the server took. */
    public synchronized int getBinds(String user) {
        Integer n = binds.get(user);
        return n == null ? 0 : n;
    }

    /** Answers unbinds (2014) the given time late (0: at once). */
    public void setUnbindDelay(long millis) {
        unbindDelay = millis;
    }

    /**
     * Sends a message to a logged-in device; returns its MSGSEQ, or null when the device is not
     * online.
     */
    public String pushToDevice(String devToken, String title, String alert, String extras) throws IOException {
        Connection c;
        synchronized (this) {
            c = online.get(devToken);
        }
        if (c == null) {
            return null;
        }
        String msgSeq = String.valueOf(System.currentTimeMillis()) + seq.getAndIncrement();
        try {
            JSONObject msg = new JSONObject();
            msg.put("TITLE", title);
            msg.put("ALERT", alert);
            if (extras != null) {
                msg.put("EXTRAS", extras);
            }
            JSONObject body = new JSONObject();
            body.put("APPID", Integer.valueOf(c.appId));
            body.put("SETID", seq.getAndIncrement());
            body.put("DEVTOKEN", devToken);
            body.put("MSGSEQ", msgSeq);
            body.put("ECHO", UUID.randomUUID().toString());
            body.put("MSGTYPE", 1);
            body.put("SERIAL_NO", seq.getAndIncrement());
            body.put("MSG", msg.toString());
            synchronized (this) {
                delivered.put(msgSeq, devToken);
            }
            c.write((short) 2018, body.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return msgSeq;
    }

    // ---- the protocol ----

    private synchronized String handle(Connection c, short command, JSONObject body) {
        switch (command) {
            case 0:
                return "";
            case 2000: {
                String token = UUID.randomUUID().toString().replace("-", "");
                issuedTokens.add(token);
                return status(0).put2("DEVTOKEN", token);
            }
            case 2002: {
                String appId = body.optString("APPID");
                String token = body.optString("DEVTOKEN");
                if (!appIds.contains(appId) || !issuedTokens.contains(token) || body.optString("UUID").isEmpty()) {
                    return status(1).toString();
                }
                c.appId = appId;
                c.token = token;
                online.put(token, c);
                notifyAll();
                return status(0).toString();
            }
            case 2020: {
                String appId = body.optString("APPID");
                String token = body.optString("DEVTOKEN");
                boolean own = body.optInt("DEV_SRC") == 0;
                if (!appIds.contains(appId) || token.isEmpty() || (own && !issuedTokens.contains(token))) {
                    return status(1).toString();
                }
                registered.put(token, appId);
                return status(0).toString();
            }
            case 2012: {
                String token = body.optString("DEVTOKEN");
                String user = body.optString("CLIENTID");
                if (!body.optString("APPID").equals(registered.get(token)) || user.isEmpty()) {
                    return status(1).toString();
                }
                Set<String> tokens = bindings.get(user);
                if (tokens == null) {
                    tokens = new HashSet<String>();
                    bindings.put(user, tokens);
                }
                tokens.add(token);
                binds.put(user, getBinds(user) + 1);
                return status(0).toString();
            }
            case 2014: {
                Set<String> tokens = bindings.get(body.optString("CLIENTID"));
                boolean removed = tokens != null && tokens.remove(body.optString("DEVTOKEN"));
                return status(removed ? 0 : 1).toString();
            }
            case 2016: {
                String msgSeq = body.optString("MSGSEQ");
                if (!body.optString("DEVTOKEN").equals(delivered.get(msgSeq))) {
                    return status(1).toString();
                }
                return status(0).toString();
            }
            case 2019: {
                String msgSeq = body.optString("MSGSEQ");
                if (c.token != null && c.token.equals(delivered.get(msgSeq))) {
                    receipts.add(msgSeq);
                    notifyAll();
                }
                return null;
            }
            default:
                return null;
        }
    }

    private static short replyCommand(short command) {
        return command == 0 ? 1 : (short) (command + 1);
    }

    private static Json status(int status) {
        Json json = new Json();
        json.put2("STATUS", status);
        return json;
    }

    /** A JSONObject whose put returns itself without a checked exception. */
    private static class Json extends JSONObject {
        String put2(String key, Object value) {
            try {
                put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return toString();
        }
    }

    private class Connection {
        private final Socket socket;
        String appId;
        String token;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readUnsignedShort();
                    short command = in.readShort();
                    byte[] data = new byte[Math.max(0, length - 4)];
                    in.readFully(data);
                    String text = new String(data, UTF8);
                    JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                    String reply = handle(this, command, body);
                    if (reply != null) {
                        if (command == 2014) {
                            Thread.sleep(unbindDelay);
                        }
                        write(replyCommand(command), reply);
                    }
                }
            } catch (EOFException e) {
                // the client closed the connection
            } catch (IOException e) {
                // connection dropped
            } catch (JSONException e) {
                // not a JSON body: drop the connection
            } catch (InterruptedException e) {
                // the server closed while an answer waited
            } finally {
                synchronized (PushServer.this) {
                    if (token != null && online.get(token) == this) {
                        online.remove(token);
                    }
                }
                close();
            }
        }

        synchronized void write(short command, String body) throws IOException {
            byte[] data = body.getBytes(UTF8);
            byte[] frame = new byte[data.length + 4];
            int length = data.length + 4;
            frame[0] = (byte) (length >> 8);
            frame[1] = (byte) length;
            frame[2] = (byte) (command >> 8);
            frame[3] = (byte) command;
            System.arraycopy(data, 0, frame, 4, data.length);
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
