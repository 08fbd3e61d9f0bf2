package com.google.android.youtube.app;

import android.net.Uri;

import com.google.android.youtube.core.model.Video;

/**
 * Screen-level moves within the app; each method goes to one destination.
 */
public interface Navigation {

  void toBrowse();

  void toChannel(String user);

  /**
   * Opens the channel with a chosen tab and feed instead of its defaults.
   */
  void toChannel(String user, int selectedTab, Uri feed);

  void toEditVideo(Video video);

  void toHome();

  void toMyChannel();

  void toMyFavorites();

  void toMyUploads();

  void toPlaylist(Uri playlist, boolean authenticate);

  /**
   * Goes to search with the given {@code query}.
   */
  void toSearch(String query);

  /**
   * Goes to settings.
   */
  void toSettings();

  /**
   * Goes to the watch page.
   */
  void toWatch(String videoId, boolean authenticate);

  void toWatchArtist(String artistId);

  /**
   * Goes to the watch page for a favorite video.
   */
  void toWatchFavorite(String videoId, Uri uri);

  void toWatchLater();

  /**
   * selectedVideoIndex picks the video within the playlist to start from.
   */
  void toWatchPlaylist(Uri playlist, int selectedVideoIndex, boolean authenticate);

}
