/*
 * Asynchronous music metadata lookups, each reporting through a Callback keyed by its own input:
 * one video id, a list of ids, or an artist id. A video that is not a music video comes back as a
 * normal result, absent or left out, not as an error.
 */
package com.google.android.youtube.core.client;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.Optional;
import com.google.android.youtube.core.model.ArtistBundle;
import com.google.android.youtube.core.model.MusicVideo;

import java.util.List;

/** Music metadata of videos and artists (protobuf messages of MobileMusic). */
public interface MusicClient {

  /** Absent when the video is not a music video. */
  void requestMusicVideo(String videoId, Callback<String, Optional<MusicVideo>> callback);

  /** Only the given videos that are music videos. */
  void requestMusicVideos(List<String> videoIds, Callback<List<String>, List<MusicVideo>> callback);

  void requestArtistBundle(String artistId, Callback<String, ArtistBundle> callback);
}
