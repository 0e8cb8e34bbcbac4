/*
 * Maps keys to values held through soft references, so the collector may reclaim values under
 * memory pressure. get then returns null and drops the stale key, while put and remove return the
 * previous value only if it is still reachable.
 */
package jd.dd.waiter.util.cache;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K, V> {
	Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();

	public SoftReferenceHashTable() {
	}

	public V put(K key, V value) {
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		return old == null ? null : old.get();
	}

	public V get(K key) {
		SoftReference<V> val = mTable.get(key);
		V ret = null;
		if (val != null) {
			ret = val.get();
			// drop entries whose value has been collected
			if (ret == null) {
				mTable.remove(key);
			}
		}
		return ret;
	}

	public V remove(K k) {
		SoftReference<V> v = mTable.remove(k);
		return v == null ? null : v.get();
	}
}
