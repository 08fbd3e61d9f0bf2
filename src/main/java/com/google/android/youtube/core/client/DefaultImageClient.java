/*
 * Loads images over HTTP for three uses, each with its own in-memory cache. One HttpRequester
 * rewrites the Uri, GETs it and decodes the body into a Bitmap. newImageRequester stacks a caching
 * requester over an asynchronous copy of it, so fetches run on the executor, and cached images
 * expire after MAX_AGE_MILLIS.
 */
package com.google.android.youtube.core.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.android.youtube.core.async.HttpRequester;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.Timestamped;
import com.google.android.youtube.core.converter.ConverterException;
import com.google.android.youtube.core.converter.RequestConverter;
import com.google.android.youtube.core.converter.ResponseConverter;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

/**
 * Fetches images over HTTP (through the UriRewriter) on the executor, decodes them with
 * BitmapFactory and keeps recent ones in memory.
 */
public class DefaultImageClient extends BaseClient implements ImageClient {

  /**
   * One hour: 60 × 60 × 1000 = 3,600,000 ms.
   */
  private static final long MAX_AGE_MILLIS = 60 * 60 * 1000L;

  private final Requester<Uri, Bitmap> thumbnailRequester;
  private final Requester<Uri, Bitmap> brandingBannerRequester;
  private final Requester<Uri, Bitmap> avatarRequester;

  public DefaultImageClient(Context context, Executor executor, HttpClient httpClient,
      Clock clock) {
    // No XML parser is needed for images; the cache path is passed, though only in-memory caches
    // are built here.
    super(executor, httpClient, null, context.getCacheDir().getAbsolutePath(), clock);
    final UriRewriter uriRewriter = new UriRewriter(context.getContentResolver());
    HttpRequester<Uri, Bitmap> httpRequester = new HttpRequester<Uri, Bitmap>(httpClient,
        new RequestConverter<Uri, HttpUriRequest>() {
          @Override
          public HttpUriRequest convertRequest(Uri uri) throws ConverterException {
            try {
              // A URI that HttpGet cannot parse throws IllegalArgumentException, which is rethrown
              // as a ConverterException.
              return new HttpGet(uriRewriter.rewrite(uri).toString());
            } catch (IllegalArgumentException e) {
              throw new ConverterException("bad image uri " + uri, e);
            }
          }
        },
        new ResponseConverter<HttpResponse, Bitmap>() {
          @Override
          public Bitmap convertResponse(HttpResponse response)
              throws ConverterException, IOException {
            HttpEntity entity = response.getEntity();
            if (entity == null) {
              throw new ConverterException("no image");
            }
            InputStream in = entity.getContent();
            try {
              Bitmap bitmap = BitmapFactory.decodeStream(in);
              // decodeStream gives null for data it cannot decode, which becomes an error rather
              // than a null image.
              if (bitmap == null) {
                throw new ConverterException("undecodable image");
              }
              return bitmap;
            } finally {
              // The stream is closed whether or not decoding succeeds.
              in.close();
            }
          }
        });
    // All three share one HTTP requester, but each has its own cache: 60 thumbnails, 5 banners and
    // 20 avatars, so one kind never pushes out another.
    thumbnailRequester = newImageRequester(60, httpRequester);
    brandingBannerRequester = newImageRequester(5, httpRequester);
    avatarRequester = newImageRequester(20, httpRequester);
  }

  /** Fetches on the executor and keeps up to {@code maxSize} recent images in memory. */
  private Requester<Uri, Bitmap> newImageRequester(int maxSize,
      HttpRequester<Uri, Bitmap> httpRequester) {
    // The type arguments are given explicitly because the values are stamped as
    // Timestamped<Bitmap>, while httpRequester yields plain Bitmaps that newAsyncRequester casts
    // unchecked.
    return newCachingRequester(this.<Uri, Timestamped<Bitmap>>newInMemoryCache(maxSize),
        this.<Uri, Timestamped<Bitmap>>newAsyncRequester(httpRequester), MAX_AGE_MILLIS);
  }

  @Override
  public Requester<Uri, Bitmap> getThumbnailRequester() {
    return thumbnailRequester;
  }

  @Override
  public Requester<Uri, Bitmap> getBrandingBannerRequester() {
    return brandingBannerRequester;
  }

  @Override
  public Requester<Uri, Bitmap> getAvatarRequester() {
    return avatarRequester;
  }
}
