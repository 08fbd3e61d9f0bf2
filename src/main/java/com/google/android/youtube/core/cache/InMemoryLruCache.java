/*
 * Keeps entries in memory, all calls synchronized on the instance, and holds at most maxSize of
 * them by dropping the least recently used.
 */
package com.google.android.youtube.core.cache;

import com.google.android.youtube.core.utils.Predicate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A cache in memory that drops its least recently used entry beyond {@code maxSize} entries. */
public class InMemoryLruCache<K, V> implements Cache<K, V> {

  private final LinkedHashMap<K, V> map;

  public InMemoryLruCache(final int maxSize) {
    // Access order is on, so a get also moves the entry to the end. With maxSize 2: put a, put b,
    // get a, then put c drops b.
    map = new LinkedHashMap<K, V>(16, 0.75f, true) {
      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
      }
    };
  }

  @Override
  public synchronized V get(K key) {
    return map.get(key);
  }

  @Override
  public synchronized void put(K key, V value) {
    map.put(key, value);
  }

  @Override
  public synchronized void remove(K key) {
    map.remove(key);
  }

  @Override
  public synchronized void filter(Predicate<? super K> predicate) {
    for (Iterator<K> keys = map.keySet().iterator(); keys.hasNext();) {
      if (predicate.apply(keys.next())) {
        // Entries are removed through the iterator, because removing through the map while looping
        // over it would throw ConcurrentModificationException.
        keys.remove();
      }
    }
  }
}
