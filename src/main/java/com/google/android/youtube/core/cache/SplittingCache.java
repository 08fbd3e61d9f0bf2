/*
 * Wraps a main cache so that each stored value is also broken up by a Splitter into a second
 * cache. Every other call goes only to the main cache.
 */
package com.google.android.youtube.core.cache;

import com.google.android.youtube.core.utils.Predicate;

/**
 * A cache that, on each put, also lets a {@link Splitter} store parts of the value (e.g. the
 * videos of a page) in a second cache. Reads, removals and filtering act on the first cache only.
 */
public class SplittingCache<K, V, SK, SV> implements Cache<K, V> {

  /** Stores the parts of {@code value} into {@code splitResultsCache}. */
  public interface Splitter<K, V, SK, SV> {
    void split(K key, V value, Cache<SK, SV> splitResultsCache);
  }

  private final Cache<K, V> cache;
  private final Cache<SK, SV> splitResultsCache;
  private final Splitter<K, V, SK, SV> splitter;

  public SplittingCache(Cache<K, V> cache, Cache<SK, SV> splitResultsCache,
      Splitter<K, V, SK, SV> splitter) {
    this.cache = cache;
    this.splitResultsCache = splitResultsCache;
    this.splitter = splitter;
  }

  @Override
  public V get(K key) {
    return cache.get(key);
  }

  @Override
  public void put(K key, V value) {
    // The whole value is stored before the splitter runs. The parts it writes stay in
    // splitResultsCache after this key is removed or filtered out.
    cache.put(key, value);
    splitter.split(key, value, splitResultsCache);
  }

  @Override
  public void remove(K key) {
    cache.remove(key);
  }

  @Override
  public void filter(Predicate<? super K> predicate) {
    cache.filter(predicate);
  }
}
