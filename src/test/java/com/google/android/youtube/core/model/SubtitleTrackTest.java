package com.google.android.youtube.core.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class SubtitleTrackTest {

  @Test
  public void rowTextIsTheTrackNameElseTheLanguage() {
    assertEquals("Director's notes", new SubtitleTrack("en", "Director's notes", "v").toString());
    assertEquals(new Locale("fr").getDisplayName(), new SubtitleTrack("fr", "", "v").toString());
  }
}
