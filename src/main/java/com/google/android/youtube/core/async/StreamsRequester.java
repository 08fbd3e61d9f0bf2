/*
 * Wraps a video requester and turns each Video answer into a VideoStreams choice; errors pass
 * through unchanged. The HD allowance is fixed at construction. Each answer's streams are filtered
 * by MIME type, 3D support and HD, then ranked to pick the best and the smallest stream.
 */
package com.google.android.youtube.core.async;

import android.content.Context;

import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;

import java.util.Set;

/**
 * Picks the playable streams of a video: asks the video requester with the same request and keeps
 * the streams of a supported MIME type, leaving out 3D unless supported and 720p unless the screen
 * may play it on a device that is not slow. {@code lo} is the smallest and {@code hi} the best
 * stream left; both are null when none is left.
 */
public class StreamsRequester implements Requester<GDataRequest, VideoStreams> {

  private final Requester<GDataRequest, Video> videoRequester;
  private final boolean allowHd;
  private final boolean supports3D;
  private final Set<String> supportedMimeTypes;

  public StreamsRequester(Context context, Requester<GDataRequest, Video> videoRequester,
      boolean screenMayPlay720P, boolean isSlowDevice, boolean supports3D,
      Set<String> supportedMimeTypes) {
    this.videoRequester = videoRequester;
    // HD needs both a screen that may play 720p and a device that is not slow.
    this.allowHd = screenMayPlay720P && !isSlowDevice;
    this.supports3D = supports3D;
    this.supportedMimeTypes = supportedMimeTypes;
  }

  @Override
  public void request(GDataRequest request, final Callback<GDataRequest, VideoStreams> callback) {
    videoRequester.request(request, new Callback<GDataRequest, Video>() {
      @Override
      public void onResponse(GDataRequest request, Video video) {
        callback.onResponse(request, pick(video));
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }

  private VideoStreams pick(Video video) {
    Stream hi = null;
    Stream lo = null;
    // A 3D video on a device without 3D support yields no streams at all, so hi and lo stay null.
    if (supports3D || !video.is3d) {
      for (Stream stream : video.streams) {
        // Either marker counts: a stream labelled HD or one at least 720 pixels tall.
        boolean hd = stream.quality == Stream.Quality.HD || stream.height >= 720;
        if (!supportedMimeTypes.contains(stream.mimeType) || (hd && !allowHd)) {
          continue;
        }
        if (hi == null || rank(stream) > rank(hi)) {
          hi = stream;
        }
        if (lo == null || rank(stream) < rank(lo)) {
          lo = stream;
        }
      }
    }
    // The flag is true only when two different streams were kept; for a single stream or none it
    // is false.
    return new VideoStreams(hi, lo, hi != lo);
  }

  private static int rank(Stream stream) {
    // Quality dominates and height breaks ties; e.g. a quality with ordinal 1 at 360 pixels ranks
    // 100360, above an ordinal-0 stream of any realistic height.
    return stream.quality.ordinal() * 100000 + stream.height;
  }
}
