/*
 * Identifies a subtitle track by language code, track name and video id, and gives its display
 * text through toString. equals and hashCode both cover all three fields through the null-tolerant
 * eq helper, so two nulls in the same field count as equal. Tracks can therefore serve as keys in
 * hash-based collections.
 */
package com.google.android.youtube.core.model;

import java.util.Locale;

/**
 * One subtitle track of a video. It is also the request for the track's text, so two tracks are
 * equal when all their fields are. An empty languageCode stands for "subtitles off".
 */
public final class SubtitleTrack {

  public final String languageCode;
  /** The track's own name, may be empty. */
  public final String trackName;
  public final String videoId;

  public SubtitleTrack(String languageCode, String trackName, String videoId) {
    this.languageCode = languageCode;
    this.trackName = trackName;
    this.videoId = videoId;
  }

  /** The same track, for the given video. */
  public SubtitleTrack(SubtitleTrack base, String videoId) {
    // Keeps the base's language and name but drops its video id, so the result is equal only to
    // tracks of the new video.
    this(base.languageCode, base.trackName, videoId);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof SubtitleTrack)) {
      return false;
    }
    SubtitleTrack other = (SubtitleTrack) o;
    return eq(languageCode, other.languageCode) && eq(trackName, other.trackName)
        && eq(videoId, other.videoId);
  }

  @Override
  public int hashCode() {
    int result = languageCode == null ? 0 : languageCode.hashCode();
    result = 31 * result + (trackName == null ? 0 : trackName.hashCode());
    return 31 * result + (videoId == null ? 0 : videoId.hashCode());
  }

  /** The row text of the track picker: the track name if set, else the language's name. */
  @Override
  public String toString() {
    if (trackName != null && trackName.length() > 0) {
      return trackName;
    }
    // The name comes out in the device's default locale. A code Locale doesn't know is returned as
    // the code itself.
    return new Locale(languageCode).getDisplayName();
  }

  private static boolean eq(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
