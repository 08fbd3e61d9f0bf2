/*
 * Declares the requesters the app uses to reach GData feeds and images. Each is keyed by a
 * GDataRequest, except the avatar, branding banner and thumbnail requesters, which take an image
 * Uri and produce a Bitmap. Requesters typed with Void return no payload, so only completion or
 * failure reaches the caller.
 */
package com.google.android.youtube.app;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.model.Category;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.model.Video;

import java.util.List;

public interface Requesters {

  Requester<GDataRequest, Comment> getAddCommentRequester();

  Requester<GDataRequest, Video> getAddToFavoritesRequester();

  Requester<GDataRequest, Void> getAddToPlaylistRequester();

  /**
   * Keyed by Uri rather than GDataRequest. DefaultRequesters forwards these three image requesters
   * to its ImageClient.
   */
  Requester<Uri, Bitmap> getAvatarRequester();

  Requester<Uri, Bitmap> getBrandingBannerRequester();

  Requester<GDataRequest, List<Category>> getCategoriesRequester();

  Requester<GDataRequest, Page<Comment>> getCommentsRequester();

  Requester<GDataRequest, Playlist> getCreatePlaylistRequester();

  Requester<GDataRequest, Void> getDeletePlaylistRequester();

  Requester<GDataRequest, Void> getDeleteUploadRequester();

  Requester<GDataRequest, Video> getEditMetadataRequester();

  Requester<GDataRequest, Page<Event>> getEventsRequester();

  /**
   * In DefaultRequesters this getter, getUploadsRequester, getRelatedVideosRequester,
   * getStandardFeedRequester and getPlaylistVideosRequester all return one shared videosRequester.
   */
  Requester<GDataRequest, Page<Video>> getFavoritesRequester();

  Requester<GDataRequest, Page<Video>> getMyFavoritesRequester();

  /**
   * Blends the thumbnails of the first videos of one of the user's playlists into a stack.
   */
  Requester<GDataRequest, Bitmap> getMyPlaylistThumbnailRequester();

  /**
   * In DefaultRequesters this getter shares myVideosRequester with the my-favorites,
   * subscription-updates and recommended-videos getters.
   */
  Requester<GDataRequest, Page<Video>> getMyPlaylistVideosRequester();

  Requester<GDataRequest, Page<Playlist>> getMyPlaylistsRequester();

  /**
   * This should return the {@link UserProfile} of the authenticated user.
   */
  Requester<GDataRequest, UserProfile> getMyProfileRequester();

  Requester<GDataRequest, Page<Video>> getMyRecommendedVideosRequester();

  Requester<GDataRequest, Page<Video>> getMySubscriptionUpdatesRequester();

  Requester<GDataRequest, Page<Subscription>> getMySubscriptionsRequester();

  Requester<GDataRequest, Page<Video>> getMyUploadsRequester();

  Requester<GDataRequest, Page<Video>> getPlaylistVideosRequester();

  Requester<GDataRequest, Page<Playlist>> getPlaylistsRequester();

  /**
   * Rating returns no payload. A caller learns only whether the request completed or failed.
   */
  Requester<GDataRequest, Void> getRateRequester();

  Requester<GDataRequest, Page<Video>> getRelatedVideosRequester();

  Requester<GDataRequest, Void> getRemoveFromFavoritesRequester();

  Requester<GDataRequest, Void> getRemoveFromPlaylistRequester();

  Requester<GDataRequest, Page<Video>> getSearchRequester();

  Requester<GDataRequest, Page<Video>> getStandardFeedRequester();

  Requester<GDataRequest, Void> getSubscribeRequester();

  Requester<Uri, Bitmap> getThumbnailRequester();

  Requester<GDataRequest, Void> getUnsubscribeRequester();

  Requester<GDataRequest, Page<Video>> getUploadsRequester();

  Requester<GDataRequest, UserProfile> getUserProfileRequester();

  Requester<GDataRequest, Video> getVideoRequester();

}
