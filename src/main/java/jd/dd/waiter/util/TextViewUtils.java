/*
 * Sets text, and sometimes visibility, on TextViews with fallbacks between two texts, a string
 * resource, list entries, HTML and id-keyed maps, reporting through the boolean result whether
 * something was shown. The TextView overloads of setTextViewVisibleIfPossiable funnel into the
 * four-argument version and fix the visibility used when nothing shows: GONE for (TextView, int,
 * CharSequence), INVISIBLE for the other two. A TextView argument's static type selects those
 * overloads; a View argument selects the View ones.
 */
package jd.dd.waiter.util;

import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * 仅能复用于 View下面的 textView.
 */
public class TextViewUtils {

    /**
     * textId wins over text when both are given. With neither, the view gets defaultVisibility
     * (expected VISIBLE, INVISIBLE or GONE) and false is returned. A non-TextView returns false
     * untouched.
     */
    public static boolean setTextViewVisibleIfPossiable(View view, int defaultVisibility, int textId, CharSequence text) {
        boolean effect = false;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView != null) {
                if (textId > 0 || !TextUtils.isEmpty(text)) {
                    if (textId > 0) {
                        textView.setText(textId);
                    } else {
                        textView.setText(text);
                    }
                    textView.setVisibility(View.VISIBLE);
                } else {
                    // Returning here skips effect = true, so hiding reports false.
                    textView.setVisibility(defaultVisibility);
                    return effect;
                }
            }

            effect = true;
        }
        return effect;
    }

    /**
     * Never hides: empty text falls back to the resource textId and the view is made visible
     * either way, so any TextView returns true.
     */
    public static boolean setTextViewVisibleIfPossiable(View view, CharSequence text, int textId) {
        boolean effect = false;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView != null) {
                if (!TextUtils.isEmpty(text)) {
                    textView.setText(text);
                    ViewUtils.setViewVisible(textView, View.VISIBLE);
                } else {
                    textView.setText(textId);
                    ViewUtils.setViewVisible(textView, View.VISIBLE);
                }
            }

            effect = true;
        }
        return effect;
    }

    public static boolean setTextViewVisibleIfPossiable(TextView view, int textId, CharSequence text) {
        return setTextViewVisibleIfPossiable(view, View.GONE, textId, text);
    }

    public static boolean setTextViewVisibleIfPossiable(TextView view, CharSequence text) {
        return setTextViewVisibleIfPossiable(view, View.INVISIBLE, 0, text);
    }

    /**
     * Only when the text attempt reports false, because the text was empty, is textId tried; a
     * non-positive textId then leaves the view INVISIBLE.
     */
    public static boolean setTextViewVisibleIfPossiable(TextView view, CharSequence text, int textId) {
        boolean effect = false;
        if (!setTextViewVisibleIfPossiable(view, View.INVISIBLE, 0, text)) {
            effect = setTextViewVisibleIfPossiable(view, View.INVISIBLE, textId, null);
        }
        return effect;
    }


    /**
     * text1 wins over text2; with both empty nothing changes and false is returned. Visibility is
     * raised to VISIBLE but never lowered.
     */
    public static boolean setTextViewContentPriority(TextView textView, CharSequence text1, CharSequence text2) {
        boolean effect = false;
        if (textView != null) {
            if (!TextUtils.isEmpty(text1)) {
                textView.setText(text1);
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
                effect = true;
            } else if (!TextUtils.isEmpty(text2)) {
                textView.setText(text2);
                if (textView.getVisibility() != View.VISIBLE) {
                    textView.setVisibility(View.VISIBLE);
                }
                effect = true;
            }
        }
        return effect;
    }

    /**
     * Same priority as above but on a child found by id, without touching visibility; a missing
     * child or a non-TextView returns false.
     */
    public static boolean setChildrenWithText(View parent, int viewId, CharSequence text1, CharSequence text2) {
        boolean effect = false;
        if (parent != null) {
            View middle = parent.findViewById(viewId); // 引用节点
            if (middle instanceof TextView) {
                TextView textView = (TextView) middle;
                if (!TextUtils.isEmpty(text1)) {
                    textView.setText(text1);
                    effect = true;
                } else if (!TextUtils.isEmpty(text2)) {
                    textView.setText(text2);
                    effect = true;
                }
            }
        }
        return effect;
    }


    /**
     * Out-of-range indexes and empty entries change nothing, e.g. index 2 on a two-item list
     * returns false.
     */
    public static boolean setTextAtIndex(TextView tv, List<String> array, int index) {
        boolean effect = false;
        if (tv != null && !CollectionUtils.isListEmpty(array)) {
            if (index >= 0 && index < array.size()) {
                String text = array.get(index);
                if (!TextUtils.isEmpty(text)) {
                    tv.setText(text);
                    effect = true;
                }
            }
        }
        return effect;
    }

    /**
     * Empty content still clears the view but returns false; only non-empty content is parsed as
     * HTML.
     */
    public static boolean setHtmlText(TextView tv, String content) {
        boolean effect = false;
        if (tv != null) {
            if (TextUtils.isEmpty(content)) {
                tv.setText(content);
            } else {
                tv.setText(Html.fromHtml(content));
                effect = true;
            }
        }
        return effect;
    }

    /**
     * Puts the cursor after the last character, e.g. "abc" gives position 3; any non-null view
     * returns true, even for empty content.
     */
    public static boolean setTextSelection(EditText edt, String content) {
        boolean effect;
        if (edt == null) {
            effect = false;
        } else {
            edt.setText(content);
            if (!TextUtils.isEmpty(content)) {
                int position = content.length();
                edt.setSelection(position);
            }
            effect = true;
        }
        return effect;
    }

    /**
     * Both branches set the text, so empty input clears the view; the result only says whether the
     * text was non-empty. The CharSequence overload below behaves the same.
     */
    public static boolean setText(TextView tv, String msg) {
        boolean effect = false;
        if (tv != null) {
            if (TextUtils.isEmpty(msg)) {
                tv.setText(msg);
            } else {
                tv.setText(msg);
                effect = true;
            }
        }
        return effect;
    }

    public static boolean setText(TextView tv, CharSequence msg) {
        boolean effect = false;
        if (tv != null) {
            if (TextUtils.isEmpty(msg)) {
                tv.setText(msg);
            } else {
                tv.setText(msg);
                effect = true;
            }
        }
        return effect;
    }

    /**
     * Whatever CollectionUtils.objectAtIndex yields is passed to setText, which ignores a null
     * view.
     */
    public static <T extends TextView> boolean setTextAtIndx(List<T> tvs, int index, String msg) {
        T tv = (T) CollectionUtils.objectAtIndex(tvs, index);
        return setText(tv, msg);
    }

    /**
     * Pairs views and messages by position up to the shorter length; extras on either side are
     * left alone and a null msgs array does nothing.
     */
    public static <T extends TextView> boolean setTextForList(List<T> tvs, String... msgs) {
        boolean effect = false;
        if (msgs != null) {
            int size = CollectionUtils.size(tvs);
            int msgSize = msgs.length;
            for (int i = 0; i < size && i < msgSize; i++) {
                String msg = msgs[i];
                T tv = (T) CollectionUtils.objectAtIndex(tvs, i);
                if (setText(tv, msg) && effect) {
                    effect = true;
                } else {
                    effect = false;
                }
            }
        }
        return effect;
    }

    /**
     * defText is returned only for a null view; a view with empty text returns the empty string.
     */
    public static String getText(TextView tv, String defText) {
        String text = defText;
        if (tv != null) {
            text = tv.getText().toString();
        }
        return text;
    }

    /**
     * Each view looks up its own id; an id absent from the map gives null and clears that view's
     * text, while a null map changes nothing.
     */
    public static void setTextViewFromMap(SparseArray<CharSequence> map, List<TextView> tvs) {
        if (tvs != null && tvs.size() > 0) {
            for (TextView tv : tvs) {
                if (tv != null) {
                    int id = tv.getId();
                    if (map != null) {
                        CharSequence value = map.get(id);
                        tv.setText(value);
                    }
                }
            }
        }
    }

    public static void setTextViewFromMap(SparseArray<CharSequence> map, TextView... tvs) {
        setTextViewFromMap(map, Arrays.asList(tvs));
    }
}
