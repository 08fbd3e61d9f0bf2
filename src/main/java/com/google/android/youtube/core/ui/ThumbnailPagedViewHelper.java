/*
 * Extends the paged list helper so that every page of entries it receives also starts thumbnail
 * downloads. onEntries takes each entry's thumbnail URI from the subclass's extractThumbnailUri.
 * requestThumbnail skips null URIs and those the adapter already holds. The thumbnail requester
 * answers through one shared callback, which stores the bitmap in the adapter under its URI or
 * only logs the failure.
 */
package com.google.android.youtube.core.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.youtube.core.L;
import com.google.android.youtube.core.adapter.ThumbnailArrayListAdapter;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.utils.Preconditions;

import java.util.List;

/**
 * A {@link PagedViewHelper} that also fetches each entry's thumbnail into the adapter, which then
 * redraws the row. A failed thumbnail leaves the placeholder.
 */
public abstract class ThumbnailPagedViewHelper<T, A extends ThumbnailArrayListAdapter<T>>
    extends PagedViewHelper<T> {

  /**
   * The same adapter handed to the superclass, kept here with its thumbnail-aware type.
   */
  protected final A adapter;
  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final ActivityCallback<Uri, Bitmap> thumbnailCallback;

  public ThumbnailPagedViewHelper(Activity activity, PagedView view, A adapter,
      Requester<GDataRequest, Page<T>> requester, Requester<Uri, Bitmap> thumbnailRequester) {
    super(activity, view, adapter, requester);
    this.adapter = adapter;
    this.thumbnailRequester = Preconditions.checkNotNull(thumbnailRequester,
        "thumbnailRequester may not be null");
    // One callback object serves all requests; the URI passed back with each response tells the
    // adapter where the bitmap belongs.
    this.thumbnailCallback = new ActivityCallback<Uri, Bitmap>(activity, new ThumbnailCallback());
  }

  /** The thumbnail of {@code item}, or null; {@code item} may be null. */
  protected abstract Uri extractThumbnailUri(T item);

  @Override
  protected void onEntries(GDataRequest request, List<T> entries) {
    for (T entry : entries) {
      requestThumbnail(extractThumbnailUri(entry));
    }
  }

  /** Fetches a thumbnail not loaded yet; a null URI is skipped. */
  protected void requestThumbnail(Uri uri) {
    if (uri != null && !adapter.containsThumbnailUri(uri)) {
      thumbnailRequester.request(uri, thumbnailCallback);
    }
  }

  private class ThumbnailCallback implements Callback<Uri, Bitmap> {

    public void onResponse(Uri uri, Bitmap thumbnail) {
      adapter.setThumbnail(uri, thumbnail);
    }

    /**
     * The failure is only logged; the adapter is not told.
     */
    public void onError(Uri uri, Exception exception) {
      L.w("Error loading thumbnail " + uri, exception);
    }

  }

}
