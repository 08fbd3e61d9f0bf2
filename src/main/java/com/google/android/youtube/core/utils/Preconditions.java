/*
 * Static checks that throw NullPointerException, IllegalArgumentException or IllegalStateException
 * when a condition fails. The reference checks return their argument, so callers can validate and
 * assign in one expression.
 */
package com.google.android.youtube.core.utils;

/** Argument and state checks; the checks on references return the checked value. */
public final class Preconditions {

  private Preconditions() {
  }

  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /**
   * The message is turned into text only on failure, with String.valueOf, so a null message gives
   * "null".
   */
  public static <T> T checkNotNull(T reference, Object message) {
    if (reference == null) {
      throw new NullPointerException(String.valueOf(message));
    }
    return reference;
  }

  /**
   * Both null and empty text fail with IllegalArgumentException, not NullPointerException.
   */
  public static String checkNotEmpty(String text) {
    if (text == null || text.length() == 0) {
      throw new IllegalArgumentException();
    }
    return text;
  }

  public static String checkNotEmpty(String text, Object message) {
    if (text == null || text.length() == 0) {
      throw new IllegalArgumentException(String.valueOf(message));
    }
    return text;
  }

  /**
   * For bad argument values, as opposed to null references.
   */
  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  public static void checkArgument(boolean expression, Object message) {
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(message));
    }
  }

  public static void checkState(boolean expression) {
    if (!expression) {
      throw new IllegalStateException();
    }
  }
}
