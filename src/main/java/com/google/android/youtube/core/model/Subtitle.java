/*
 * Finds which subtitle line to show at a playback time. The Builder gathers lines in any order,
 * build sorts a copy by start time, and the private constructor records a running maximum of end
 * times beside them. getTextAt binary-searches for the last line starting at or before the time.
 * It then walks back, using maxEnds to stop once no earlier line can still be showing.
 */
package com.google.android.youtube.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The text of a subtitle track: lines, each shown from its start to its end (milliseconds).
 */
public final class Subtitle {

  private static final class Line {
    final int start;
    final int end;
    final String text;

    Line(int start, int end, String text) {
      this.start = start;
      this.end = end;
      this.text = text;
    }
  }

  /** Sorted by start. */
  private final List<Line> lines;
  /** maxEnds[i] is the latest end of lines 0 to i, so the scan back can stop early. */
  private final int[] maxEnds;

  private Subtitle(List<Line> lines) {
    this.lines = lines;
    maxEnds = new int[lines.size()];
    // MIN_VALUE lets the first line's end become the first maximum; with no lines the array stays
    // empty and the loop never runs.
    int maxEnd = Integer.MIN_VALUE;
    for (int i = 0; i < maxEnds.length; i++) {
      maxEnd = Math.max(maxEnd, lines.get(i).end);
      maxEnds[i] = maxEnd;
    }
  }

  /**
   * The text of the line that covers the time, null when none does. When lines overlap, the one
   * that started last wins.
   */
  public String getTextAt(int millis) {
    // The last line that starts at or before millis.
    int low = 0;
    int high = lines.size() - 1;
    int found = -1;
    while (low <= high) {
      int mid = (low + high) >>> 1;
      // Example: starts 0, 1000 and 4000 with millis 2500 end with found 1. A millis below every
      // start, or an empty list, leaves found at -1.
      if (lines.get(mid).start <= millis) {
        found = mid;
        low = mid + 1;
      } else {
        high = mid - 1;
      }
    }
    for (int i = found; i >= 0 && millis < maxEnds[i]; i--) {
      Line line = lines.get(i);
      if (millis < line.end) {
        return line.text;
      }
    }
    return null;
  }

  public static final class Builder {
    private final List<Line> lines = new ArrayList<Line>();

    /** Adds a line shown from start (inclusive) to end (exclusive), in milliseconds. */
    public Builder addLine(int start, int end, String text) {
      lines.add(new Line(start, end, text));
      return this;
    }

    public Subtitle build() {
      List<Line> sorted = new ArrayList<Line>(lines);
      Collections.sort(sorted, new Comparator<Line>() {
        public int compare(Line a, Line b) {
          // Comparing without subtraction means starts far apart, such as Integer.MIN_VALUE and 1,
          // can't overflow to the wrong sign. Collections.sort is stable, so of two lines with the
          // same start, the one added later sits later and wins in getTextAt.
          return a.start < b.start ? -1 : (a.start == b.start ? 0 : 1);
        }
      });
      return new Subtitle(sorted);
    }
  }
}
