/*
 * Runs one text holding a small code, an unknown code and a big code through SmilyParser. It
 * checks where the image spans land, which code counts as last, and how the preview text replaces
 * a big code.
 */
package jd.dd.waiter.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jd.dd.waiter.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SmilyParserTest {

    @Test
    public void knownCodesBecomePicturesAndUnknownCodesStayText() {
        // init is called before getInstance; the sample codes are then read from the first entry
        // of each of the two lists.
        SmilyParser.init(RuntimeEnvironment.getApplication());
        SmilyParser parser = SmilyParser.getInstance();
        String smile = ((SmilyParser.SmilyEntry) parser.getSmilyData().get(0)).mText;
        String big = ((SmilyParser.SmilyEntry) parser.getDongDongData().get(0)).mText;
        String text = "hi" + smile + "#E-none" + big;

        // The string stays unchanged and only spans are added, so the unknown "#E-none" remains
        // plain text between the two pictures.
        Spanned spanned = (Spanned) parser.addSmileySpans(text);
        ImageSpan[] spans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        assertEquals(text, spanned.toString());
        assertEquals(2, spans.length);
        assertEquals(2, spanned.getSpanStart(spans[0]));
        assertEquals(2 + smile.length(), spanned.getSpanEnd(spans[0]));
        assertEquals(text.length() - big.length(), spanned.getSpanStart(spans[1]));

        assertEquals(big, parser.getSmileyLastMacher(text).toString());
        // Only the big code becomes "[表情]" here; the small code stays as it was.
        assertEquals("hi" + smile + "#E-none[表情]", parser.isIncludeSmiley(text));
        assertTrue(parser.isOnlyBigSmily(big));
        assertFalse(parser.isOnlyBigSmily(smile));
    }
}
