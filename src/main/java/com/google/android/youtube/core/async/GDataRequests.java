/*
 * Static factory for every GData request the app makes. Reads go through get, which leaves the
 * body null. Writes go through send, which encodes an Atom body as UTF-8 bytes. Each body starts
 * with the shared ENTRY opening tag and closes it itself, and user text is HTML-escaped before it
 * is spliced in. The resulting GDataRequest holds only a URI, an auth and a body, with no HTTP
 * method.
 */
package com.google.android.youtube.core.async;

import static android.text.TextUtils.htmlEncode;

import android.net.Uri;

import com.google.android.youtube.R;
import com.google.android.youtube.core.model.UserAuth;

import java.io.UnsupportedEncodingException;

/**
 * Builds every GData request. Addresses are built from the public base below (outgoing requests
 * are redirected by the UriRewriter); URIs taken from feed data (next, edit, comments, playlist
 * content, live-event links) are used as given.
 */
public final class GDataRequests {

  /**
   * Every built feed URI starts here; path parts are appended as plain strings.
   */
  public static final String BASE = "http://gdata.youtube.com/feeds/api/";
  private static final String UPLOADS_URI =
      "http://uploads.gdata.youtube.com/resumable/feeds/api/users/default/uploads";
  private static final String CATEGORIES_URI =
      "http://gdata.youtube.com/schemas/2007/categories.cat";

  /**
   * Page size sent only with search requests; other feeds send no max-results parameter.
   */
  private static final int MAX_RESULTS = 20;

  /**
   * Opens the Atom entry and declares the yt and media prefixes the bodies below use; every body
   * appends its own closing tag.
   */
  private static final String ENTRY = "<entry xmlns=\"http://www.w3.org/2005/Atom\""
      + " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\""
      + " xmlns:media=\"http://search.yahoo.com/mrss/\">";

  /** Search time filters; values() order is the display order. */
  public enum TimeFilter {
    TODAY("today", R.string.time_filter_today),
    THIS_WEEK("this_week", R.string.time_filter_this_week),
    THIS_MONTH("this_month", R.string.time_filter_this_month),
    ALL_TIME("all_time", R.string.time_filter_all_time);

    /**
     * Value sent as the time query parameter.
     */
    public final String param;
    /**
     * String resource for the filter's label.
     */
    public final int stringId;

    TimeFilter(String param, int stringId) {
      this.param = param;
      this.stringId = stringId;
    }
  }

  public enum StandardFeed {
    TOP_RATED("top_rated"),
    TOP_FAVORITES("top_favorites"),
    MOST_VIEWED("most_viewed"),
    MOST_DISCUSSED("most_discussed"),
    MOST_POPULAR("most_popular"),
    RECENTLY_FEATURED("recently_featured");

    public final String segment;

    StandardFeed(String segment) {
      this.segment = segment;
    }
  }

  public enum LiveFeed {
    FEATURED,
    LIVE_NOW,
    UPCOMING,
    RECENTLY_BROADCASTED
  }

  private GDataRequests() {
  }

  private static GDataRequest get(Uri uri, UserAuth userAuth) {
    return new GDataRequest(uri, userAuth, null);
  }

  private static GDataRequest get(String uri, UserAuth userAuth) {
    return get(Uri.parse(uri), userAuth);
  }

  /**
   * A null body gives null content, exactly as get does.
   */
  private static GDataRequest send(Uri uri, UserAuth userAuth, String body) {
    try {
      return new GDataRequest(uri, userAuth, body == null ? null : body.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      // Java requires every platform to support UTF-8, so this branch is not reached in practice.
      throw new AssertionError(e);
    }
  }

  private static GDataRequest send(String uri, UserAuth userAuth, String body) {
    return send(Uri.parse(uri), userAuth, body);
  }

  /**
   * Body naming one video, shared by the playlist, favorites and watch-later builders; the id is
   * escaped before insertion.
   */
  private static String idEntry(String videoId) {
    return ENTRY + "<id>" + htmlEncode(videoId) + "</id></entry>";
  }

  // Reads.

  public static GDataRequest getVideoRequest(String videoId) {
    // Video ids are appended unencoded, unlike user names below.
    return get(BASE + "videos/" + videoId, null);
  }

  public static GDataRequest getMyVideoRequest(String videoId, UserAuth userAuth) {
    return get(BASE + "users/default/uploads/" + videoId, userAuth);
  }

  /** The same request as {@link #getVideoRequest}: streams are taken from the video entry. */
  public static GDataRequest getStreamsRequest(String videoId) {
    return getVideoRequest(videoId);
  }

  public static GDataRequest getMyStreamsRequest(String videoId, UserAuth userAuth) {
    return getMyVideoRequest(videoId, userAuth);
  }

  public static GDataRequest getLiveEventRequest(Uri uri) {
    return get(uri, null);
  }

  public static GDataRequest getBrandingRequest(String owner) {
    // Uri.encode keeps characters such as '/' or spaces in the name inside one path segment.
    return get(BASE + "users/" + Uri.encode(owner) + "/branding", null);
  }

  public static GDataRequest getUserProfileRequest(String username) {
    return get(BASE + "users/" + Uri.encode(username), null);
  }

  public static GDataRequest getMyProfileRequest(UserAuth userAuth) {
    // The users/default builders all attach the given auth; their anonymous counterparts take an
    // explicit user name instead.
    return get(BASE + "users/default", userAuth);
  }

  public static GDataRequest getSearchRequest(String query, TimeFilter timeFilter) {
    // appendQueryParameter encodes the query text, and timeFilter must be non-null. E.g. query
    // cats with TODAY gives BASE plus videos?q=cats&time=today&max-results=20.
    return get(Uri.parse(BASE + "videos").buildUpon().appendQueryParameter("q", query)
        .appendQueryParameter("time", timeFilter.param)
        .appendQueryParameter("max-results", String.valueOf(MAX_RESULTS)).build(), null);
  }

  public static GDataRequest getStandardFeedRequest(StandardFeed feed, String region,
      TimeFilter timeFilter) {
    // A null region leaves that segment out: TOP_RATED with region US gives
    // standardfeeds/US/top_rated, and without a region standardfeeds/top_rated. A null time filter
    // adds no parameter.
    Uri.Builder builder = Uri.parse(BASE + "standardfeeds/"
        + (region == null ? "" : region + "/") + feed.segment).buildUpon();
    if (timeFilter != null) {
      builder.appendQueryParameter("time", timeFilter.param);
    }
    return get(builder.build(), null);
  }

  /** The marker requests of the home feed, which TheFeed recognises and composes from sub-feeds. */
  public static GDataRequest getTheFeedRequest() {
    return get(BASE + "thefeed", null);
  }

  public static GDataRequest getMyFeedRequest(UserAuth userAuth) {
    return get(BASE + "users/default/thefeed", userAuth);
  }

  public static GDataRequest getMySubscriptionUpdatesRequest(UserAuth userAuth) {
    return get(BASE + "users/default/newsubscriptionvideos", userAuth);
  }

  public static GDataRequest getMyRecommendationsRequest(UserAuth userAuth) {
    return get(BASE + "users/default/recommendations", userAuth);
  }

  public static GDataRequest getRelatedRequest(String videoId) {
    return get(BASE + "videos/" + videoId + "/related", null);
  }

  public static GDataRequest getUploadsRequest(String username) {
    return get(BASE + "users/" + Uri.encode(username) + "/uploads", null);
  }

  public static GDataRequest getFavoritesRequest(String username) {
    return get(BASE + "users/" + Uri.encode(username) + "/favorites", null);
  }

  public static GDataRequest getUserEventsRequest(String username) {
    return get(BASE + "users/" + Uri.encode(username) + "/events", null);
  }

  public static GDataRequest getCategoriesRequest(String language) {
    // Uses the categories document rather than BASE, with the language as hl.
    return get(Uri.parse(CATEGORIES_URI).buildUpon().appendQueryParameter("hl", language).build(),
        null);
  }

  public static GDataRequest getCommentsRequest(Uri commentsUri) {
    return get(commentsUri, null);
  }

  /** Any feed page, e.g. a Page's next URI, keeping the auth of the request it continues. */
  public static GDataRequest getFeedRequest(Uri uri, UserAuth userAuth) {
    return get(uri, userAuth);
  }

  /**
   * Two overloads: a content URI from feed data is used as given, while a bare id is placed under
   * the playlists path of BASE.
   */
  public static GDataRequest getPlaylistRequest(Uri contentUri) {
    return get(contentUri, null);
  }

  public static GDataRequest getPlaylistRequest(String playlistId) {
    return get(BASE + "playlists/" + playlistId, null);
  }

  public static GDataRequest getMyPlaylistRequest(Uri contentUri, UserAuth userAuth) {
    return get(contentUri, userAuth);
  }

  public static GDataRequest getPlaylistVideosRequest(Uri uri) {
    return get(uri, null);
  }

  public static GDataRequest getMyPlaylistVideosRequest(Uri uri, UserAuth userAuth) {
    return get(uri, userAuth);
  }

  public static GDataRequest getMyPlaylistsRequest(UserAuth userAuth) {
    return get(BASE + "users/default/playlists", userAuth);
  }

  public static GDataRequest getMyFavoritesRequest(UserAuth userAuth) {
    return get(BASE + "users/default/favorites", userAuth);
  }

  public static GDataRequest getMyWatchLaterRequest(UserAuth userAuth) {
    return get(BASE + "users/default/watch_later", userAuth);
  }

  public static GDataRequest getMyUploadsRequest(UserAuth userAuth) {
    return get(BASE + "users/default/uploads", userAuth);
  }

  public static GDataRequest getMySubscriptionsRequest(UserAuth userAuth) {
    return get(BASE + "users/default/subscriptions", userAuth);
  }

  // Writes.

  public static GDataRequest getAddCommentRequest(Uri commentsUri, UserAuth userAuth, String text) {
    // Posts to the comments URI taken from feed data, with the text escaped inside content.
    return send(commentsUri, userAuth,
        ENTRY + "<content>" + htmlEncode(text) + "</content></entry>");
  }

  public static GDataRequest getCreatePlaylistRequest(String name, boolean isPrivate,
      UserAuth userAuth) {
    // The name is escaped, and the empty yt:private element is added only when isPrivate is true.
    return send(BASE + "users/default/playlists", userAuth, ENTRY + "<title>" + htmlEncode(name)
        + "</title>" + (isPrivate ? "<yt:private/>" : "") + "</entry>");
  }

  public static GDataRequest getDeletePlaylistRequest(Uri editUri, UserAuth userAuth) {
    // The edit URI from the entry is the whole request; there is no body.
    return send(editUri, userAuth, null);
  }

  public static GDataRequest getAddToPlaylistRequest(String videoId, Uri playlistContentUri,
      UserAuth userAuth) {
    // Posts the video's id entry to the playlist's own content URI.
    return send(playlistContentUri, userAuth, idEntry(videoId));
  }

  public static GDataRequest getRemoveFromPlaylistRequest(Uri editUri, UserAuth userAuth) {
    return send(editUri, userAuth, null);
  }

  public static GDataRequest getAddToFavoritesRequest(String videoId, UserAuth userAuth) {
    return send(BASE + "users/default/favorites", userAuth, idEntry(videoId));
  }

  public static GDataRequest getRemoveFromFavoritesRequest(Uri editUri, UserAuth userAuth) {
    return send(editUri, userAuth, null);
  }

  public static GDataRequest getAddToWatchLaterRequest(String videoId, UserAuth userAuth) {
    return send(BASE + "users/default/watch_later", userAuth, idEntry(videoId));
  }

  public static GDataRequest getRemoveFromWatchLaterRequest(Uri editUri, UserAuth userAuth) {
    return send(editUri, userAuth, null);
  }

  public static GDataRequest getDeleteUploadRequest(Uri editUri, UserAuth userAuth) {
    return send(editUri, userAuth, null);
  }

  public static GDataRequest getRateRequest(String videoId, UserAuth userAuth, boolean like) {
    // The body is a single yt:rating element whose value is like or dislike.
    return send(BASE + "videos/" + videoId + "/ratings", userAuth,
        ENTRY + "<yt:rating value=\"" + (like ? "like" : "dislike") + "\"/></entry>");
  }

  public static GDataRequest getEditVideoRequest(Uri editUri, UserAuth userAuth, String title,
      String description, String category, String keywords, boolean isPrivate) {
    // Same metadata body as an upload, sent to the entry's edit URI.
    return send(editUri, userAuth, metadataEntry(title, description, category, keywords, isPrivate));
  }

  public static GDataRequest getUploadDestinationRequest(UserAuth userAuth, String title,
      String description, String category, String keywords, boolean isPrivate) {
    // Goes to the fixed uploads address rather than BASE; the body carries only metadata.
    return send(UPLOADS_URI, userAuth,
        metadataEntry(title, description, category, keywords, isPrivate));
  }

  private static String metadataEntry(String title, String description, String category,
      String keywords, boolean isPrivate) {
    // Every field goes through htmlEncode, so markup characters in user text stay text, and
    // TextUtils.htmlEncode needs non-null strings. The category is qualified by the categories
    // scheme URI.
    return ENTRY + "<media:group>"
        + "<media:title type=\"plain\">" + htmlEncode(title) + "</media:title>"
        + "<media:description type=\"plain\">" + htmlEncode(description) + "</media:description>"
        + "<media:category scheme=\"" + CATEGORIES_URI + "\">" + htmlEncode(category)
        + "</media:category>"
        + "<media:keywords>" + htmlEncode(keywords) + "</media:keywords>"
        + (isPrivate ? "<yt:private/>" : "")
        + "</media:group></entry>";
  }
}
