/*
 * Asks the music service for video data and artist bundles by POSTing protobuf requests from
 * executor threads. Each public method builds a request with the country code, sends it through
 * HttpFetcher.post and parses the protobuf reply. The callback gets back the key it was given with
 * the result, or with an IOException; protobuf parse failures are IOExceptions too. The one-video
 * and many-video calls share fetchMusicVideos.
 */
package com.google.android.youtube.core.client;

import android.net.Uri;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.Optional;
import com.google.android.youtube.core.model.ArtistBundle;
import com.google.android.youtube.core.model.MusicVideo;
import com.google.android.youtube.core.model.proto.MobileMusic.MobileArtistBundle;
import com.google.android.youtube.core.model.proto.MobileMusic.MobileGetArtistOneCallRequest;
import com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataRequest;
import com.google.android.youtube.core.model.proto.MobileMusic.MobileGetMusicVideoDataResponse;
import com.google.android.youtube.core.model.proto.MobileMusic.MobileMusicVideoData;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.UriRewriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Asks the music service over HTTP: each request POSTs a MobileMusic protobuf message to the music
 * address (after the UriRewriter) and parses the protobuf answer. Runs on the executor; callbacks
 * arrive there with the request object they were given.
 */
public class DefaultMusicClient implements MusicClient {

  /** The music service's public address; a run can redirect it through the UriRewriter. */
  private static final Uri MUSIC_BASE_URI = Uri.parse("http://music.youtube.com/mobile/");

  /**
   * Content type of every POST body.
   */
  private static final String PROTOBUF_TYPE = "application/x-protobuf";

  private final Executor executor;
  private final HttpFetcher fetcher;
  /**
   * Sent with every request; the constructor rejects null or empty.
   */
  private final String countryCode;

  public DefaultMusicClient(Executor executor, UriRewriter uriRewriter, String countryCode) {
    this.executor = Preconditions.checkNotNull(executor);
    this.fetcher = new HttpFetcher(Preconditions.checkNotNull(uriRewriter));
    this.countryCode = Preconditions.checkNotEmpty(countryCode);
  }

  public void requestMusicVideo(final String videoId,
      final Callback<String, Optional<MusicVideo>> callback) {
    executor.execute(new Runnable() {
      public void run() {
        List<MusicVideo> musicVideos;
        try {
          // One id goes through the list request; an empty answer means the video has no music
          // data and gives absent, otherwise the first entry is used.
          musicVideos = fetchMusicVideos(Collections.singletonList(videoId));
        } catch (IOException e) {
          callback.onError(videoId, e);
          return;
        }
        callback.onResponse(videoId, musicVideos.isEmpty()
            ? Optional.<MusicVideo>absent() : Optional.of(musicVideos.get(0)));
      }
    });
  }

  public void requestMusicVideos(final List<String> videoIds,
      final Callback<List<String>, List<MusicVideo>> callback) {
    executor.execute(new Runnable() {
      public void run() {
        List<MusicVideo> musicVideos;
        try {
          musicVideos = fetchMusicVideos(videoIds);
        } catch (IOException e) {
          callback.onError(videoIds, e);
          return;
        }
        callback.onResponse(videoIds, musicVideos);
      }
    });
  }

  public void requestArtistBundle(final String artistId,
      final Callback<String, ArtistBundle> callback) {
    executor.execute(new Runnable() {
      public void run() {
        ArtistBundle artistBundle;
        try {
          MobileGetArtistOneCallRequest request = MobileGetArtistOneCallRequest.newBuilder()
              .setArtistId(artistId)
              .setCountryCode(countryCode)
              .build();
          // The artist's address is the base address plus artist/<artistId>.
          Uri uri = MUSIC_BASE_URI.buildUpon().appendPath("artist").appendPath(artistId).build();
          // The artist address is POSTed through fetcher, and its reply is read as a
          // MobileArtistBundle, then converted.
          artistBundle = ArtistBundle.fromProto(MobileArtistBundle.parseFrom(
              new ByteArrayInputStream(fetcher.post(uri, PROTOBUF_TYPE, request.toByteArray()))));
        } catch (IOException e) {
          callback.onError(artistId, e);
          return;
        }
        callback.onResponse(artistId, artistBundle);
      }
    });
  }

  /** The music videos among videoIds, in the answer's order. */
  private List<MusicVideo> fetchMusicVideos(List<String> videoIds) throws IOException {
    MobileGetMusicVideoDataRequest request = MobileGetMusicVideoDataRequest.newBuilder()
        .setCountryCode(countryCode)
        .addAllVideoId(videoIds)
        .build();
    // All ids go in one request to the videodata path.
    MobileGetMusicVideoDataResponse response = MobileGetMusicVideoDataResponse.parseFrom(
        new ByteArrayInputStream(fetcher.post(
            MUSIC_BASE_URI.buildUpon().appendPath("videodata").build(), PROTOBUF_TYPE,
            request.toByteArray())));
    List<MusicVideo> musicVideos = new ArrayList<MusicVideo>();
    // Entries follow the reply's order, and ids without music data are left out, so the result can
    // be shorter than videoIds and cannot be matched by position.
    for (MobileMusicVideoData data : response.getMusicVideoList()) {
      musicVideos.add(MusicVideo.fromProto(data));
    }
    return musicVideos;
  }
}
