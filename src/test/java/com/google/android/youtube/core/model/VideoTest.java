package com.google.android.youtube.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

  private static final Stream HQ_STREAM = new Stream.Builder()
      .uri(Uri.parse("http://media.example/v?itag=18")).quality(Stream.Quality.SD)
      .mimeType("video/mp4").width(480).height(360).build();

  private static Video.Builder video() {
    return new Video.Builder().id("abc").title("A title").owner("someone")
        .editUri(Uri.parse("http://gdata.example/edit/abc")).addStream(HQ_STREAM);
  }

  @Test
  public void isMonetizedOnlyInListedCountriesInAnyCase() {
    Video video = video().addMonetizedCountry("us").addMonetizedCountry("GB").build();
    assertTrue(video.isMonetized("US"));
    assertTrue(video.isMonetized("gb"));
    assertFalse(video.isMonetized("DE"));
    assertFalse(video.isMonetized(null));
  }

  @Test
  public void buildUponChangesOnlyWhatIsSet() {
    Date published = new Date(995000L);
    Video original = video().duration(10).movie(true).addMonetizedCountry("US").build();
    Video changed = original.buildUpon().duration(42).publishedDate(published).build();
    assertEquals(42, changed.duration);
    assertEquals(published, changed.publishedDate);
    assertEquals("abc", changed.id);
    assertEquals(original.editUri, changed.editUri);
    assertTrue(changed.isMovie());
    assertTrue(changed.isMonetized("US"));
    assertEquals(original.streams, changed.streams);
    assertEquals(10, original.duration);
  }

  @Test
  public void survivesSerializationWithItsUris() throws Exception {
    Video original = video().captionTracksUri(Uri.parse("http://gdata.example/captions"))
        .state(Video.State.COUNTRY_RESTRICTED).publishedDate(new Date(1000L))
        .showSubtitlesByDefault(true).defaultSubtitleLanguageCode("fr").build();

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(original);
    out.close();
    Video copy = (Video) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
        .readObject();

    assertEquals("abc", copy.id);
    assertEquals(original.editUri, copy.editUri);
    assertEquals(original.captionTracksUri, copy.captionTracksUri);
    assertEquals(Video.State.COUNTRY_RESTRICTED, copy.state);
    assertEquals(new Date(1000L), copy.publishedDate);
    assertEquals("fr", copy.getDefaultSubtitleLanguageCode());
    assertTrue(copy.showSubtitlesByDefault);
    assertTrue(copy.streams.contains(HQ_STREAM));
  }

  @Test
  public void streamsAreEqualByValue() {
    Stream same = HQ_STREAM.buildUpon().build();
    assertEquals(HQ_STREAM, same);
    assertEquals(HQ_STREAM.hashCode(), same.hashCode());
    Stream decorated = HQ_STREAM.buildUpon()
        .uri(HQ_STREAM.uri.buildUpon().appendQueryParameter("androidcid", "x").build()).build();
    assertNotEquals(HQ_STREAM, decorated);
    assertEquals(Stream.Quality.SD, decorated.quality);
  }
}
