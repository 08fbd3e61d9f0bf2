/*
 * Reads the wall clock, which can jump when the user sets the time, and elapsedRealtime, which
 * only moves forward.
 */
package com.google.android.youtube.core.utils;

/** The device's clocks. */
public class SystemClock implements Clock {

  @Override
  public long currentMillis() {
    return System.currentTimeMillis();
  }

  @Override
  public long elapsedMillis() {
    return android.os.SystemClock.elapsedRealtime();
  }
}
