package com.google.android.youtube;

public final class R {
  public static final class styleable {
    public static final int[] BasePagedView = {
      2130771971,
      2130771972,
      2130771973,
      2130771974
    };
    public static final int[] PagedGridView = {
      2130771968,
      2130771969,
      2130771970,
      2130771977,
      2130771978,
      2130771979
    };
    public static final int[] PagedListView = {
      2130771975,
      2130771976
    };
    public static final int[] PlusOneButton = {
      16842901,
      16843092,
      2130771981,
      2130771982,
      2130771983
    };
    public static final int[] StackButton = {
      2130771984,
      2130771985,
      2130771986
    };
    public static final int[] TabRow = {
      2130771980
    };
  }
}
