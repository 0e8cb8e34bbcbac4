/*
 * Runs quick-reply XML through PullQuickReplyParser, then through serialize and a second parse. It
 * checks that the groups, their order, their names, the message texts and the codes all survive
 * the round trip.
 */
package jd.dd.seller.util.jss.quickreply;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PullQuickReplyParserTest {

    @Test
    public void groupsAndMessagesSurviveSerializeAndParse() throws Exception {
        // The first group has newlines and spaces between its message elements. The test expects
        // that whitespace not to become messages, since the group ends with exactly two.
        String xml = "<groupList><FastReplyGroup name=\"Hi\">\n <message code=\"1\">Hello</message>\n"
                + " <message code=\"2\">Wait</message>\n</FastReplyGroup>"
                + "<FastReplyGroup name=\"Bye\"><message code=\"3\">Thanks</message></FastReplyGroup></groupList>";
        PullQuickReplyParser parser = new PullQuickReplyParser();
        List<FastReplyGroup> groups = parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        String again = parser.serialize(groups);
        groups = parser.parse(new ByteArrayInputStream(again.getBytes("UTF-8")));
        assertEquals(2, groups.size());
        assertEquals("Hi", groups.get(0).name);
        assertEquals("[Message [message=Hello, code=1], Message [message=Wait, code=2]]",
                groups.get(0).messsages.toString());
        assertEquals("Bye", groups.get(1).name);
        // getMessageIndex's result is cast to FastReplyGroup.Message to read its code, the string
        // taken from the attribute.
        assertEquals("3", ((FastReplyGroup.Message) groups.get(1).getMessageIndex(0)).code);
        assertEquals(1, groups.get(1).messsages.size());
    }
}
