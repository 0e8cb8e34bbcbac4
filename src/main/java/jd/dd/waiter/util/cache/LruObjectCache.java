/*
 * Adds a key lookup to LruCache by checking a snapshot of the current entries.
 */
package jd.dd.waiter.util.cache;

import jd.dd.waiter.util.imageloader.LruCache;

public class LruObjectCache<K, V> extends LruCache<K, V> {
	public LruObjectCache(int maxSize) {
		super(maxSize);
	}

	public boolean containsKey(K key) {
		return snapshot().containsKey(key);
	}
}
