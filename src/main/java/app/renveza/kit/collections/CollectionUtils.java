/*
 * Null-safe helpers for collections: a null collection counts as empty, and append and apply do
 * nothing when given a null list, element or callback.
 */
package app.renveza.kit.collections;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers of the kit.
 */
public class CollectionUtils {

    public static boolean isListEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isListNotEmpty(Collection<?> c) {
        return !isListEmpty(c);
    }

    /** Adds the element when both the list and the element are non-null. */
    public static <T> boolean append(List<T> list, T t) {
        // A false result here means null input and leaves the list untouched, so false does not
        // always mean the list refused the element.
        if (list == null || t == null) {
            return false;
        }
        return list.add(t);
    }

    /** Calls back each element with its index. */
    public static <T> void apply(List<T> list, CommonCallBack<T> callBack) {
        if (list == null || callBack == null) {
            return;
        }
        // The size is read again on every pass, and the callback gets each element with its
        // zero-based position, so the third element comes with index 2.
        for (int i = 0; i < list.size(); i++) {
            callBack.apply(list.get(i), i);
        }
    }
}
