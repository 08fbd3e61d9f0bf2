/*
 * Checks how Subtitle.getTextAt picks the text shown at a time in milliseconds, using lines given
 * to Subtitle.Builder.
 */
package com.google.android.youtube.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SubtitleTest {

  @Test
  public void getTextAtFindsTheCoveringLine() {
    // The lines are added out of time order. 1000 and 2999 fall in the first line but 3000 does
    // not, so a line covers its start up to, but not including, its end.
    Subtitle subtitle = new Subtitle.Builder()
        .addLine(5000, 7000, "second")
        .addLine(1000, 3000, "first")
        .build();
    assertNull(subtitle.getTextAt(0));
    assertEquals("first", subtitle.getTextAt(1000));
    assertEquals("first", subtitle.getTextAt(2999));
    assertNull(subtitle.getTextAt(3000));
    assertNull(subtitle.getTextAt(4000));
    assertEquals("second", subtitle.getTextAt(6000));
    assertNull(subtitle.getTextAt(9000));
  }

  @Test
  public void overlappingLinesShowTheLaterOneThenTheLongerOne() {
    // At 2500 both lines cover the time and the shorter, later-starting one wins; at 5000 only the
    // long one covers it.
    Subtitle subtitle = new Subtitle.Builder()
        .addLine(0, 10000, "long")
        .addLine(2000, 3000, "short")
        .build();
    assertEquals("short", subtitle.getTextAt(2500));
    assertEquals("long", subtitle.getTextAt(5000));
  }
}
