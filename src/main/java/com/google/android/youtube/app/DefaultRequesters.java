/*
 * Supplies the app's GData and image requesters. Most getters return inherited requester fields,
 * the image getters forward to the injected ImageClient, and two playlist-thumbnail requesters are
 * built here. Those two stay null until init runs, since init builds them from videosRequester and
 * myVideosRequester after super.init. Several getters hand out one shared instance: related
 * videos, uploads, favorites, standard feeds and playlist videos all go through videosRequester,
 * and the matching authenticated lists go through myVideosRequester.
 */
package com.google.android.youtube.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.youtube.app.ui.StackBitmapBlender;
import com.google.android.youtube.core.async.BitmapBlendRequester;
import com.google.android.youtube.core.async.DeviceAuthorizer;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.PlaylistThumbnailRequester;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.DefaultGDataClient;
import com.google.android.youtube.core.client.ImageClient;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.GDataRequestConverter;
import com.google.android.youtube.core.converter.http.HttpMethod;
import com.google.android.youtube.core.model.Category;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.Preconditions;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpClient;

public final class DefaultRequesters extends DefaultGDataClient implements Requesters {

  private final ImageClient imageClient;

  private Requester<GDataRequest, Bitmap> playlistThumbnailRequester;
  private Requester<GDataRequest, Bitmap> myPlaylistThumbnailRequester;

  public DefaultRequesters(Context context, Executor requestExecutor, HttpClient httpClient,
      Clock clock, XmlParser parser, boolean screenMayPlay720P, boolean supports3D,
      Set<String> supportedMimeTypes, ImageClient imageClient) {
    super(context, requestExecutor, httpClient, clock, parser, screenMayPlay720P,
        supports3D, supportedMimeTypes);
    // Fails fast on a null imageClient, so init and the three image getters can call it without
    // checks.
    this.imageClient = Preconditions.checkNotNull(imageClient, "imageClient can't be null");
  }

  @Override
  public void init(DeviceAuthorizer deviceAuthorizer, UserAuthorizer userAuthorizer,
      AtomicReference<String> developerKeyReference, final String clientId) {
    // Runs first so that the inherited requesters read below are the ones super.init leaves in
    // place.
    super.init(deviceAuthorizer, userAuthorizer, developerKeyReference, clientId);
    // Assigned after super.init, so this GET converter, built with the device authorizer and
    // uriRewriter, is the value in place once init returns.
    gdataRequestGetConverter = new GDataRequestConverter(HttpMethod.GET, deviceAuthorizer,
        uriRewriter);
    // Both thumbnail requesters share the ImageClient thumbnail source. They differ only in which
    // video-page requester lists the playlist's videos.
    playlistThumbnailRequester =
        createPlaylistThumbnailRequester(imageClient.getThumbnailRequester(), videosRequester);
    myPlaylistThumbnailRequester =
        createPlaylistThumbnailRequester(imageClient.getThumbnailRequester(), myVideosRequester);
  }

  @Override
  public Requester<GDataRequest, Video> getVideoRequester() {
    return videoRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getRelatedVideosRequester() {
    // Returns the shared videosRequester, the same instance as four other getters, so wrapping or
    // replacing that field changes all five.
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Comment>> getCommentsRequester() {
    return commentsRequester;
  }

  @Override
  public Requester<GDataRequest, UserProfile> getUserProfileRequester() {
    return userProfileRequester;
  }

  @Override
  public Requester<GDataRequest, UserProfile> getMyProfileRequester() {
    return myProfileRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getUploadsRequester() {
    return videosRequester;
  }

  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getMyUploadsRequester() {
    // Unlike getUploadsRequester, which reuses videosRequester, this getter has its own
    // myUploadsRequester.
    return myUploadsRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getDeleteUploadRequester() {
    return deleteUploadRequester;
  }

  @Override
  public Requester<GDataRequest, Video> getEditMetadataRequester() {
    return editMetadataRequester;
  }

  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getFavoritesRequester() {
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getMyFavoritesRequester() {
    // myVideosRequester backs this getter and three others for the authenticated user's video
    // lists.
    return myVideosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Playlist>> getPlaylistsRequester() {
    return playlistPageRequester;
  }

  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Playlist>> getMyPlaylistsRequester() {
    return myPlaylistPageRequester;
  }

  @Override
  public Requester<GDataRequest, Bitmap> getMyPlaylistThumbnailRequester() {
    // Returns null if called before init.
    return myPlaylistThumbnailRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Subscription>> getMySubscriptionsRequester() {
    return mySubscriptionsRequester;
  }

  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getMySubscriptionUpdatesRequester() {
    return myVideosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getMyRecommendedVideosRequester() {
    return myVideosRequester;
  }

  @Override
  @Deprecated
  public Requester<GDataRequest, List<Category>> getCategoriesRequester() {
    return categoriesRequester;
  }

  @Override
  @Deprecated
  public Requester<GDataRequest, Page<Video>> getStandardFeedRequester() {
    // Standard feeds are fetched through the same videosRequester as related videos and uploads.
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Event>> getEventsRequester() {
    return eventsRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getRateRequester() {
    return rateRequester;
  }

  @Override
  public Requester<GDataRequest, Video> getAddToFavoritesRequester() {
    return addToFavoritesRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getRemoveFromFavoritesRequester() {
    return removeFromFavoritesRequester;
  }

  @Override
  public Requester<GDataRequest, Comment> getAddCommentRequester() {
    return addCommentRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getSubscribeRequester() {
    return subscribeRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getUnsubscribeRequester() {
    return unsubscribeRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getAddToPlaylistRequester() {
    return addToPlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getRemoveFromPlaylistRequester() {
    return removeFromPlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Playlist> getCreatePlaylistRequester() {
    return createPlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Void> getDeletePlaylistRequester() {
    return deletePlaylistRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getPlaylistVideosRequester() {
    return videosRequester;
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getMyPlaylistVideosRequester() {
    return myVideosRequester;
  }

  @Override
  public Requester<Uri, Bitmap> getThumbnailRequester() {
    // Delegates on every call rather than caching, so it returns whatever requester the
    // ImageClient supplies at that moment.
    return imageClient.getThumbnailRequester();
  }

  @Override
  public Requester<Uri, Bitmap> getBrandingBannerRequester() {
    return imageClient.getBrandingBannerRequester();
  }

  @Override
  public Requester<Uri, Bitmap> getAvatarRequester() {
    return imageClient.getAvatarRequester();
  }

  /**
   * Creates a new asynchronous playlist thumbnail requester, which blends the thumbnails of the
   * playlist's videos into a stacked image using a {@link BitmapBlendRequester}.
   */
  private Requester<GDataRequest, Bitmap> createPlaylistThumbnailRequester(
      Requester<Uri, Bitmap> thumbnailRequester,
      Requester<GDataRequest, Page<Video>> videosRequester) {
    // The parameter videosRequester shadows the inherited field of that name, so the caller
    // chooses whether the playlist's videos come from videosRequester or myVideosRequester. The
    // inherited context must be set for getResources to succeed.
    BitmapBlendRequester playlistBitmapBlendRequester =
        new BitmapBlendRequester(thumbnailRequester, new StackBitmapBlender(context.getResources()));
    // newAsyncRequester wraps the whole chain, so the thumbnail getters hand out an asynchronous
    // requester rather than the blocking combination.
    return newAsyncRequester(new PlaylistThumbnailRequester(videosRequester,
        playlistBitmapBlendRequester));
  }

}
