/*
 * Unit tests of InMemoryLruCache: one checks that reading an entry refreshes it, so the untouched
 * entry is the one evicted when a put goes past the size limit. The other checks that filter drops
 * every key its predicate accepts and that remove drops a single key.
 */
package com.google.android.youtube.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.youtube.core.utils.Predicate;

import org.junit.Test;

public class InMemoryLruCacheTest {

  @Test
  public void leastRecentlyUsedEntryIsEvictedBeyondMaxSize() {
    InMemoryLruCache<String, Integer> cache = new InMemoryLruCache<String, Integer>(2);
    cache.put("a", 1);
    cache.put("b", 2);
    // Reading "a" makes "b" the least recently used entry, so the third put into a cache of size 2
    // evicts "b" and keeps "a".
    cache.get("a");
    cache.put("c", 3);
    assertNull(cache.get("b"));
    assertEquals(Integer.valueOf(1), cache.get("a"));
    assertEquals(Integer.valueOf(3), cache.get("c"));
  }

  @Test
  public void filterRemovesTheMatchingKeys() {
    InMemoryLruCache<String, Integer> cache = new InMemoryLruCache<String, Integer>(10);
    cache.put("users/uploads", 1);
    cache.put("videos/a", 2);
    cache.put("users/favorites", 3);
    // The predicate receives each key as Object; both "users/" keys match and are removed, while
    // "videos/a" survives until the explicit remove.
    cache.filter(new Predicate<Object>() {
      @Override
      public boolean apply(Object key) {
        return ((String) key).startsWith("users/");
      }
    });
    assertNull(cache.get("users/uploads"));
    assertNull(cache.get("users/favorites"));
    assertEquals(Integer.valueOf(2), cache.get("videos/a"));
    cache.remove("videos/a");
    assertNull(cache.get("videos/a"));
  }
}
