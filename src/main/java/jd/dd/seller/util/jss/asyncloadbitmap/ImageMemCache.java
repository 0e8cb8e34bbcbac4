/*
 * Memory cache for bitmaps. Each value is kept behind a SoftReference, so the collector may
 * reclaim it under memory pressure, and up to HARD_SIZE recently read values are held by strong
 * references in hardCache. put, remove and size first run expungeStaleEntries, which drops map
 * entries whose referents were reclaimed. clear recycles every bitmap still reachable before
 * emptying both structures.
 */
package jd.dd.seller.util.jss.asyncloadbitmap;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ImageMemCache extends AbstractMap {

    private final Map hash = new HashMap();

    /**
     * Filled only by get, never by put. A value read repeatedly takes several slots, and the
     * oldest slot is dropped once the size passes HARD_SIZE (30 by default).
     */
    private final LinkedList hardCache = new LinkedList();

    private final ReferenceQueue queue = new ReferenceQueue();

    private final int HARD_SIZE;

    public ImageMemCache(int hardSize) {
        super();
        HARD_SIZE = hardSize;
    }

    public ImageMemCache() {
        this(30);
    }

    public Object get(Object key) {
        Object result = null;
        SoftReference soft_ref = (SoftReference) hash.get(key);
        if (soft_ref != null) {
            result = soft_ref.get();
            if (result == null) {
                // SoftReference to bitmap was invalidated
                hash.remove(key);
            } else {
                hardCache.addFirst(result);
                if (hardCache.size() > HARD_SIZE) {
                    hardCache.removeLast();
                }
            }
        }
        return result;
    }

    /**
     * Removes each reference the collector has queued from the map, if still mapped under its key, and recycles
     * any bitmap still reachable from that entry.
     */
    private void expungeStaleEntries() {
        SoftReferenceEntry sv;
        while ((sv = (SoftReferenceEntry) queue.poll()) != null) {
            // The identity check keeps a newer entry, put under the same key, from being removed
            // when an older reference for that key is dequeued.
            SoftReferenceEntry removeEntry = hash.get(sv.key) == sv ? ((SoftReferenceEntry) hash.remove(sv.key)) : null;
            if (removeEntry != null) {
                Object bitmap = removeEntry.get();
                if (bitmap != null && bitmap instanceof Bitmap) {
                    ((Bitmap) bitmap).recycle();
                }
            }
        }
    }

    @Override
    public Object put(Object key, Object value) {
        expungeStaleEntries();
        // Returns the previous SoftReferenceEntry itself, not the value it wrapped.
        return hash.put(key, new SoftReferenceEntry(value, key, queue));
    }

    @Override
    public Object remove(Object key) {
        expungeStaleEntries();
        SoftReferenceEntry entry = (SoftReferenceEntry) hash.remove(key);
        // Unlike clear, removal does not recycle the bitmap; it hands the bitmap back to the
        // caller.
        return entry == null ? null : entry.get();
    }

    @Override
    public void clear() {
        hardCache.clear();
        expungeStaleEntries();

        Set set = hash.keySet();
        for (Iterator iter = set.iterator(); iter.hasNext();) {
            Object key = iter.next();
            SoftReferenceEntry value = (SoftReferenceEntry) hash.get(key);
            if (value != null) {
                Object bitmap = value.get();
                if (bitmap != null && bitmap instanceof Bitmap) {
                    ((Bitmap) bitmap).recycle();
                }
            }
        }
        hash.clear();

    }

    @Override
    public int size() {
        expungeStaleEntries();
        return hash.size();
    }

    /**
     * Inherited AbstractMap operations built on entrySet, such as containsKey, equals and
     * hashCode, therefore throw UnsupportedOperationException.
     */
    public Set entrySet() {
        throw new UnsupportedOperationException();
    }

    /**
     * Carries the map key so that expungeStaleEntries, which receives only the reference from the
     * queue, can find and remove the matching entry.
     */
    private static class SoftReferenceEntry extends SoftReference {
        private final Object key;

        private SoftReferenceEntry(Object k, Object key, ReferenceQueue q) {
            super(k, q);
            this.key = key;
        }
    }

}
