/*
 * Writes to the Android log under one tag, prefixing each message with the simple name of the
 * calling class. The caller is found by reading the current stack. Verbose messages can be limited
 * to classes whose full name matches a regex.
 */
package com.google.android.youtube.core;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * The app's logging. Every message is written under one tag and prefixed with the name of the
 * calling class.
 */
public final class L {

  private static final String TAG = "app";

  /**
   * Volatile, so a filter set on one thread is seen by loggers on others. v copies it into a local
   * so the null check and the match use the same value.
   */
  private static volatile Pattern verboseFilter;

  private L() {
  }

  /**
   * Lets {@link #v(String)} log only when the calling class name matches {@code regex};
   * null lets every class log verbose messages again.
   */
  public static void setVerboseFilter(String regex) {
    verboseFilter = regex == null ? null : Pattern.compile(regex);
  }

  public static void v(String message) {
    StackTraceElement caller = caller();
    Pattern filter = verboseFilter;
    // matches() must cover the whole class name. For example, ".*Player" matches
    // "com.example.Player", while "Player" alone does not.
    if (filter == null || filter.matcher(caller.getClassName()).matches()) {
      Log.v(TAG, prefix(caller) + message);
    }
  }

  public static void d(String message) {
    Log.d(TAG, prefix(caller()) + message);
  }

  public static void d(String message, Throwable t) {
    Log.d(TAG, prefix(caller()) + message, t);
  }

  public static void i(String message) {
    Log.i(TAG, prefix(caller()) + message);
  }

  public static void w(String message) {
    Log.w(TAG, prefix(caller()) + message);
  }

  public static void w(String message, Throwable t) {
    Log.w(TAG, prefix(caller()) + message, t);
  }

  public static void e(String message) {
    Log.e(TAG, prefix(caller()) + message);
  }

  public static void e(String message, Throwable t) {
    Log.e(TAG, prefix(caller()) + message, t);
  }

  /** Trace: logs the name of the calling method. */
  public static void t() {
    StackTraceElement caller = caller();
    Log.d(TAG, prefix(caller) + caller.getMethodName() + "()");
  }

  /** The frame that called the public method of L. */
  private static StackTraceElement caller() {
    // stack[0] is caller() and stack[1] the public L method, so stack[2] is its caller. This only
    // holds when public methods call caller() directly.
    StackTraceElement[] stack = new Throwable().getStackTrace();
    return stack.length > 2 ? stack[2] : new StackTraceElement("?", "?", null, -1);
  }

  private static String prefix(StackTraceElement caller) {
    String className = caller.getClassName();
    // lastIndexOf gives -1 when there is no dot, so the whole name is kept. Nested classes keep
    // their "$" part.
    return className.substring(className.lastIndexOf('.') + 1) + ": ";
  }
}
