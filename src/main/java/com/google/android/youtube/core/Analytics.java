/*
 * Declares the tracking calls for pages, user actions and playback, plus the list of places a
 * played video can be picked from. LoggingAnalytics implements every call by writing one info line
 * through L, so its events appear only in the device log.
 */
package com.google.android.youtube.core;

import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.Video;

/** Usage tracking: pages seen, user actions and playback events. */
public interface Analytics {

  /** Where a played video was picked from. */
  enum VideoCategory {
    /**
     * LoggingAnalytics prints these constants by name, so renaming one changes the logged text.
     */
    HomeFeed,
    SearchResults,
    UploaderNotification,
    Playlist,
    WatchLater,
    Uploads,
    Favorites,
    RelatedVideos,
    RelatedArtist,
    ArtistTracks,
    ChannelUploads,
    ChannelFavorites,
    ChannelActivity,
    Browse
  }

  void trackPage(String page);

  void trackEvent(String action);

  void trackEvent(String action, String label);

  void trackEvent(String action, String label, int value);

  void trackPlaySelectedEvent(VideoCategory category, int position);

  /** {@code quality} may be null. */
  void trackPlaybackEvent(String action, Video video, Stream.Quality quality);

  void trackPlaybackEvent(String action, Video video, Stream.Quality quality, int value);

  /** Analytics that only logs each event through {@link L}: no tracking library is used. */
  class LoggingAnalytics implements Analytics {

    @Override
    public void trackPage(String page) {
      // L prefixes each line with the caller's class name after the last dot. Here that is
      // "Analytics$LoggingAnalytics: ".
      L.i("page " + page);
    }

    @Override
    public void trackEvent(String action) {
      L.i("event " + action);
    }

    @Override
    public void trackEvent(String action, String label) {
      L.i("event " + action + " label=" + label);
    }

    @Override
    public void trackEvent(String action, String label, int value) {
      L.i("event " + action + " label=" + label + " value=" + value);
    }

    @Override
    public void trackPlaySelectedEvent(VideoCategory category, int position) {
      L.i("play selected " + category + " position=" + position);
    }

    @Override
    public void trackPlaybackEvent(String action, Video video, Stream.Quality quality) {
      // A null video is logged as "video=null" instead of being dereferenced, and a null quality
      // prints as null.
      L.i("playback " + action + " video=" + (video != null ? video.id : null)
          + " quality=" + quality);
    }

    @Override
    public void trackPlaybackEvent(String action, Video video, Stream.Quality quality, int value) {
      L.i("playback " + action + " video=" + (video != null ? video.id : null)
          + " quality=" + quality + " value=" + value);
    }
  }
}
