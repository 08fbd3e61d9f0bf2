/*
 * Pairs a cached value with the clock reading taken when it was stored, so its freshness can be
 * checked later.
 */
package com.google.android.youtube.core.async;

import java.io.Serializable;

/** A value with the time it was fetched; only the caching layer creates these. */
public final class Timestamped<E> implements Serializable {

  private static final long serialVersionUID = 1L;

  public final E element;
  public final long timestamp;

  public Timestamped(E element, long timestamp) {
    this.element = element;
    this.timestamp = timestamp;
  }
}
