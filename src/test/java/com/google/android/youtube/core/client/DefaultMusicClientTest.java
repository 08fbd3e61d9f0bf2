package com.google.android.youtube.core.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.Optional;
import com.google.android.youtube.core.model.ArtistBundle;
import com.google.android.youtube.core.model.MusicVideo;
import com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest;
import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.client.HttpResponseException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import stubs.GDataServer;

/** The music client against the stored music answers of the GData stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DefaultMusicClientTest {

  /**
   * Shared by all tests in the class; started in startServer and stopped in stopServer.
   */
  private static GDataServer server;

  /** Keeps what a callback heard (the other client tests use it too). */
  static class Result<R, E> implements Callback<R, E> {
    R request;
    E response;
    Exception error;

    public void onResponse(R request, E response) {
      this.request = request;
      this.response = response;
    }

    public void onError(R request, Exception error) {
      this.request = request;
      this.error = error;
    }
  }

  @BeforeClass
  public static void startServer() throws Exception {
    server = startMusicStandIn();
  }

  @AfterClass
  public static void stopServer() {
    server.stop();
  }

  /** Starts the GData stand-in and sends the music address to it. */
  public static GDataServer startMusicStandIn() throws IOException {
    GDataServer server = GDataServer.start(0);
    // The address returned by getBase goes into the property, so the client's music.youtube.com
    // addresses point at this server; artistBundleFor relies on this having run first.
    System.setProperty("rewrite.music.youtube.com", server.getBase("music.youtube.com"));
    return server;
  }

  /** A client whose callbacks run on the calling thread. */
  public static MusicClient client() {
    // A fresh client per call with country code "US", which the videodata test expects to find in
    // the posted request.
    return new DefaultMusicClient(Runnable::run, new UriRewriter(null), "US");
  }

  /** The bundle of an artist, fetched from the stand-in (rewrite already set). */
  public static ArtistBundle artistBundleFor(String artistId) {
    Result<String, ArtistBundle> result = new Result<String, ArtistBundle>();
    client().requestArtistBundle(artistId, result);
    // Null if the request failed, because only onResponse sets response.
    return result.response;
  }

  @Test
  public void musicVideoInfoIsPostedAndParsed() throws Exception {
    // Clears the request log so that the first recorded request is the one made below.
    server.clearRequests();
    Result<String, Optional<MusicVideo>> result = new Result<String, Optional<MusicVideo>>();
    client().requestMusicVideo("def456", result);

    MusicVideo musicVideo = result.response.get();
    assertEquals("def456", result.request);
    assertEquals("def456", musicVideo.videoId);
    assertEquals("artist-lanterns", musicVideo.artistId);
    assertEquals("The Paper Lanterns", musicVideo.artistName);
    assertEquals("Guitar Lesson One", musicVideo.trackName);
    assertEquals(310, musicVideo.duration);

    GDataServer.Request request = server.getRequests().get(0);
    assertEquals("POST", request.method);
    assertEquals("/music.youtube.com/mobile/videodata", request.uri);
    // The POST body is read back through its UTF-8 bytes as a MobileGetMusicVideoDataRequest, to
    // check the country code and the single requested id.
    MobileGetMusicVideoDataRequest sent = MobileGetMusicVideoDataRequest.newBuilder()
        .mergeFrom(request.body.getBytes(StandardCharsets.UTF_8)).build();
    assertEquals("US", sent.getCountryCode());
    assertEquals(Arrays.asList("def456"), sent.getVideoIdList());
  }

  @Test
  public void onlyMusicVideosComeBack() {
    Result<String, Optional<MusicVideo>> single = new Result<String, Optional<MusicVideo>>();
    client().requestMusicVideo("abc123", single);
    // For an id that is not a music video, the response is an Optional whose get returns null; the
    // response itself is not null.
    assertNull(single.response.get());

    List<String> ids = Arrays.asList("def456", "abc123");
    Result<List<String>, List<MusicVideo>> many = new Result<List<String>, List<MusicVideo>>();
    client().requestMusicVideos(ids, many);
    // The callback receives the very list instance that was passed in.
    assertTrue(many.request == ids);
    // The batch answer leaves out ids that are not music videos, so two ids give one video.
    assertEquals(1, many.response.size());
    assertEquals("def456", many.response.get(0).videoId);
  }

  @Test
  public void artistBundleHasArtistTracksAndRelatedArtists() {
    ArtistBundle bundle = artistBundleFor("artist-lanterns");
    assertEquals("The Paper Lanterns", bundle.artist.name);
    // The biography keeps its stored CRLF line break.
    assertEquals("A made-up band.\r\nStored test data.", bundle.artist.biography);
    assertEquals(2, bundle.artistTape.size());
    assertEquals("ghi789", bundle.artistTape.get(1).videoId);
    assertEquals(1, bundle.relatedArtists.size());
    assertEquals("artist-ferns", bundle.relatedArtists.get(0).id);
    assertEquals("Quiet Ferns", bundle.relatedArtists.get(0).name);
  }

  @Test
  public void unknownArtistIsAnError() {
    Result<String, ArtistBundle> result = new Result<String, ArtistBundle>();
    client().requestArtistBundle("no-such-artist", result);
    assertEquals("no-such-artist", result.request);
    // An unknown artist reaches onError with an HttpResponseException that carries status 404; the
    // cast fails the test if any other exception type arrives.
    assertEquals(404, ((HttpResponseException) result.error).getStatusCode());
  }
}
