/*
 * Loads the default smiley texts from a string-array resource into a singleton and compiles them
 * into one alternation regex. isOnlyBigSmily tests whether a message is exactly one smiley.
 * isIncludeSmiley rewrites text so smileys containing #E-j or #E-b become the placeholder [表情],
 * while other smileys and plain text are kept.
 */
package jd.cdyjy.jimcore.tools;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.cdyjy.jimcore.App;
import jd.cdyjy.jimcore.R;

public class SmileyUtils {
    private static final String TAG = SmileyUtils.class.getName();

    public static int SMILY_WIDTH = 50;
    public static int SMILY_HEIGHT = 50;

    private final Context mContext;
    private final String[] mSmileyTexts;
    private final Pattern mPattern;

    public static final int DEFAULT_SMILEY_TEXTS = R.array.ddtl_default_smiley_texts;

    private static SmileyUtils sInstance;

    public static SmileyUtils getInstance() {
        if (sInstance == null) {
            synchronized (SmileyUtils.class) {
                sInstance = new SmileyUtils(App.getAppContext());
            }
        }

        return sInstance;
    }

    private SmileyUtils(Context context) {
        mContext = context;
        // The texts must be loaded before buildPattern runs, since it reads mSmileyTexts.
        mSmileyTexts = mContext.getResources().getStringArray(DEFAULT_SMILEY_TEXTS);
        mPattern = buildPattern();
    }

    private Pattern buildPattern() {
        final StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);

        patternString.append('(');
        for (final String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Each text is quoted so regex characters match literally, and the trailing '|' is swapped
        // for ')'. For example, texts a and b give (\Qa\E|\Qb\E).
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

    /**
     * 
     * @return true 单个大表情 ; false 非单个大表情
     */
    public boolean isOnlyBigSmily(String content) {
        // True when any match begins at index 0 and is as long as the whole content, so the
        // content is exactly one smiley. Extra text or a second smiley gives false.
        boolean ret = false;
        final Matcher matcher = mPattern.matcher(content);

        while (matcher.find()) {
            final String macherGroup = matcher.group();
            final int index = content.indexOf(macherGroup);

            if (index == 0 && macherGroup.length() == content.length()) {
                ret = true;
            }
        }
        return ret;
    }

    public String isIncludeSmiley(String text) {
        if (text != null) {
            final StringBuffer buffer = new StringBuffer();
            final Matcher matcher = mPattern.matcher(text);

            String tmpStr = text;
            boolean hasSmiley = false;
            // tmpStr is cut after each match, so indexOf finds the current match in the remaining
            // text, and the plain text before it is copied first.
            while (matcher.find()) {
                hasSmiley = true;
                final String macherGroup = matcher.group();
                final int index = tmpStr.indexOf(macherGroup);

                buffer.append(tmpStr.substring(0, index));
                if (macherGroup.contains("#E-j") || macherGroup.contains("#E-b")) {
                    buffer.append("[表情]");
                } else {
                    buffer.append(macherGroup);
                }

                tmpStr = tmpStr.substring(index + macherGroup.length());
            }

            if (tmpStr.length() > 0) {
                buffer.append(tmpStr);
            }

            // With no match, the original string is returned unchanged; null input returns null.
            if (hasSmiley) {
                text = buffer.toString();
            }
        }

        return text;
    }

}
