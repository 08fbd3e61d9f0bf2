/*
 * Wraps a value that may be missing, with one shared instance standing for absence.
 */
package com.google.android.youtube.core.async;

/** A value that may be absent. Unlike Guava's, {@link #get} returns null when absent. */
public final class Optional<T> {

  /**
   * Shared by every absent() call; it holds null, so get returns null whatever T it is cast to.
   */
  private static final Optional<Object> ABSENT = new Optional<Object>(null);

  private final T value;

  private Optional(T value) {
    this.value = value;
  }

  /**
   * of(null) is allowed and behaves like absent(), since get then returns null too.
   */
  public static <T> Optional<T> of(T value) {
    return new Optional<T>(value);
  }

  @SuppressWarnings("unchecked")
  public static <T> Optional<T> absent() {
    return (Optional<T>) ABSENT;
  }

  public T get() {
    return value;
  }
}
