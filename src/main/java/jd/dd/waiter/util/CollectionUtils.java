/*
 * Null-safe list helpers for the app, built on the core CollectionUtils and using its size and
 * objectAtIndex unchanged. The append methods skip null lists and null elements. apply walks a
 * list forward or backward and hands each element and its index to a CommonCallBack. The
 * weak-reference lookups find an object by identity without holding it strongly.
 */
package jd.dd.waiter.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers: the core's, and those only the app uses.
 */
public class CollectionUtils extends jd.cdyjy.jimcore.tools.CollectionUtils {

    /**
     * Asks objectAtIndex for index size(list) - 1, so an empty list asks for index -1.
     */
    public static <T> T objectAtLast(List<T> list) {
        return objectAtIndex(list, size(list) - 1);
    }

    /** Adds the element when both the list and the element are non-null. */
    public static <T> boolean append(List<T> list, T t) {
        if (list == null || t == null) {
            return false;
        }
        return list.add(t);
    }

    /** Adds all elements of the other collection when both are non-null. */
    public static <T> boolean append(List<T> list, Collection<? extends T> other) {
        if (list == null || other == null) {
            return false;
        }
        return list.addAll(other);
    }

    /**
     * Walks front to back. A callback that removes elements needs the reverse form, because
     * removing at i shifts the next element into i and it would be skipped.
     */
    public static <T> void apply(List<T> list, CommonCallBack<T> callBack) {
        apply(false, list, callBack);
    }

    /**
     * Calls back each element with its index; with {@code reverse} the list is walked from the
     * end, so the callback may remove the element at the index it is given.
     */
    public static <T> void apply(boolean reverse, List<T> list, CommonCallBack<T> callBack) {
        if (list == null || callBack == null) {
            return;
        }
        if (reverse) {
            // Going down from the last index, a removal at i shifts only elements already visited,
            // so none is skipped. In [a, b, c], removing b at i = 1 leaves a at index 0, which is
            // the next one visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                callBack.apply(list.get(i), i);
            }
        } else {
            // size() is read on every step, so elements the callback appends are also visited.
            for (int i = 0; i < list.size(); i++) {
                callBack.apply(list.get(i), i);
            }
        }
    }

    /** Index of the reference whose referent is the target, or -1. */
    public static <T> int indexOfTarget(List<WeakReference<T>> refs, T target) {
        int size = size(refs);
        for (int i = 0; i < size; i++) {
            WeakReference<T> ref = refs.get(i);
            // Compares by identity (==), not equals. A null target also matches a cleared
            // reference, whose get() is null.
            if (ref != null && ref.get() == target) {
                return i;
            }
        }
        return -1;
    }

    public static <T> boolean isContains(List<WeakReference<T>> refs, T target) {
        return indexOfTarget(refs, target) >= 0;
    }
}
