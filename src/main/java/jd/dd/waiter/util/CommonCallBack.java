package jd.dd.waiter.util;

/**
 * The app's name for the kit's per-element callback.
 */
public interface CommonCallBack<T> extends app.renveza.kit.collections.CommonCallBack<T> {
}
