/*
 * Wraps an ArrayMap so that every lookup, write, removal, clear, copy and string rendering runs
 * while holding this instance's own monitor, letting several threads share one map. The
 * block-synchronized methods and the synchronized snapshot and toString methods all lock the same
 * object, so they exclude each other. Callers that must iterate should use snapshot, which copies
 * the entries under that lock, instead of walking the live map.
 */
package jd.cdyjy.jimcore.core.utils.cache;

import android.support.v4.util.ArrayMap;

import java.util.Map;

public class ConcurrentSparseArray<K, V> {
  private final ArrayMap<K, V> map = new ArrayMap<>();

  public final V get(K key) {
    synchronized (this) {
      return map.get(key);
    }
  }

  public final V put(K key, V value) {
    synchronized (this) {
      V old = map.put(key, value);
      return old;
    }
  }

  public boolean containsKey(Object key) {
    synchronized (this) {
      return map.containsKey(key);
    }
  }

  public final V remove(K key) {
    synchronized (this) {
      return map.remove(key);
    }
  }

  public void clear() {
    synchronized (this) {
      map.clear();
    }
  }

  /**
   * The copy is made while the lock is held, so later puts or removes do not show up in the
   * returned map.
   */
  public final synchronized Map<K, V> snapshot() {
    return new ArrayMap<K, V>(map);
  }

  @Override
  public final synchronized String toString() {
    int size = map.size();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < size; i++) {
      V obj = map.valueAt(i);
      // Each value must be non-null here, since toString is called on it directly.
      sb.append(obj.toString());
      sb.append("\n");
    }
    return String.format("ConcurrentSparseArray[size=%d] \n %s", size, sb.toString());
  }
}
