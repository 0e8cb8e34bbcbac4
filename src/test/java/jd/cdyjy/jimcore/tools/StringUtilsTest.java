/*
 * Checks paresMessageFileUrl: an anchor gives its href, text with no anchor comes back unchanged,
 * and an empty string gives null.
 */
package jd.cdyjy.jimcore.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StringUtilsTest {

    @Test
    public void fileMessageGivesItsLink() {
        String msg = "<a href=\"http://file-dd.shop.example/f/1.doc\">1.doc</a>";
        assertEquals("http://file-dd.shop.example/f/1.doc", StringUtils.paresMessageFileUrl(msg));
        assertEquals("plain text", StringUtils.paresMessageFileUrl("plain text"));
        // Empty input is the one case here that gives null rather than a string.
        assertNull(StringUtils.paresMessageFileUrl(""));
    }
}
