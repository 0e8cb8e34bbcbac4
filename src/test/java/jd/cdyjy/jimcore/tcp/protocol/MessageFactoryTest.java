/*
 * Checks that MessageFactory turns JSON frames of the main downstream types into the right message
 * classes and back again. Each frame is parsed, written with toJson and parsed a second time, and
 * the typed asserts read that second result. A frame whose type has no registered class gives
 * null.
 */
package jd.cdyjy.jimcore.tcp.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jd.cdyjy.jimcore.tcp.protocol.down.auth_result;
import jd.cdyjy.jimcore.tcp.protocol.down.down_ack;
import jd.cdyjy.jimcore.tcp.protocol.down.down_chat_message;
import jd.cdyjy.jimcore.tcp.protocol.down.failure;

@RunWith(RobolectricTestRunner.class)
@Config(application = jd.cdyjy.jimcore.App.class)
public class MessageFactoryTest {

    /** Parses a frame, writes it back and parses that again: both parses must agree. */
    private static BaseMessage roundTrip(String json, Class<?> expected) {
        // The first parse must already give the expected class. The frame text is the assertion
        // message, so a failure shows which frame broke.
        BaseMessage first = MessageFactory.toSocketMessage(json);
        assertTrue(json, expected.isInstance(first));
        // Parsing toJson's own output tests the writer as well: a field that toJson leaves out
        // fails the typed asserts made on the returned second parse.
        BaseMessage second = MessageFactory.toSocketMessage(MessageFactory.toJson(first));
        assertTrue(expected.isInstance(second));
        assertEquals(first.id, second.id);
        assertEquals(first.type, second.type);
        return second;
    }

    @Test
    public void mainDownTypesSurviveARoundTrip() {
        auth_result auth = (auth_result) roundTrip("{\"type\":\"auth_result\",\"id\":\"a1\",\"aid\":\"s1\","
                + "\"to\":{\"pin\":\"waiter1\",\"app\":\"im.waiter\"},"
                + "\"body\":{\"code\":\"0\",\"datetime\":\"2024-05-01 10:00:00\",\"jssHost\":\"127.0.0.1:1\",\"waiterType\":\"2\"}}",
                auth_result.class);
        assertEquals("s1", auth.aid);
        assertEquals("waiter1", auth.to.pin);
        assertEquals("2024-05-01 10:00:00", auth.body.datetime);
        assertEquals("127.0.0.1:1", auth.body.jssHost);

        down_chat_message chat = (down_chat_message) roundTrip("{\"type\":\"chat_message\",\"id\":\"c1\",\"mid\":123,"
                + "\"from\":{\"pin\":\"Cust1\",\"app\":\"im.customer\"},\"to\":{\"pin\":\"waiter1\",\"app\":\"im.waiter\"},"
                + "\"datetime\":\"2024-05-01 10:00:01\",\"body\":{\"type\":\"text\",\"content\":\"hello\",\"mt\":0}}",
                down_chat_message.class);
        assertEquals(123, chat.mid);
        // The frame sends the pin as Cust1, and the test expects it to come back in lower case.
        assertEquals("cust1", chat.from.pin);
        assertEquals("im.customer", chat.from.app);
        assertEquals("text", chat.body.type);
        assertEquals("hello", chat.body.content);

        failure fail = (failure) roundTrip("{\"type\":\"failure\",\"id\":\"f1\","
                + "\"body\":{\"type\":\"auth\",\"code\":103,\"msg\":\"not a waiter\"}}", failure.class);
        assertEquals("auth", fail.body.type);
        // Here code arrives as a JSON number and is compared as an int, while auth_result's code
        // arrives as a string.
        assertEquals(103, fail.body.code);
        assertEquals("not a waiter", fail.body.msg);

        down_ack ack = (down_ack) roundTrip("{\"type\":\"ack\",\"id\":\"h1\",\"body\":{\"type\":\"client_heartbeat\"}}",
                down_ack.class);
        assertEquals("client_heartbeat", ack.body.type);

        // a type no class is registered for is dropped
        assertNull(MessageFactory.toSocketMessage("{\"type\":\"no_such_type\",\"id\":\"x\"}"));
    }
}
