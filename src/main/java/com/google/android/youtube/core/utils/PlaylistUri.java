/*
 * Recognizes the three path shapes of a playlist link and keeps only the playlist id.
 */
package com.google.android.youtube.core.utils;

import android.net.Uri;

import java.util.List;

/** A parsed playlist link. */
public class PlaylistUri {

  public final String playlistId;

  public PlaylistUri(String playlistId) {
    this.playlistId = playlistId;
  }

  /**
   * Parses {@code http(s)://<service web host>/playlist?list=<id>},
   * {@code .../view_play_list?p=<id>} and {@code .../p/<id>}. A "PL" prefix of the id is dropped:
   * GData names playlists without it. Returns null when the link is not a playlist link.
   */
  public static PlaylistUri fromUri(Uri uri) {
    if (uri == null || !WatchUri.isWebLink(uri)) {
      return null;
    }
    List<String> segments = uri.getPathSegments();
    String id = null;
    // The path must have exactly these segments: /playlist/x or /p/x/y matches no branch and gives
    // null.
    if (segments.size() == 1 && "playlist".equals(segments.get(0))) {
      id = uri.getQueryParameter("list");
    } else if (segments.size() == 1 && "view_play_list".equals(segments.get(0))) {
      id = uri.getQueryParameter("p");
    } else if (segments.size() == 2 && "p".equals(segments.get(0))) {
      id = segments.get(1);
    }
    // The length check keeps an id that is only "PL": "PLabc" becomes "abc", but "PL" stays "PL".
    if (id != null && id.length() > 2 && id.startsWith("PL")) {
      id = id.substring(2);
    }
    return id == null || id.length() == 0 ? null : new PlaylistUri(id);
  }
}
