/*
 * Keeps merged inclusive ranges in a map sorted by start, so add can join neighbours and nextGap
 * can find where the next missing offset begins. Every method is synchronized, so several threads
 * may share one instance.
 */
package com.google.android.youtube.core.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * A set of inclusive ranges of offsets (the bytes downloaded so far). Ranges that overlap or touch
 * are merged.
 */
public class Ranges {

  /** Start of each range -> its end (inclusive). The ranges are disjoint and do not touch. */
  private final TreeMap<Long, Long> ranges = new TreeMap<Long, Long>();

  public synchronized void clear() {
    ranges.clear();
  }

  /**
   * Adds the range {@code [from, to]} and returns the end of the merged range that now contains
   * it: greater than {@code to} when the new range joined one added earlier.
   */
  public synchronized long add(long from, long to) {
    long start = Math.min(from, to);
    long end = Math.max(from, to);
    Map.Entry<Long, Long> before = ranges.floorEntry(start);
    // Comparing with start - 1 also joins a range that only touches: with 0→9 stored, adding
    // 10..15 starts at 0.
    if (before != null && before.getValue() >= start - 1) {
      start = before.getKey();
      end = Math.max(end, before.getValue());
    }
    // ceilingEntry(start) also returns the entry at start itself, so the earlier range is removed
    // here and put back merged. With 0→15 and 20→29 stored, add(16, 19) removes both, stores 0→29
    // and returns 29.
    Map.Entry<Long, Long> next = ranges.ceilingEntry(start);
    while (next != null && next.getKey() <= end + 1) {
      end = Math.max(end, next.getValue());
      ranges.remove(next.getKey());
      next = ranges.ceilingEntry(start);
    }
    ranges.put(start, end);
    return end;
  }

  /**
   * Returns the first offset at or after {@code offset} that is not in any range: {@code offset}
   * itself when it is not covered, otherwise the offset just after the covering range.
   */
  public synchronized long nextGap(long offset) {
    Map.Entry<Long, Long> covering = ranges.floorEntry(offset);
    // With 0→29 stored, nextGap(10) is 30 and nextGap(40) is 40.
    if (covering != null && covering.getValue() >= offset) {
      return covering.getValue() + 1;
    }
    return offset;
  }
}
