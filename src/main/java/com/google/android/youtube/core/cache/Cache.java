/*
 * Declares the cache contract the clients build on: lookup, write and removal by key, and bulk
 * removal of every key a predicate picks.
 */
package com.google.android.youtube.core.cache;

import com.google.android.youtube.core.utils.Predicate;

/** A thread-safe key-value cache. */
public interface Cache<K, V> {

  /** The value stored for {@code key}, or null. */
  V get(K key);

  void put(K key, V value);

  void remove(K key);

  /** Removes every entry whose key matches {@code predicate}. */
  void filter(Predicate<? super K> predicate);
}
