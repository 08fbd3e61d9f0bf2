package com.google.android.youtube.core.utils;

/** Source of time, so that time can be fixed in tests. */
public interface Clock {

  /** Wall-clock time in milliseconds since the epoch. */
  long currentMillis();

  /** Monotonic time in milliseconds, for measuring intervals. */
  long elapsedMillis();
}
