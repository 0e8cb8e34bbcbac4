/*
 * Robolectric test that runs JDMaInterface against a loopback server set as the JVM's HTTP proxy;
 * the server records each request body and refuses the first request with 500. The test expects
 * the refused click to be kept and posted again with the next page view, both in one JSON array
 * sharing a sequence number, and records accepted with 200 not to be posted again.
 */
package com.weltetia.jdma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.weltetia.jdma.minterface.ClickInterfaceParam;
import com.weltetia.jdma.minterface.MaInitCommonInfo;
import com.weltetia.jdma.minterface.PvInterfaceParam;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = jd.dd.waiter.TestApp.class)
public class JDMaInterfaceTest {
    private ServerSocket server;

    @After
    public void tearDown() throws Exception {
        // The proxy properties are cleared so later tests do not send to this closed server;
        // closing the socket makes accept throw, which ends the server thread.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.close();
        }
    }

    /** Reads requests in a loop; the first is answered 500, the rest 200. */
    private BlockingQueue<String> startServer() throws Exception {
        // Port 0 takes any free port on loopback, with a backlog of 5.
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<String>();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts the requests answered so far; only request 0 gets the 500.
                int n = 0;
                try {
                    while (true) {
                        Socket s = server.accept();
                        InputStream in = s.getInputStream();
                        ByteArrayOutputStream head = new ByteArrayOutputStream();
                        // Reads the head byte by byte until the blank line that ends the headers.
                        while (!head.toString("UTF-8").endsWith("\r\n\r\n")) {
                            head.write(in.read());
                        }
                        int len = 0;
                        for (String line : head.toString("UTF-8").split("\r\n")) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                // 15 is the length of content-length:, so the rest of the line is
                                // the number; without that header the body is taken as empty.
                                len = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        byte[] body = new byte[len];
                        // read may return fewer bytes than asked, so it is repeated until the
                        // whole body is in.
                        for (int off = 0; off < len; ) {
                            off += in.read(body, off, len - off);
                        }
                        // The body is queued before the reply is written, so the test sees it
                        // whether the answer is 500 or 200.
                        bodies.add(new String(body, "UTF-8"));
                        OutputStream out = s.getOutputStream();
                        out.write((n++ == 0 ? "HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n"
                                : "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok").getBytes("UTF-8"));
                        out.flush();
                        s.close();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        // A daemon thread does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        return bodies;
    }

    @Test
    public void clickAndPageEventsArePostedAndKeptUntilTaken() throws Exception {
        BlockingQueue<String> bodies = startServer();
        Context context = RuntimeEnvironment.getApplication();
        MaInitCommonInfo info = new MaInitCommonInfo();
        info.site_id = "site";
        info.appv = "1.0";
        JDMaInterface.init(context, info);

        ClickInterfaceParam click = new ClickInterfaceParam();
        click.event_id = "evt|16";
        click.page_name = "chatting";
        JDMaInterface.sendClickData(context, info, click);

        // The server refuses the first post, so the click goes again with the page view.
        JSONArray first = new JSONArray(bodies.poll(20, TimeUnit.SECONDS));
        assertEquals(1, first.length());

        PvInterfaceParam pv = new PvInterfaceParam();
        pv.page_name = "session";
        pv.loadTime = "350";
        // Sent while the click is still pending after the 500.
        JDMaInterface.sendPvDataNotIncSeq(context, info, pv);

        String body = bodies.poll(20, TimeUnit.SECONDS);
        assertNotNull(body);
        JSONArray second = new JSONArray(body);
        assertEquals(2, second.length());
        // The kept click comes before the new page view.
        JSONObject sentClick = second.getJSONObject(0);
        JSONObject sentPv = second.getJSONObject(1);
        assertEquals("evt|16", sentClick.getString("event_id"));
        assertEquals("chatting", sentClick.getString("page_name"));
        assertEquals("site", sentClick.getString("site_id"));
        assertEquals("session", sentPv.getString("page_name"));
        // loadTime is expected under the key load_time.
        assertEquals("350", sentPv.getString("load_time"));
        // A page view shares the sequence number of the click before it.
        assertEquals(sentClick.getInt("seq"), sentPv.getInt("seq"));

        // Once taken, the records are not sent again.
        ClickInterfaceParam next = new ClickInterfaceParam();
        next.event_id = "evt|17";
        JDMaInterface.sendClickData(context, info, next);
        // This post follows the 200, so it holds only the new click.
        JSONArray third = new JSONArray(bodies.poll(20, TimeUnit.SECONDS));
        assertEquals(1, third.length());
        assertEquals("evt|17", third.getJSONObject(0).getString("event_id"));
        assertTrue(third.getJSONObject(0).getInt("seq") > sentClick.getInt("seq"));
    }
}
