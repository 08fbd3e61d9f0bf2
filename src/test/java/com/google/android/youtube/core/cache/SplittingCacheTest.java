/*
 * Tests SplittingCache, which combines a page cache and an item cache. put stores the whole value
 * under its key and also passes it to a splitter that writes the parts into the item cache. get,
 * filter and remove act on the page cache only, so the parts outlive their page.
 */
package com.google.android.youtube.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.youtube.core.utils.Predicate;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SplittingCacheTest {

  /** Stores each element of a page under "page key/index". */
  private static final SplittingCache.Splitter<String, List<String>, String, String> SPLITTER =
      new SplittingCache.Splitter<String, List<String>, String, String>() {
        @Override
        public void split(String key, List<String> value, Cache<String, String> results) {
          // A two-element page stored under "p" yields the keys "p/0" and "p/1"; an empty list
          // adds nothing.
          for (int i = 0; i < value.size(); i++) {
            results.put(key + "/" + i, value.get(i));
          }
        }
      };

  @Test
  public void putStoresThePageAndItsPartsAndTheRestActsOnPagesOnly() {
    Cache<String, List<String>> pages = new InMemoryLruCache<String, List<String>>(10);
    Cache<String, String> items = new InMemoryLruCache<String, String>(10);
    SplittingCache<String, List<String>, String, String> cache =
        new SplittingCache<String, List<String>, String, String>(pages, items, SPLITTER);

    List<String> page = Arrays.asList("x", "y");
    cache.put("p", page);
    assertEquals(page, cache.get("p"));
    assertEquals(page, pages.get("p"));
    assertEquals("x", items.get("p/0"));
    assertEquals("y", items.get("p/1"));
    // get looks only in the page cache, so a part key finds nothing through the wrapper even
    // though items holds it.
    assertNull(cache.get("p/0"));

    cache.filter(new Predicate<String>() {
      @Override
      public boolean apply(String key) {
        return true;
      }
    });
    assertNull(pages.get("p"));
    // Filtering with an always-true predicate clears the page but leaves its split items in place.
    assertEquals("x", items.get("p/0"));

    cache.put("q", page);
    // remove likewise drops only the page "q", and its part "q/1" stays readable in items.
    cache.remove("q");
    assertNull(pages.get("q"));
    assertEquals("y", items.get("q/1"));
  }
}
