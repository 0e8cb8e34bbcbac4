/*
 * Finds a name's index letter. Latin letters are upper-cased directly. A Chinese character is
 * encoded as GB2312, its two bytes are joined into one code, and that code is placed among the
 * ordered starting codes in STARTS, whose position selects the matching entry of LETTERS.
 * getInstance hands out one shared instance; it holds no state of its own, so every call is
 * independent.
 */
package jd.dd.waiter.ui.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * The first pinyin letter of a name, for the letter index of contact lists. Common Chinese
 * characters are looked up by their GB2312 code, whose first level is ordered by pinyin.
 */
public class Chinese2Pinyin {

    /** GB2312 codes at which each initial starts (I, U and V start no syllable). */
    private static final int[] STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
            0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * LETTERS[i] belongs to codes from STARTS[i] up to STARTS[i + 1]; STARTS has one entry more,
     * and its last entry only closes the final range.
     */
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
            'S', 'T', 'W', 'X', 'Y', 'Z'};

    private static Chinese2Pinyin sInstance;

    public static synchronized Chinese2Pinyin getInstance() {
        if (sInstance == null) {
            sInstance = new Chinese2Pinyin();
        }
        return sInstance;
    }

    /**
     * The upper-case initial of the first character: a Latin letter as itself, a common
     * Chinese character by its pinyin; anything else (digits, signs, rare characters) is
     * returned as it is. Null or empty text gives null.
     */
    public String getFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        // The first non-blank character counts; text made only of spaces falls back to its very
        // first character, which is then returned unchanged.
        char c = text.trim().isEmpty() ? text.charAt(0) : text.trim().charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            // Locale.US keeps the upper-casing independent of the device language.
            return String.valueOf(c).toUpperCase(Locale.US);
        }
        char letter = initialOf(c);
        return letter == 0 ? String.valueOf(c) : String.valueOf(letter);
    }

    private char initialOf(char c) {
        // Only the CJK Unified Ideographs block is looked up; any other character gives 0 and is
        // returned as it is.
        if (c < 0x4E00 || c > 0x9FA5) {
            return 0;
        }
        byte[] bytes;
        try {
            bytes = String.valueOf(c).getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
        // A character GB2312 cannot encode does not come out as two bytes and gets no letter.
        if (bytes.length != 2) {
            return 0;
        }
        // The & 0xFF stops the signed bytes from spreading their sign, so the two bytes join as
        // the high and low parts of an unsigned code.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        // Codes before the first start, or at or after the last bound, lie outside the
        // pinyin-ordered level and get no letter.
        if (code < STARTS[0] || code >= STARTS[STARTS.length - 1]) {
            return 0;
        }
        // Searching from the highest start down, the first start not above the code wins: a code
        // between STARTS[1] and STARTS[2] gives LETTERS[1], 'B'.
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= STARTS[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
