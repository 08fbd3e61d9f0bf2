package com.google.android.youtube.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.youtube.core.client.DefaultMusicClientTest.Result;
import com.google.android.youtube.core.model.Subtitle;
import com.google.android.youtube.core.model.SubtitleTrack;
import com.google.android.youtube.core.model.VastAd;
import com.google.android.youtube.core.player.StandIn;
import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.client.HttpResponseException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Executor;

/** The stats, subtitles and ads clients against the stand-in, reached through UriRewriter. */
@RunWith(RobolectricTestRunner.class)
public class DefaultClientsTest {

  private static final Executor DIRECT = Runnable::run;
  private final UriRewriter rewriter = new UriRewriter(null);

  @BeforeClass
  public static void startStandIn() throws Exception {
    StandIn.start();
  }

  @AfterClass
  public static void stopStandIn() {
    StandIn.stop();
  }

  @Test
  public void statsPingReachesTheStandIn() {
    Result<Uri, Void> answer = new Result<Uri, Void>();
    Uri ping = Uri.parse("http://s2.youtube.com/s?ns=yt&docid=v1&ctp=1");
    new DefaultStatsClient(DIRECT, rewriter).ping(ping, answer);
    StandIn.await("/s2.youtube.com/s?ns=yt&docid=v1&ctp=1");
    assertEquals(ping, answer.request);
  }

  @Test
  public void subtitleTracksAreListedAndATrackIsRead() {
    DefaultSubtitlesClient client = new DefaultSubtitlesClient(DIRECT, rewriter);
    Result<String, List<SubtitleTrack>> tracks = new Result<String, List<SubtitleTrack>>();
    client.requestSubtitleTracks("captioned1", tracks);
    assertEquals("captioned1", tracks.request);
    assertEquals(List.of(new SubtitleTrack("de", "", "captioned1"),
        new SubtitleTrack("en", "", "captioned1")), tracks.response);

    Result<SubtitleTrack, Subtitle> track = new Result<SubtitleTrack, Subtitle>();
    client.requestSubtitle(tracks.response.get(1), track);
    Subtitle subtitle = track.response;
    assertNull(subtitle.getTextAt(1499));
    assertEquals("Hello & welcome", subtitle.getTextAt(1500));
    assertEquals("Hello & welcome", subtitle.getTextAt(3499));
    assertNull(subtitle.getTextAt(3500));
    assertEquals("Second line", subtitle.getTextAt(4000));
  }

  @Test
  public void missingTrackListIsAnError() {
    Result<String, List<SubtitleTrack>> tracks = new Result<String, List<SubtitleTrack>>();
    new DefaultSubtitlesClient(DIRECT, rewriter).requestSubtitleTracks("nothing1", tracks);
    assertEquals(404, ((HttpResponseException) tracks.error).getStatusCode());
  }

  @Test
  public void vastDocumentIsReadIntoAnAd() {
    Result<String, VastAd> answer = new Result<String, VastAd>();
    new DefaultAdsClient(DIRECT, rewriter).requestAd("monetized1", true, answer);
    VastAd ad = answer.response;
    String ping = "http://pubads.g.doubleclick.net/pagead/ping?ad=ad1&event=";
    // The highest MP4 for HQ; the FLV is not playable.
    assertEquals("http://pubads.g.doubleclick.net/media/ad1.mp4?q=high", ad.streamUri.toString());
    assertEquals("http://www.example.com/advertiser", ad.clickthroughUri.toString());
    assertEquals(ping + "click", ad.clickthroughPingUri.toString());
    assertEquals(ping + "impression", ad.impressionUri.toString());
    assertEquals(ping + "firstQuartile", ad.firstQuartilePingUri.toString());
    assertEquals(ping + "midpoint", ad.midpointPingUri.toString());
    assertEquals(ping + "thirdQuartile", ad.thirdQuartilePingUri.toString());
    assertEquals(ping + "complete", ad.completePingUri.toString());
    assertEquals(ping + "close", ad.closePingUri.toString());
  }

  @Test
  public void wrapperIsFollowedAndInnerValuesWin() {
    Result<String, VastAd> answer = new Result<String, VastAd>();
    new DefaultAdsClient(DIRECT, rewriter).requestAd("wrapped1", false, answer);
    assertEquals("wrapped1", answer.request);
    assertEquals("http://pubads.g.doubleclick.net/media/ad1.mp4?q=low", answer.response.streamUri.toString());
    assertTrue(answer.response.impressionUri.toString().endsWith("ad=ad1&event=impression"));
  }

  @Test
  public void documentWithoutAnAdIsNoAd() {
    Result<String, VastAd> answer = new Result<String, VastAd>();
    new DefaultAdsClient(DIRECT, rewriter).requestAd("noad2", false, answer);
    assertEquals("noad2", answer.request);
    assertNull(answer.response);
    assertNull(answer.error);
  }

  @Test
  public void missingAdDocumentIsAnError() {
    Result<String, VastAd> answer = new Result<String, VastAd>();
    new DefaultAdsClient(DIRECT, rewriter).requestAd("noad1", false, answer);
    assertEquals("noad1", answer.request);
    assertTrue(answer.error instanceof HttpResponseException);
  }
}
