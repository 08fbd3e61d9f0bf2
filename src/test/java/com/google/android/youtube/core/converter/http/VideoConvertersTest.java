/*
 * Runs Atom XML through the two video converters and checks the Video and Page models they build.
 * Each test builds an HttpResponse with the Atom helpers and hands it to VideoResponseConverter or
 * VideoPageResponseConverter, both sharing one XmlParser, then asserts on the result. The boolean
 * given to each converter selects the larger thumbnail. FULL_ENTRY drives the field-by-field
 * checks, and minimal entries from Atom.video probe defaults, playback state and rejected input.
 */
package com.google.android.youtube.core.converter.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.Video;

import org.apache.http.HttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class VideoConvertersTest {

  /**
   * Holds one of nearly every element the converter reads, so a single parse can check all fields.
   * The top-level title differs from media:title, and the test expects media:title to be used.
   * Monetized countries are written lowercase and space separated, while the lookups below use
   * uppercase.
   */
  private static final String FULL_ENTRY = "<title>ignored</title>"
      + "<published>2012-01-15T10:20:30.000+01:00</published>"
      + "<author><name>alice</name></author>"
      + "<link rel='alternate' href='http://www.example/watch?v=abc'/>"
      + "<link rel='edit' href='" + Atom.API + "users/default/favorites/f1'/>"
      + "<link rel='http://gdata.youtube.com/schemas/2007#video.captionTracks'"
      + " href='" + Atom.API + "videos/abc/captions'/>"
      + "<gd:comments><gd:feedLink href='" + Atom.API + "videos/abc/comments'/></gd:comments>"
      + "<media:group><yt:videoid>abc</yt:videoid><media:title>A title</media:title>"
      + "<media:description>Words</media:description>"
      + "<media:category label='Music label'>Music</media:category>"
      + "<media:keywords>a, b</media:keywords><yt:duration seconds='215'/>"
      + "<media:thumbnail url='http://i.example/abc/default.jpg' yt:name='default'/>"
      + "<media:thumbnail url='http://i.example/abc/hqdefault.jpg' yt:name='hqdefault'/>"
      + "<media:content url='http://v.example/abc?itag=17' type='video/3gpp'/>"
      + "<media:content url='http://v.example/abc' yt:format='22' type='video/mp4'"
      + " width='1280' height='720'/>"
      + "<media:content url='http://v.example/abc.swf' type='application/x-shockwave-flash'/>"
      + "<media:rating scheme='urn:simple'>adult</media:rating>"
      + "</media:group>"
      + "<yt:statistics viewCount='1234' favoriteCount='5'/>"
      + "<yt:rating numLikes='10' numDislikes='2'/>"
      + "<yt:hd/><yt:partner/><yt:claimed/><yt:movie/><yt:monetized>us de</yt:monetized>"
      + "<yt:subtitles lang='fr' byDefault='true' always='false'/>";

  private final XmlParser parser = new XmlParser();

  /**
   * Builds a new converter on each call; large decides which thumbnail becomes thumbnailUri, as
   * the second test shows.
   */
  private Video video(String content, boolean large) throws Exception {
    return new VideoResponseConverter(parser, large).convertResponse(Atom.entry(content));
  }

  @Test
  public void videoEntryFillsEveryField() throws Exception {
    Video video = video(FULL_ENTRY, false);
    assertEquals("abc", video.id);
    assertEquals("A title", video.title);
    assertEquals("alice", video.owner);
    assertEquals("Words", video.description);
    assertEquals("Music label", video.categoryLabel);
    assertTrue(video.couldBeMusicVideo());
    assertEquals("a, b", video.tags);
    // 10:20:30 at +01:00 is 09:20:30 UTC on 2012-01-15. That is 1325376000 s for 2012-01-01, plus
    // 14 days (1209600 s), plus 33630 s, giving 1326619230 s, here in milliseconds.
    assertEquals(1326619230000L, video.publishedDate.getTime());
    assertEquals(215, video.duration);
    assertEquals(1234, video.viewCount);
    assertEquals(10, video.likesCount);
    assertEquals(2, video.dislikesCount);
    assertEquals(Video.State.PLAYABLE, video.state);
    assertEquals(Uri.parse("http://i.example/abc/default.jpg"), video.thumbnailUri);
    assertEquals(Uri.parse(Atom.API + "users/default/favorites/f1"), video.editUri);
    assertEquals(Uri.parse(Atom.API + "videos/abc/comments"), video.commentsUri);
    assertEquals(Uri.parse(Atom.API + "videos/abc/captions"), video.captionTracksUri);
    assertEquals(Uri.parse("http://www.example/watch?v=abc"), video.watchUri);
    assertFalse(video.isLive());
    // Each flag comes from an element in FULL_ENTRY: yt:hd, the adult media:rating, yt:claimed and
    // yt:movie. The entry also carries yt:partner, and the test expects branding to be possible.
    assertTrue(video.isHd && video.adultContent && video.claimed && video.isMovie());
    assertTrue(video.couldHaveBranding());
    assertFalse(video.is3d || video.moderatedAutoplay);
    // The lowercase de in the XML matches the uppercase DE query, while FR, which is not listed,
    // does not match.
    assertTrue(video.isMonetized("DE"));
    assertFalse(video.isMonetized("FR"));
    assertEquals("fr", video.getDefaultSubtitleLanguageCode());
    assertTrue(video.showSubtitlesByDefault);
    assertFalse(video.showSubtitlesAlways);

    // The first two streams follow the first two media:content elements: the 3gpp one as LOW, then
    // the yt:format 22 mp4 as HD with its size. The Flash content is still kept, making three in
    // all.
    Iterator<Stream> streams = video.streams.iterator();
    Stream low = streams.next();
    assertEquals(Stream.Quality.LOW, low.quality);
    assertEquals("video/3gpp", low.mimeType);
    Stream hd = streams.next();
    assertEquals(Stream.Quality.HD, hd.quality);
    assertEquals(1280, hd.width);
    assertEquals(720, hd.height);
    assertEquals(3, video.streams.size());
  }

  @Test
  public void largeTakesTheLargerThumbnailAndMissingFieldsDefault() throws Exception {
    // With large set, the same entry yields the hqdefault thumbnail instead of default.
    assertEquals(Uri.parse("http://i.example/abc/hqdefault.jpg"),
        video(FULL_ENTRY, true).thumbnailUri);
    // Even with large set, the minimal Atom.video entry has no thumbnail or comments URI, zero
    // views, and a single stream that comes out as SD.
    Video plain = video(Atom.video("v1", ""), true);
    assertEquals("Title v1", plain.title);
    assertNull(plain.thumbnailUri);
    assertNull("comments disabled", plain.commentsUri);
    assertEquals(0, plain.viewCount);
    assertEquals(Stream.Quality.SD, plain.streams.iterator().next().quality);
    // The expected value is 3600500 ms after the full entry's, one hour and half a second later.
    assertEquals(1326622830500L, plain.publishedDate.getTime());
  }

  @Test
  public void stateFollowsControlAndStreams() throws Exception {
    // The state comes from yt:state inside app:control and is split by reasonCode. requesterRegion
    // gives COUNTRY_RESTRICTED, limitedSyndication gives NOT_AVAILABLE_ON_MOBILE, and a draft
    // being processed gives PROCESSING.
    assertEquals(Video.State.COUNTRY_RESTRICTED, video(Atom.video("v",
        "<app:control><yt:state name='restricted' reasonCode='requesterRegion'/></app:control>"),
        false).state);
    assertEquals(Video.State.PROCESSING, video(Atom.video("v",
        "<app:control><app:draft>yes</app:draft><yt:state name='processing'/></app:control>"),
        false).state);
    assertEquals(Video.State.NOT_AVAILABLE_ON_MOBILE, video(Atom.video("v",
        "<app:control><yt:state name='restricted' reasonCode='limitedSyndication'/>"
        + "</app:control>"), false).state);
    // An entry whose only stream is Flash is expected to be NOT_AVAILABLE_ON_MOBILE.
    String flashOnly = "<media:group><yt:videoid>f</yt:videoid><media:content"
        + " url='http://v.example/f.swf' type='application/x-shockwave-flash'/></media:group>";
    assertEquals(Video.State.NOT_AVAILABLE_ON_MOBILE, video(flashOnly, false).state);
    // The same Flash-only entry with a live.event link counts as live and PLAYABLE, so the live
    // link takes precedence over the Flash-only rule.
    Video live = video(flashOnly + "<link rel='http://gdata.youtube.com/schemas/2007#live.event'"
        + " href='" + Atom.API + "charts/live/events/e1'/>", false);
    assertTrue(live.isLive());
    assertEquals(Video.State.PLAYABLE, live.state);
  }

  @Test
  public void pageReadsFeedFieldsAndEveryEntry() throws Exception {
    // The feed carries openSearch paging values, self, next and previous links, and two entries,
    // only the first of which has its own edit link.
    HttpResponse response = Atom.feed("<openSearch:totalResults>42</openSearch:totalResults>"
        + "<openSearch:startIndex>11</openSearch:startIndex>"
        + "<openSearch:itemsPerPage>10</openSearch:itemsPerPage>"
        + "<link rel='self' href='" + Atom.API + "videos?start-index=11'/>"
        + "<link rel='next' href='" + Atom.API + "videos?start-index=21'/>"
        + "<link rel='previous' href='" + Atom.API + "videos?start-index=1'/>"
        + "<entry>" + Atom.video("v1", "<link rel='edit' href='" + Atom.API + "e/1'/>")
        + "</entry><entry>" + Atom.video("v2", "") + "</entry>");
    Page<Video> page = new VideoPageResponseConverter(parser, false).convertResponse(response);
    assertEquals(42, page.totalResults);
    assertEquals(11, page.startIndex);
    assertEquals(10, page.elementsPerPage);
    assertEquals(Uri.parse(Atom.API + "videos?start-index=21"), page.nextUri);
    assertEquals(Uri.parse(Atom.API + "videos?start-index=1"), page.previousUri);
    assertEquals(2, page.entries.size());
    assertEquals("v1", page.entries.get(0).id);
    assertEquals(Uri.parse(Atom.API + "e/1"), page.entries.get(0).editUri);
    // The second entry must not take the first entry's edit link, which shows that each entry is
    // parsed on its own.
    assertEquals("ownerv2", page.entries.get(1).owner);
    assertNull(page.entries.get(1).editUri);

    // A feed with zero results and no links gives a null next URI and an empty, non-null entry
    // list.
    Page<Video> last = new VideoPageResponseConverter(parser, false).convertResponse(
        Atom.feed("<openSearch:totalResults>0</openSearch:totalResults>"));
    assertNull("no next link at the end", last.nextUri);
    assertTrue(last.entries.isEmpty());
  }

  @Test
  public void badDocumentsAreConverterErrors() throws Exception {
    // Each response must be rejected: an entry without yt:videoid, a non-numeric viewCount, an
    // unparsable published date, XML cut off mid-element, and a whole feed given to the
    // single-entry converter.
    assertFails(Atom.entry("<media:group><media:title>no id</media:title></media:group>"));
    assertFails(Atom.entry(Atom.video("v", "<yt:statistics viewCount='many'/>")));
    assertFails(Atom.entry(Atom.video("v", "<published>yesterday</published>")));
    assertFails(Atom.response("<entry" + Atom.NS + "><title>cut"));
    assertFails(Atom.feed("<entry>" + Atom.video("v", "") + "</entry>"));
  }

  /**
   * Always checks against a converter built with large set to false.
   */
  private void assertFails(HttpResponse response) throws Exception {
    Atom.assertFails(new VideoResponseConverter(parser, false), response);
  }
}
