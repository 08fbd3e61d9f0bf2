/*
 * Checks Video.isMonetized against the countries added through Video.Builder.
 */
package com.google.android.youtube.core.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

  @Test
  public void isMonetizedOnlyInListedCountriesInAnyCase() {
    // Countries are added in mixed case and looked up in the other case. An unlisted country and
    // null both give false, without throwing.
    Video video = new Video.Builder().id("abc").addMonetizedCountry("us")
        .addMonetizedCountry("GB").build();
    assertTrue(video.isMonetized("US"));
    assertTrue(video.isMonetized("gb"));
    assertFalse(video.isMonetized("DE"));
    assertFalse(video.isMonetized(null));
  }
}
