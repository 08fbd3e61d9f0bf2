/*
 * Fans out one thumbnail request per URI and waits for all of them. Each answer or error fills its
 * slot in a shared array under a lock, and a shared countdown tracks how many are still
 * outstanding. The last arrival blends the non-null bitmaps in URI order and reports once. Failed
 * images are simply left out, so callers never get onError from this requester.
 */
package com.google.android.youtube.core.async;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** Fetches every image of a list of URIs and blends the ones that arrived into one bitmap. */
public class BitmapBlendRequester implements Requester<List<Uri>, Bitmap> {

  /** Combines several bitmaps into one. */
  public interface BitmapBlender {
    Bitmap blend(List<Bitmap> bitmaps);
  }

  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final BitmapBlender blender;

  public BitmapBlendRequester(Requester<Uri, Bitmap> thumbnailRequester, BitmapBlender blender) {
    this.thumbnailRequester = thumbnailRequester;
    this.blender = blender;
  }

  @Override
  public void request(final List<Uri> request, final Callback<List<Uri>, Bitmap> callback) {
    // Slot i holds the bitmap for URI i, so the blend keeps request order whatever order answers
    // arrive in; the array also serves as the lock.
    final Bitmap[] bitmaps = new Bitmap[request.size()];
    // One-element array so the anonymous callbacks can decrement the shared count.
    final int[] left = {request.size()};
    // With no URIs no callback would ever count down, so the empty blend is reported at once.
    if (left[0] == 0) {
      callback.onResponse(request, blender.blend(new ArrayList<Bitmap>()));
      return;
    }
    for (int i = 0; i < request.size(); i++) {
      final int index = i;
      thumbnailRequester.request(request.get(i), new Callback<Uri, Bitmap>() {
        @Override
        public void onResponse(Uri uri, Bitmap bitmap) {
          done(index, bitmap);
        }

        @Override
        public void onError(Uri uri, Exception exception) {
          done(index, null);
        }

        private void done(int index, Bitmap bitmap) {
          List<Bitmap> arrived = new ArrayList<Bitmap>();
          synchronized (bitmaps) {
            bitmaps[index] = bitmap;
            // Only the call that takes the count to zero goes on; e.g. with three URIs and one
            // failure, the third arrival blends the two bitmaps that came back.
            if (--left[0] > 0) {
              return;
            }
            for (Bitmap b : bitmaps) {
              if (b != null) {
                arrived.add(b);
              }
            }
          }
          // Blending and the callback run outside the lock, on whatever thread delivered the last
          // answer.
          callback.onResponse(request, blender.blend(arrived));
        }
      });
    }
  }
}
