/*
 * Turns navigation requests into activity launches from one host activity. Each method builds the
 * target screen's intent, mostly through that screen's createIntent factory, and starts it from
 * the wrapped activity. toBrowse, toHome, toMyChannel, toMyFavorites and toWatchLater first check
 * the host's type and do nothing when the host already is that screen. Repeating one of those
 * requests therefore does not stack a duplicate screen.
 */
package com.google.android.youtube.app.froyo.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.R;

public class PhoneNavigation implements Navigation {

  /**
   * Every launch starts from this activity, and the instanceof checks compare against its type.
   */
  private final Activity activity;

  public PhoneNavigation(Activity activity) {
    this.activity = activity;
  }
  
  public void toBrowse() {
    if (!(activity instanceof CategoriesActivity)) {
      activity.startActivity(CategoriesActivity.createIntent(activity));
    }
  }

  public void toChannel(String userId) {
    activity.startActivity(ChannelActivity.createIntent(activity, userId));
  }

  public void toChannel(String username, int selectedTabId, Uri uri) {
    activity.startActivity(ChannelActivity.createIntent(activity, username, selectedTabId, uri));
  }

  public void toHome() {
    if (!(activity instanceof HomeActivity)) {
      activity.startActivity(HomeActivity.createIntent(activity));
    }
  }

  public void toMyChannel() {
    if (!(activity instanceof MyChannelActivity)) {
      activity.startActivity(MyChannelActivity.createIntent(activity));
    }
  }

  public void toMyUploads() {
    // Unlike toMyChannel, this launches even from MyChannelActivity, passing R.id.uploads to the
    // intent factory as the tab selection.
    activity.startActivity(MyChannelActivity.createIntent(activity, R.id.uploads));
  }

  public void toMyFavorites() {
    if (!(activity instanceof MyFavoritesActivity)) {
      activity.startActivity(MyFavoritesActivity.createIntent(activity));
    }
  }

  public void toWatchLater() {
    if (!(activity instanceof WatchLaterActivity)) {
      activity.startActivity(WatchLaterActivity.createIntent(activity));
    }
  }

  public void toPlaylist(Uri playlistUri, boolean authenticate) {
    activity.startActivity(PlaylistActivity.createIntent(activity, playlistUri, authenticate));
  }

  public void toSearch(String query) {
    activity.startActivity(ResultsActivity.createIntent(activity, query));
  }

  public void toSettings() {
    // Settings is opened with a plain explicit intent that carries no extras.
    activity.startActivity(new Intent(activity, SettingsActivity.class));
  }

  public void toWatch(String videoId, boolean authenticate) {
    activity.startActivity(WatchActivity.createIntent(activity, videoId, authenticate));
  }

  public void toWatchArtist(String artistId) {
    activity.startActivity(WatchActivity.createArtistIntent(activity, artistId));
  }

  public void toWatchFavorite(String videoId, Uri editUri) {
    // Passes the favorite's edit URI along with its id.
    activity.startActivity(WatchActivity.createFavoriteIntent(activity, videoId, editUri));
  }

  public void toWatchPlaylist(Uri playlistUri, int position, boolean authenticate) {
    activity.startActivity(WatchActivity.createPlaylistIntent(activity, playlistUri, position, authenticate));
  }

  public void toEditVideo(Video video) {
    activity.startActivity(EditVideoActivity.createIntent(activity, video));
  }

}
