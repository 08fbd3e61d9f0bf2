/*
 * A single-method test, implemented for example by ContainsPathSegment on GData requests.
 */
package com.google.android.youtube.core.utils;

/** A test on a value. */
public interface Predicate<T> {

  boolean apply(T input);
}
