/*
 * Adds a map from URI to loaded thumbnail alongside the items, and each stored thumbnail redraws
 * the rows. clear() from ArrayListAdapter empties only the items, so thumbnails stay across
 * reloads.
 */
package com.google.android.youtube.core.adapter;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * An {@link ArrayListAdapter} that also keeps the thumbnails loaded so far, by URI.
 */
public abstract class ThumbnailArrayListAdapter<T> extends ArrayListAdapter<T> {

  private final Map<Uri, Bitmap> thumbnails;

  public ThumbnailArrayListAdapter() {
    thumbnails = new HashMap<Uri, Bitmap>();
  }

  /**
   * This tells a stored null apart from no entry: after setThumbnail(uri, null), this is true
   * while getThumbnail returns null.
   */
  public boolean containsThumbnailUri(Uri uri) {
    return thumbnails.containsKey(uri);
  }

  public Bitmap getThumbnail(Uri uri) {
    return thumbnails.get(uri);
  }

  /** Stores a loaded thumbnail and redraws the rows. */
  public void setThumbnail(Uri uri, Bitmap thumbnail) {
    thumbnails.put(uri, thumbnail);
    notifyDataSetChanged();
  }

}
