/*
 * Wraps size, emptiness and index checks so a null collection counts as empty and a bad index
 * gives null instead of throwing.
 */
package jd.cdyjy.jimcore.tools;

import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class CollectionUtils {

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static boolean isListEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isListNotEmpty(Collection<?> c) {
        return !isListEmpty(c);
    }

    /**
     * Whether the list holds at least size items.
     */
    public static boolean isListMoreEqualSzie(Collection<?> c, int size) {
        // A null list has size 0, so it passes only for size 0 or less; three items pass for size
        // 3 and fail for size 4.
        return size(c) >= size;
    }

    /**
     * The item at index, or null when there is none.
     */
    public static <T> T objectAtIndex(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
