/*
 * Two asynchronous lookups: a video id yields its SubtitleTrack list, and a SubtitleTrack yields
 * its Subtitle, so tracks from the first call feed the second.
 */
package com.google.android.youtube.core.client;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.model.Subtitle;
import com.google.android.youtube.core.model.SubtitleTrack;

import java.util.List;

/** Subtitle track lists and track texts from the timed-text server. */
public interface SubtitlesClient {

  void requestSubtitleTracks(String videoId, Callback<String, List<SubtitleTrack>> callback);

  void requestSubtitle(SubtitleTrack track, Callback<SubtitleTrack, Subtitle> callback);
}
