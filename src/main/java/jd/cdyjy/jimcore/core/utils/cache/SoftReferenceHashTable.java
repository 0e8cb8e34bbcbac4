/*
 * Caches values behind soft references in a Hashtable, so the garbage collector may reclaim them
 * when memory runs short. A reclaimed entry reads as null, and get removes its stale key.
 */
package jd.cdyjy.jimcore.core.utils.cache;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K,V>{
	Hashtable<K, SoftReference<V>> mTable = new Hashtable<K, SoftReference<V>>();
	public V put(K key, V value){
		SoftReference<V> old = mTable.put(key, new SoftReference<V>(value));
		// The previous value is returned only if it has not been reclaimed yet.
		return old==null?null:old.get();
	}
	public V get(K key){
		SoftReference<V> val = mTable.get(key);
		V ret = val==null?null:val.get();
		// A missing key and a cleared reference both give null here. Either way the key is
		// removed, so cleared entries are pruned lazily on lookup.
		if(ret==null)
			mTable.remove(key);
		return ret;
	}
	public V remove(K k){
		SoftReference<V> v = mTable.remove(k);
		return v==null?null:v.get();
	}
}
