package com.google.android.youtube.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Locale;

public class SubtitleTrackTest {

  @Test
  public void rowTextIsTheTrackNameElseTheLanguage() {
    assertEquals("Director's notes", new SubtitleTrack("en", "Director's notes", "v").toString());
    assertEquals(new Locale("fr").getDisplayName(), new SubtitleTrack("fr", "", "v").toString());
  }

  @Test
  public void copyForAnotherVideoIsAnotherRequest() {
    SubtitleTrack listed = new SubtitleTrack("de", "", null);
    SubtitleTrack request = new SubtitleTrack(listed, "abc");
    assertEquals(new SubtitleTrack("de", "", "abc"), request);
    assertEquals(new SubtitleTrack("de", "", "abc").hashCode(), request.hashCode());
    assertNotEquals(listed, request);
  }
}
