/*
 * Chooses one of three string resources from a PlusOne's total count and formats it with the
 * context's resources.
 */
package com.google.android.plus1;

import android.content.Context;

/**
 * Texts shown beside +1 buttons.
 */
public class BasePlusOneStrings {

  /**
   * The string resources of the button annotation for no, one and many +1s; the "many" string
   * takes the count as its argument.
   */
  public static class PlusOneStringResources {
    final int zeroResId;
    final int oneResId;
    final int manyResId;

    public PlusOneStringResources(int zeroResId, int oneResId, int manyResId) {
      this.zeroResId = zeroResId;
      this.oneResId = oneResId;
      this.manyResId = manyResId;
    }
  }

  /**
   * The text beside the button: the total count in words.
   */
  public static CharSequence makeAnnotationString(Context context,
      PlusOneStringResources resources, PlusOne plusOne) {
    // Negative counts are clamped to 0, so -2 gives the zero string, 1 the one string and 7 the
    // many string formatted with 7.
    int count = Math.max(0, plusOne.totalPlusOneCount);
    if (count == 0) {
      return context.getString(resources.zeroResId);
    } else if (count == 1) {
      return context.getString(resources.oneResId);
    }
    return context.getString(resources.manyResId, count);
  }
}
