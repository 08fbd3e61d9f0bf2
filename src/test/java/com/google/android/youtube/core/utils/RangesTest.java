/*
 * Tests Ranges, which merges added inclusive ranges and returns the end of the merged range that
 * covers each addition, and whose nextGap finds the first uncovered position at or after a start.
 */
package com.google.android.youtube.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RangesTest {

  @Test
  public void addReturnsTheEndOfTheMergedRange() {
    Ranges ranges = new Ranges();
    assertEquals(99, ranges.add(0, 99));
    assertEquals(499, ranges.add(300, 499));
    // Downloading on from 99 reaches the range from 300: the result jumps past the new end.
    assertEquals(499, ranges.add(99, 299));
    // 550..600 stays apart from 300..499 because 500..549 is uncovered, so add returns its own
    // end, 600.
    assertEquals(600, ranges.add(550, 600));
    // Touching ranges merge.
    assertEquals(600, ranges.add(500, 549));
  }

  @Test
  public void nextGapSkipsTheCoveringRange() {
    Ranges ranges = new Ranges();
    assertEquals(0, ranges.nextGap(0));
    ranges.add(0, 99);
    ranges.add(200, 299);
    assertEquals(100, ranges.nextGap(0));
    // 99 is still inside 0..99, so the gap starts at 100; 150 is already uncovered, so it is
    // returned as it is.
    assertEquals(100, ranges.nextGap(99));
    assertEquals(150, ranges.nextGap(150));
    assertEquals(300, ranges.nextGap(200));
    ranges.clear();
    assertEquals(50, ranges.nextGap(50));
  }
}
