/*
 * Maps keys to values held through soft references, so the garbage collector may reclaim values
 * under memory pressure. A bounded list of strong references to the most recently read values
 * keeps those from being reclaimed. put wraps each value in a SoftReferenceEntry tied to a
 * reference queue, and put, remove and size first purge the entries whose references were queued.
 * entrySet throws, so AbstractMap methods built on it, such as containsKey, keySet and toString,
 * throw as well.
 */
package jd.dd.waiter.util.jss.asyncloadbitmap;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ImageMemCache extends AbstractMap<Object, Object> {

	private final Map hash;
	/**
	 * Only get adds here, at the front. A value read repeatedly appears once per read, so the list
	 * bounds the number of reads held, not the number of distinct values.
	 */
	private final LinkedList hardCache;
	private final ReferenceQueue queue;
	
	private final int HARD_SIZE ;
	
	public ImageMemCache(int capacity) {
		this.hash = new HashMap<Object, SoftReferenceEntry>();
		this.hardCache = new LinkedList();
		this.queue = new ReferenceQueue<Object>();
		this.HARD_SIZE = capacity;
	}
	
	/**
	 * 默认容量30
	 */
	public ImageMemCache() {
		this(30);
	}

	/**
	 * A hit is pushed onto the front of the hard list. A key whose value was already reclaimed is
	 * removed and null is returned, the same as for an absent key.
	 */
	@Override
	public Object get(Object key) {
		Object result = null;
		SoftReference soft_ref = (SoftReference)(this.hash.get(key));
		if(soft_ref != null) {
			result = soft_ref.get();
			if(result == null) {
				this.hash.remove(key);
			}else {
				this.hardCache.addFirst(result);
				// With the default capacity of 30, the 31st add drops the oldest entry at the
				// tail.
				if(this.hardCache.size() > HARD_SIZE) {
					this.hardCache.removeLast();
				}
			}
		}
		return result;
	}
	
	/**
	 * Drops map entries whose referents were cleared, if still mapped under their key; an entry
	 * put again under the same key stays.
	 */
	private void expungeStaleEntries() {
		SoftReferenceEntry stale;
		while((stale = (SoftReferenceEntry)this.queue.poll()) != null) {
			SoftReferenceEntry removed = this.hash.get(stale.key) == stale ? (SoftReferenceEntry)this.hash.remove(stale.key) : null;
			if(removed != null) {
				Object cached = removed.get();
				if(cached != null && cached instanceof Bitmap) {
					((Bitmap)cached).recycle();
				}
			}
		}
	}

	@Override
	public Object put(Object key, Object value) {
		expungeStaleEntries();
		return this.hash.put(key, new SoftReferenceEntry(value, key, this.queue));
	}
	
	@Override
	public Object remove(Object key) {
		expungeStaleEntries();
    	SoftReferenceEntry removed = (SoftReferenceEntry)this.hash.remove(key);
    	return removed == null ? null : removed.get();
    }
	
	/**
	 * Strong holds are released first. Each Bitmap still reachable through the map is recycled, so
	 * callers must not keep using bitmaps taken from this cache after clear.
	 */
	@Override
	public void clear() {
		this.hardCache.clear();
		expungeStaleEntries();
		Set<Object> set = this.hash.keySet();
		Iterator<Object> iter = set.iterator();
		while(iter.hasNext()) {
			Object key = iter.next();
			SoftReferenceEntry value = (SoftReferenceEntry)this.hash.get(key);
			if(value != null) {
				Object cached = value.get();
				if(cached != null && cached instanceof Bitmap) {
					((Bitmap)cached).recycle();
				}
			}
		}
		this.hash.clear();
	}
	
	@Override
	public int size() {
		expungeStaleEntries();
		return this.hash.size();
	}

	@Override
	public Set entrySet() {
		throw new UnsupportedOperationException();
	}
	
	private static class SoftReferenceEntry extends SoftReference {
		private final Object key;
		
		/**
		 * referent is held softly; key is kept strongly so expungeStaleEntries can find the
		 * map entry after the referent is cleared.
		 */
		private SoftReferenceEntry(Object referent, Object key, ReferenceQueue q) {
			super(referent, q);
			this.key = key;
		}
	}
}
