/*
 * Keeps entries in an access-ordered LinkedHashMap together with a running total of their sizes.
 * put adds an entry and then trims from the eldest end until the total fits, and evictAll trims to
 * -1 so every entry goes. Map changes happen under the instance lock, while entryRemoved runs
 * outside it, so a subclass hook may take other locks or call back into the cache.
 */
package jd.dd.waiter.util.imageloader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds entries up to a total size and drops the least recently used first.
 * Each entry counts as {@link #sizeOf} (1 unless a subclass says otherwise).
 */
public class LruCache<K, V> {

    /**
     * The true flag sets access order, which moves an entry to the end on get and put, so the
     * first entry is always the least recently used. Example: with maxSize 3 and size 1 each, put
     * a, b and c, then get a; putting d now evicts b.
     */
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(0, 0.75f, true);
    private final int mMaxSize;
    /**
     * Sum of sizeOf over all entries. sizeOf must return the same value for an entry for as long
     * as it is cached, or this total drifts.
     */
    private int mSize;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        mMaxSize = maxSize;
    }

    public final synchronized V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        return mMap.get(key);
    }

    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        V previous;
        synchronized (this) {
            // The new size is added before the old one is taken away, so mSize may exceed mMaxSize
            // until trimToSize runs.
            mSize += safeSizeOf(key, value);
            previous = mMap.put(key, value);
            if (previous != null) {
                mSize -= safeSizeOf(key, previous);
            }
        }
        if (previous != null) {
            // A replacement is reported with evicted false, together with the new value.
            entryRemoved(false, key, previous, value);
        }
        // Trimming happens after the lock is released, so another thread may briefly see the cache
        // above its limit.
        trimToSize(mMaxSize);
        return previous;
    }

    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        V previous;
        synchronized (this) {
            previous = mMap.remove(key);
            if (previous != null) {
                mSize -= safeSizeOf(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    public final void evictAll() {
        trimToSize(-1);
    }

    /** A copy of the entries, least recently used first. */
    public final synchronized Map<K, V> snapshot() {
        return new LinkedHashMap<K, V>(mMap);
    }

    public final synchronized int size() {
        return mSize;
    }

    public final int maxSize() {
        return mMaxSize;
    }

    private void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // Stops when the total is within the limit or the map is empty. The empty check
                // also ends the loop if the sizes have drifted and mSize stays above maxSize.
                if (mSize <= maxSize || mMap.isEmpty()) {
                    break;
                }
                Map.Entry<K, V> eldest = mMap.entrySet().iterator().next();
                key = eldest.getKey();
                value = eldest.getValue();
                mMap.remove(key);
                mSize -= safeSizeOf(key, value);
            }
            entryRemoved(true, key, value, null);
        }
    }

    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        // A negative size would lower the total and let the cache grow past its limit, so it fails
        // at once.
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /** The size of one entry in the units of maxSize. */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    /** Called when an entry is evicted ({@code evicted}), removed or replaced. */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }
}
