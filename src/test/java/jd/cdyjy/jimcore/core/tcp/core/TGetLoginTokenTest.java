/*
 * Starts stub servers and routes the core's login-token request through them. The JVM
 * http.proxyHost and http.proxyPort properties point at the stub, and HttpType is forced to HTTP.
 * request runs one TGetLoginToken, hands the reply body from the callback thread to the test
 * through a blocking queue, and parses it as a LoginTokenResult. tearDown restores HttpType,
 * clears the proxy properties and stops the servers, because all three are global to the JVM.
 */
package jd.cdyjy.jimcore.core.tcp.core;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.core.http.HttpType;
import jd.cdyjy.jimcore.core.utils.JsonUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import stubserver.Store;
import stubserver.StubServers;

/** The core's login-token request goes through HttpTaskRunner and the JVM proxy to the stand-in, which keeps the token it hands out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class TGetLoginTokenTest {
    private StubServers mServers;
    private String mHttpType;

    @Before
    public void setUp() throws Exception {
        mServers = StubServers.start(0, 0, Store.defaultDataFile(), null);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServers.httpPort()));
        // HTTP_TYPE is a shared static, so its old value is kept for tearDown to put back.
        mHttpType = HttpType.HTTP_TYPE;
        HttpType.HTTP_TYPE = HttpType.HTTP;
    }

    @After
    public void tearDown() {
        HttpType.HTTP_TYPE = mHttpType;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServers.stop();
    }

    private TGetLoginToken.LoginTokenResult request(String pin) throws Exception {
        final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        TGetLoginToken t = new TGetLoginToken();
        t.pin = pin;
        t.setOnEventInThreadListener(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call queues the text "failure", which will not parse as a result.
                replies.add("failure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread, and the queue passes it to the waiting
                // test thread.
                replies.add(response.body().string());
            }
        });
        t.execute();
        // Waits up to ten seconds; if no reply came, poll gives null to the parser.
        return JsonUtils.getInstance().fromJson(replies.poll(10, TimeUnit.SECONDS), TGetLoginToken.LoginTokenResult.class);
    }

    @Test
    public void aKnownPinGetsATokenTheServerKeeps() throws Exception {
        TGetLoginToken.LoginTokenResult ok = request("waiter1");
        assertEquals(1, ok.returnCode);
        // The returned token is a key in the store's loginTokens object, and it maps back to the
        // pin it was issued for.
        assertEquals("waiter1", mServers.store().object("loginTokens").getAsJsonObject(ok.loginToken).get("pin").getAsString());

        TGetLoginToken.LoginTokenResult unknown = request("nobody");
        // An unknown pin gets a normal reply with returnCode 0 and an error text, not a failed
        // call.
        assertEquals(0, unknown.returnCode);
        assertEquals("no such user: nobody", unknown.errorDescription);
    }
}
