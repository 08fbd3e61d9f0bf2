/*
 * Static string helper; the private constructor stops instances, so isEmpty is only reached
 * through the class.
 */
package com.google.android.youtube.googlemobile.common.util.text;

/** Text helpers. */
public final class TextUtil {

  private TextUtil() {
  }

  /** True when {@code text} is null or has length 0. */
  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }
}
