/*
 * Declares the asynchronous GData operations. Each takes a GDataRequest and a callback typed by
 * that request and the expected model, so results and errors come back keyed by the request object
 * the caller passed. Methods that change data report a Void result.
 */
package com.google.android.youtube.core.client;

import android.net.Uri;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;

/** The GData requests of the player, playlists, uploads and watch later screens. */
public interface GDataClient {

  void requestVideo(GDataRequest request, Callback<GDataRequest, Video> callback);

  void requestMyVideo(GDataRequest request, Callback<GDataRequest, Video> callback);

  void requestStreams(GDataRequest request, Callback<GDataRequest, VideoStreams> callback);

  void requestMyStreams(GDataRequest request, Callback<GDataRequest, VideoStreams> callback);

  void requestBranding(GDataRequest request, Callback<GDataRequest, Branding> callback);

  void requestLiveEvent(GDataRequest request, Callback<GDataRequest, LiveEvent> callback);

  void requestMyProfile(GDataRequest request, Callback<GDataRequest, UserProfile> callback);

  void requestPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback);

  void requestMyPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback);

  void requestPlaylistVideos(GDataRequest request, Callback<GDataRequest, Page<Video>> callback);

  void requestMyPlaylistVideos(GDataRequest request, Callback<GDataRequest, Page<Video>> callback);

  /**
   * The result is a plain Uri rather than a model object.
   */
  void requestUploadDestination(GDataRequest request, Callback<GDataRequest, Uri> callback);

  /**
   * Success carries no value; only the request comes back to onResponse.
   */
  void addToWatchLater(GDataRequest request, Callback<GDataRequest, Void> callback);

  void removeFromWatchLater(GDataRequest request, Callback<GDataRequest, Void> callback);

  void editMetadata(GDataRequest request, Callback<GDataRequest, Video> callback);

  /**
   * Unlike the other members, this returns a Requester rather than taking a callback, so callers
   * issue the page requests through it themselves.
   */
  Requester<GDataRequest, Page<Video>> getWatchLaterRequester();

  /** Drops the cached pages of the user's uploads, e.g. after an upload. */
  void evictMyUploads();
}
