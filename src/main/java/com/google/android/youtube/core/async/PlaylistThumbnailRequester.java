/*
 * Chains two requesters. The playlist's video page comes first, then the thumbnail URIs of its
 * leading videos go to the blend requester. The blended bitmap is reported against the original
 * playlist request, and errors from the page request pass straight through.
 */
package com.google.android.youtube.core.async;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Video;

import java.util.ArrayList;
import java.util.List;

/** Given a playlist-videos request, blends the thumbnails of the playlist's first videos. */
public class PlaylistThumbnailRequester implements Requester<GDataRequest, Bitmap> {

  /**
   * At most this many thumbnails are blended.
   */
  private static final int MAX_THUMBNAILS = 3;

  private final Requester<GDataRequest, Page<Video>> videosRequester;
  private final BitmapBlendRequester blendRequester;

  public PlaylistThumbnailRequester(Requester<GDataRequest, Page<Video>> videosRequester,
      BitmapBlendRequester blendRequester) {
    this.videosRequester = videosRequester;
    this.blendRequester = blendRequester;
  }

  @Override
  public void request(GDataRequest request, final Callback<GDataRequest, Bitmap> callback) {
    videosRequester.request(request, new Callback<GDataRequest, Page<Video>>() {
      @Override
      public void onResponse(final GDataRequest request, Page<Video> page) {
        List<Uri> uris = new ArrayList<Uri>();
        for (Video video : page.entries) {
          // Checked before adding, so the loop stops once three URIs are collected; videos without
          // a thumbnail are skipped and do not count.
          if (uris.size() == MAX_THUMBNAILS) {
            break;
          }
          if (video.thumbnailUri != null) {
            uris.add(video.thumbnailUri);
          }
        }
        // An empty page, or one whose videos have no thumbnails, sends an empty list, which the
        // blend requester answers at once with an empty blend.
        blendRequester.request(uris, new Callback<List<Uri>, Bitmap>() {
          @Override
          public void onResponse(List<Uri> uris, Bitmap bitmap) {
            // Reports against the request from the page answer, which by the Requester contract is
            // the caller's own object.
            callback.onResponse(request, bitmap);
          }

          @Override
          public void onError(List<Uri> uris, Exception exception) {
            callback.onError(request, exception);
          }
        });
      }

      @Override
      public void onError(GDataRequest request, Exception exception) {
        callback.onError(request, exception);
      }
    });
  }
}
