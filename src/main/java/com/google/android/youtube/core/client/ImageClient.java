/*
 * Exposes three bitmap Requesters keyed by image Uri, one for each image kind, in place of
 * callback methods.
 */
package com.google.android.youtube.core.client;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.youtube.core.async.Requester;

/** Fetches images by URI: video thumbnails, channel banners and avatars. */
public interface ImageClient {

  Requester<Uri, Bitmap> getThumbnailRequester();

  Requester<Uri, Bitmap> getBrandingBannerRequester();

  Requester<Uri, Bitmap> getAvatarRequester();
}
