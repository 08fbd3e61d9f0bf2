/*
 * Builds the client's GData request pipelines once in init and then hands each public request call
 * to the matching pipeline. The requester fields are only assigned in init, so it must run after
 * construction and before any request or getter. Each read pipeline stacks an HTTP requester (a
 * request converter for the HTTP method plus a response converter) under asynchronous, caching and
 * sometimes retrying wrappers. Page caches are splitting caches, so each video, playlist or live
 * event on a fetched page is also stored under its own single-item request. Write pipelines pass
 * through evicters that drop matching cached entries so that later reads fetch again.
 */
package com.google.android.youtube.core.client;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;

import com.google.android.youtube.core.async.AsyncRequester;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.DeviceAuthorizer;
import com.google.android.youtube.core.async.EvictingRequester;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.HttpRequester;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.StreamsRequester;
import com.google.android.youtube.core.async.Timestamped;
import com.google.android.youtube.core.async.TimestampedCachingRequester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.cache.Cache;
import com.google.android.youtube.core.cache.InMemoryLruCache;
import com.google.android.youtube.core.cache.SplittingCache;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.converter.http.BrandingResponseConverter;
import com.google.android.youtube.core.converter.http.CategoriesResponseConverter;
import com.google.android.youtube.core.converter.http.CommentPageResponseConverter;
import com.google.android.youtube.core.converter.http.CommentResponseConverter;
import com.google.android.youtube.core.converter.http.EventPageResponseConverter;
import com.google.android.youtube.core.converter.http.GDataRequestConverter;
import com.google.android.youtube.core.converter.http.HttpMethod;
import com.google.android.youtube.core.converter.http.LiveEventPageResponseConverter;
import com.google.android.youtube.core.converter.http.LiveEventResponseConverter;
import com.google.android.youtube.core.converter.http.PlaylistPageResponseConverter;
import com.google.android.youtube.core.converter.http.PlaylistResponseConverter;
import com.google.android.youtube.core.converter.http.SubscriptionPageResponseConverter;
import com.google.android.youtube.core.converter.http.UploadDestinationResponseConverter;
import com.google.android.youtube.core.converter.http.UserProfileResponseConverter;
import com.google.android.youtube.core.converter.http.VideoPageResponseConverter;
import com.google.android.youtube.core.converter.http.VideoResponseConverter;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.Category;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.ContainsPathSegment;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.Predicate;
import com.google.android.youtube.core.utils.UriRewriter;
import com.google.android.youtube.core.utils.Util;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpClient;

/**
 * The executor, xmlParser, clock, cachePath and the factory helpers used below (newHttpRequester,
 * newAsyncRequester, newCachingRequester, newInMemoryCache, newPersistentCache, newEvicter) are
 * inherited from BaseClient.
 */
public class DefaultGDataClient extends BaseClient implements GDataClient {

  protected Requester<GDataRequest, Comment> addCommentRequester;
  protected Requester<GDataRequest, Video> addToFavoritesRequester;
  protected Requester<GDataRequest, Void> addToPlaylistRequester;
  protected Requester<GDataRequest, Void> addToWatchLaterRequester;
  /**
   * The retrying POST requester wrapped in an AsyncRequester; rateRequester uses it as its inner
   * requester rather than adding another async layer.
   */
  protected Requester<GDataRequest, Void> asyncRetryingPostRequester;
  private Requester<GDataRequest, Branding> brandingRequester;
  protected Requester<GDataRequest, List<Category>> categoriesRequester;
  private Cache<GDataRequest, Timestamped<Page<Comment>>> commentsCache;
  protected Requester<GDataRequest, Page<Comment>> commentsRequester;
  protected Requester<GDataRequest, Playlist> createPlaylistRequester;
  protected Requester<GDataRequest, Void> deletePlaylistRequester;
  protected Requester<GDataRequest, Void> deleteUploadRequester;
  protected Requester<GDataRequest, Video> editMetadataRequester;
  private PlaylistResponseConverter entryPlaylistResponseConverter;
  protected Requester<GDataRequest, Page<Event>> eventsRequester;
  private GDataRequestConverter gdataRequestDeleteConverter;
  protected GDataRequestConverter gdataRequestGetConverter;
  private GDataRequestConverter gdataRequestPostConverter;
  private GDataRequestConverter gdataRequestPutConverter;
  /**
   * Holds 300 single live events (30 * 10) and is the backing store behind
   * splittingToVideoLiveEventCache.
   */
  private Cache<GDataRequest, Timestamped<LiveEvent>> inMemoryLiveEventCache;
  private Cache<GDataRequest, Timestamped<Page<Playlist>>> inMemoryPlaylistPageCache;
  /**
   * Holds 50 video pages (10 * 5) and backs both splittingVideoCache and splittingMyVideoCache, so
   * both share one LRU store. It is also the cache that most video write evicters and
   * evictMyUploads act on.
   */
  private Cache<GDataRequest, Timestamped<Page<Video>>> inMemoryVideoPageCache;
  private Requester<GDataRequest, LiveEvent> liveEventRequester;
  protected Requester<GDataRequest, Page<LiveEvent>> liveEventsRequester;
  protected Requester<GDataRequest, Page<Playlist>> myPlaylistPageRequester;
  protected Requester<GDataRequest, UserProfile> myProfileRequester;
  private Requester<GDataRequest, Playlist> mySinglePlaylistRequester;
  private Requester<GDataRequest, VideoStreams> myStreamsRequester;
  protected Requester<GDataRequest, Page<Subscription>> mySubscriptionsRequester;
  /**
   * Matches cache keys whose URI path has an "uploads" segment; evictMyUploads reuses it, so it is
   * built once in init.
   */
  private ContainsPathSegment myUploadsEvictionPredicate;
  protected Requester<GDataRequest, Page<Video>> myUploadsRequester;
  private Requester<GDataRequest, Video> myVideoRequester;
  protected Requester<GDataRequest, Page<Video>> myVideosRequester;
  private Cache<GDataRequest, Timestamped<Playlist>> playlistCache;
  private Requester<GDataRequest, Page<Playlist>> playlistPageHttpRequester;
  protected Requester<GDataRequest, Page<Playlist>> playlistPageRequester;
  private PlaylistPageResponseConverter playlistPageResponseConverter;
  protected Requester<GDataRequest, Void> rateRequester;
  protected Requester<GDataRequest, Void> removeFromFavoritesRequester;
  protected Requester<GDataRequest, Void> removeFromPlaylistRequester;
  protected Requester<GDataRequest, Void> removeFromWatchLaterRequester;
  private Requester<GDataRequest, Void> retryingDeleteRequester;
  private Requester<GDataRequest, Void> retryingPostRequester;
  private Requester<GDataRequest, Playlist> singlePlaylistRequester;
  private PlaylistResponseConverter singlePlaylistResponseConverter;
  /**
   * These splitting caches differ only in how they key the split items: the "my" variants put the
   * page request's userAuth into each derived key.
   */
  private Cache<GDataRequest, Timestamped<Page<Playlist>>> splittingMyPlaylistPageCache;
  private Cache<GDataRequest, Timestamped<Page<Video>>> splittingMyVideoCache;
  private Cache<GDataRequest, Timestamped<Page<Playlist>>> splittingPlaylistPageCache;
  private Cache<GDataRequest, Timestamped<LiveEvent>> splittingToVideoLiveEventCache;
  private Cache<GDataRequest, Timestamped<Page<Video>>> splittingVideoCache;
  /**
   * Built on top of videoRequester, so stream lookups share videoCache and its four-hour age
   * argument.
   */
  protected StreamsRequester streamsRequester;
  protected Requester<GDataRequest, Void> subscribeRequester;
  private Cache<GDataRequest, Timestamped<Page<Subscription>>> subscriptionsCache;
  protected Requester<GDataRequest, Void> unsubscribeRequester;
  protected Requester<GDataRequest, Uri> uploadDestinationRequester;
  protected Requester<GDataRequest, UserProfile> userProfileRequester;
  /**
   * Holds 500 single videos (5 * 100). It is shared by the video, my-video and my-streams
   * requesters and by the three caches that split pages or live events into single videos.
   */
  private Cache<GDataRequest, Timestamped<Video>> videoCache;
  /**
   * A bare HTTP GET requester for video pages with no async or cache layer. The videos, search,
   * my-videos and my-uploads requesters each wrap it in their own layers.
   */
  protected Requester<GDataRequest, Page<Video>> videoPageHttpRequester;
  protected Requester<GDataRequest, Video> videoRequester;
  private VideoResponseConverter videoResponseConverter;
  protected Requester<GDataRequest, Page<Video>> videosRequester;
  private Requester<GDataRequest, Page<Video>> videosSearchRequester;
  protected final Context context;
  protected final UriRewriter uriRewriter;
  /**
   * These device capability flags are kept only to pass to the two StreamsRequester instances
   * built in init.
   */
  private final boolean screenMayPlay720P;
  private final boolean supports3D;
  private final Set<String> supportedMimeTypes;

  public DefaultGDataClient(Context context, Executor executor, HttpClient httpClient,
                            Clock clock, XmlParser xmlParser, boolean screenMayPlay720P,
                            boolean supports3D,
                            Set<String> supportedMimeTypes) {
    // The absolute path of the app's cache directory goes to BaseClient as cachePath; init shrinks
    // the ".cache" files under that path.
    super(executor, httpClient, xmlParser, context.getCacheDir().getAbsolutePath(), clock);
    this.context = Preconditions.checkNotNull(context, "context can't be null");
    // This rewriter, built on the content resolver, is shared by all four GDataRequestConverter
    // instances made in init.
    this.uriRewriter = new UriRewriter(context.getContentResolver());
    this.screenMayPlay720P = screenMayPlay720P;
    this.supports3D = supports3D;
    this.supportedMimeTypes = supportedMimeTypes;
  }

  public void init(DeviceAuthorizer deviceAuthorizer, UserAuthorizer userAuthorizer, AtomicReference<String> developerKeyReference, String clientId) {
    Preconditions.checkNotNull(deviceAuthorizer);
    Preconditions.checkNotNull(userAuthorizer);
    // Computed once and passed to the video and video page response converters. The live event
    // converters call Util.isLargeScreen again on their own.
    boolean largeScreen = Util.isLargeScreen(context);
    // keep the on-disk cache below 20 MB
    triggerCacheShrinking(cachePath, ".cache", 20971520L);
    // Keys go to the device authorizer before any converter that holds it is built or used.
    deviceAuthorizer.setKeys(developerKeyReference, clientId);

    // The GET converter is built without a content type. PUT, POST and DELETE all declare an
    // atom+xml body.
    gdataRequestGetConverter = new GDataRequestConverter(HttpMethod.GET, deviceAuthorizer, uriRewriter);
    gdataRequestPutConverter = new GDataRequestConverter(HttpMethod.PUT, "application/atom+xml", deviceAuthorizer, uriRewriter);
    gdataRequestPostConverter = new GDataRequestConverter(HttpMethod.POST, "application/atom+xml", deviceAuthorizer, uriRewriter);
    gdataRequestDeleteConverter = new GDataRequestConverter(HttpMethod.DELETE, "application/atom+xml", deviceAuthorizer, uriRewriter);
    // The cache must exist before createVideoRequester and before the splitting caches below,
    // because they store into this same instance.
    videoCache = newInMemoryCache(5 * 100);
    videoResponseConverter = new VideoResponseConverter(xmlParser, largeScreen);
    // This depends on both videoCache and videoResponseConverter, which are assigned on the lines
    // above.
    videoRequester = createVideoRequester();

    // Holds 50 pages shared by both splitting caches below. A page stored through either one sits
    // in the same LRU store; only the splitter, and so the keys of the derived single videos,
    // differs.
    inMemoryVideoPageCache = newInMemoryCache(10 * 5);
    //noinspection unchecked
    splittingVideoCache =
        new SplittingCache<GDataRequest, Timestamped<Page<Video>>, GDataRequest, Timestamped<Video>>(
            inMemoryVideoPageCache, videoCache, new VideoPageSplitter());
    // MyVideoPageSplitter keys each split video with the page request's userAuth. Videos from
    // pages stored here therefore land in videoCache under authorized my-video keys.
    splittingMyVideoCache =
        new SplittingCache<GDataRequest, Timestamped<Page<Video>>, GDataRequest, Timestamped<Video>>(
            inMemoryVideoPageCache, videoCache, new MyVideoPageSplitter());
    // This must be assigned before the videos, search, my-videos and my-uploads requesters, which
    // all wrap this instance.
    videoPageHttpRequester = newHttpRequester(gdataRequestGetConverter, new VideoPageResponseConverter(xmlParser, largeScreen));

    // Holds 20 subscription pages and 50 comment pages (5 * 10). Both caches are fields because
    // the readers and the evicting writers built later must share the same instances.
    subscriptionsCache = newInMemoryCache(20);
    commentsCache = newInMemoryCache(5 * 10);

    //noinspection unchecked
    playlistCache = this.<GDataRequest, Timestamped<Playlist>>newInMemoryCache(100);
    // playlistCache holds 100 single playlists and this one holds 50 playlist pages. Both
    // splitting caches below write split playlists into the same playlistCache.
    inMemoryPlaylistPageCache = this.<GDataRequest, Timestamped<Page<Playlist>>>newInMemoryCache(10 * 5);
    //noinspection unchecked
    splittingPlaylistPageCache =
        new SplittingCache<GDataRequest, Timestamped<Page<Playlist>>, GDataRequest, Timestamped<Playlist>>(
            inMemoryPlaylistPageCache, playlistCache, new PlaylistPageSplitter());

    //noinspection unchecked
    splittingMyPlaylistPageCache =
        new SplittingCache<GDataRequest, Timestamped<Page<Playlist>>, GDataRequest, Timestamped<Playlist>>(
            inMemoryPlaylistPageCache, playlistCache, new MyPlaylistPageSplitter());

    playlistPageResponseConverter = new PlaylistPageResponseConverter(xmlParser);
    singlePlaylistResponseConverter = PlaylistResponseConverter.createSinglePlaylistResponseConverter(xmlParser);
    // One shared GET requester serves both the public and the "my" playlist page pipelines.
    playlistPageHttpRequester = this.newHttpRequester(gdataRequestGetConverter, playlistPageResponseConverter);
    playlistPageRequester = createPlaylistPageRequester();
    myPlaylistPageRequester = createMyPlaylistPageRequester(userAuthorizer);
    singlePlaylistRequester = createSinglePlaylistRequester();
    // This wraps the same caching requester as singlePlaylistRequester, so public and authorized
    // single-playlist reads share playlistCache and its 30-minute age.
    mySinglePlaylistRequester = userAuthorizer.createRetryingRequester(singlePlaylistRequester);
    videosRequester = createVideosRequester();
    videosSearchRequester = createVideosSearchRequester();
    // Util.isLowEndDevice is passed in the isSlowDevice position, and the same value goes to the
    // my-streams requester next.
    streamsRequester = createStreamsRequester(screenMayPlay720P, Util.isLowEndDevice(context), supports3D, supportedMimeTypes);
    myStreamsRequester = createMyStreamsRequester(userAuthorizer, screenMayPlay720P,
        Util.isLowEndDevice(context), supports3D, supportedMimeTypes);
    userProfileRequester = createUserProfileRequester();
    commentsRequester = createCommentsRequester();
    categoriesRequester = createCategoriesRequester();
    eventsRequester = createEventsRequester();
    brandingRequester = createBrandingRequester();
    myVideoRequester = createMyVideoRequester(userAuthorizer);
    // This reuses userProfileRequester and its 100-entry cache, adding only the user authorizer's
    // retry.
    myProfileRequester = userAuthorizer.createRetryingRequester(userProfileRequester);
    myVideosRequester = createMyVideosRequester(userAuthorizer);
    myUploadsRequester = createMyUploadsRequester(userAuthorizer);
    myUploadsEvictionPredicate = new ContainsPathSegment("uploads");
    mySubscriptionsRequester = createSubscriptionsRequester(userAuthorizer);
    // This must come before the rate, subscribe and add-to-playlist requesters, which capture this
    // field as it stands when they are built; any earlier and they would capture null.
    retryingPostRequester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPostConverter));
    // The rate requester below captures this field, so it must be assigned first.
    asyncRetryingPostRequester = AsyncRequester.create(executor, retryingPostRequester);
    rateRequester = createRateRequester();
    // This must be built before the unsubscribe and the various remove or delete requesters that
    // capture it.
    retryingDeleteRequester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestDeleteConverter));
    subscribeRequester = createSubscribeRequester();
    unsubscribeRequester = createUnsubscribeRequester();
    // This is needed only by createCreatePlaylistRequester, which runs a few lines later.
    entryPlaylistResponseConverter = PlaylistResponseConverter.createEntryPlaylistResponseConverter(xmlParser);
    addToPlaylistRequester = createAddToPlaylistRequester();
    removeFromPlaylistRequester = createRemoveFromPlaylistRequester();
    createPlaylistRequester = createCreatePlaylistRequester(userAuthorizer);
    deletePlaylistRequester = createDeletePlaylistRequester();
    addToFavoritesRequester = createAddToFavoritesRequester(userAuthorizer);
    addCommentRequester = createAddCommentRequester(userAuthorizer);
    addToWatchLaterRequester = createAddToWatchLaterRequester(userAuthorizer);
    removeFromFavoritesRequester = createRemoveFromFavoritesRequester();
    uploadDestinationRequester = createUploadDestinationRequester(userAuthorizer);
    deleteUploadRequester = createDeleteUploadRequester();
    removeFromWatchLaterRequester = createRemoveFromWatchLaterRequester();
    editMetadataRequester = createEditMetadataRequester(userAuthorizer);
    inMemoryLiveEventCache = newInMemoryCache(30 * 10);
    // Live events stored here are split into videoCache through LiveEventToVideoSplitter, so a
    // fetched live event also fills the plain video request for its embedded video.
    splittingToVideoLiveEventCache =
        new SplittingCache<GDataRequest, Timestamped<LiveEvent>, GDataRequest, Timestamped<Video>>(
            inMemoryLiveEventCache, videoCache, new LiveEventToVideoSplitter());
    // Both live event requesters use splittingToVideoLiveEventCache, so they must be built after
    // it.
    liveEventRequester = createLiveEventRequester();
    liveEventsRequester = createLiveEventsRequester();
  }

  /**
   * Files the video embedded in a live event under the plain video request for that video's id,
   * where videoRequester looks.
   */
  private static class LiveEventToVideoSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<LiveEvent>, GDataRequest, Timestamped<Video>> {
    @Override
    public void split(GDataRequest request, Timestamped<LiveEvent> value,
                      Cache<GDataRequest, Timestamped<Video>> splitResultsCache) {
      Video video = value.element.video;
      // The derived entry reuses the event's timestamp, so its age counts from the original fetch
      // and not from the time of the split.
      splitResultsCache.put(GDataRequests.getVideoRequest(video.id),
          new Timestamped<Video>(video, value.timestamp));
    }
  }

  /**
   * Files each event of a live event page under the live event request built from its selfUri,
   * which is the key liveEventRequester caches under.
   */
  private static class LiveEventPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<LiveEvent>>,
          GDataRequest, Timestamped<LiveEvent>> {
    @Override
    public void split(GDataRequest request, Timestamped<Page<LiveEvent>> value,
                      Cache<GDataRequest, Timestamped<LiveEvent>> splitResultsCache) {
      for (LiveEvent event : value.element) {
        splitResultsCache.put(GDataRequests.getLiveEventRequest(event.selfUri),
            new Timestamped<LiveEvent>(event, value.timestamp));
      }
    }
  }

  /**
   * Keys each playlist with the page request's userAuth. The derived entries only match authorized
   * single-playlist requests built with that same auth.
   */
  private static class MyPlaylistPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Playlist>>,
          GDataRequest, Timestamped<Playlist>> {
    @Override
    public void split(GDataRequest request, Timestamped<Page<Playlist>> value,
                      Cache<GDataRequest, Timestamped<Playlist>> splitResultsCache) {
      for (Playlist playlist : value.element) {
        splitResultsCache.put(GDataRequests.getMyPlaylistRequest(playlist.contentUri, request.userAuth),
            new Timestamped<Playlist>(playlist, value.timestamp));
      }
    }
  }

  /**
   * The authorized counterpart of VideoPageSplitter: each video is keyed by its id together with
   * the page request's userAuth, and the page timestamp is kept.
   */
  private static class MyVideoPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Video>>,
          GDataRequest, Timestamped<Video>> {
    @Override
    public void split(GDataRequest request, Timestamped<Page<Video>> value,
                      Cache<GDataRequest, Timestamped<Video>> splitResultsCache) {
      for (Video video : value.element) {
        splitResultsCache.put(GDataRequests.getMyVideoRequest(video.id, request.userAuth),
            new Timestamped<Video>(video, value.timestamp));
      }
    }
  }

  /**
   * Keys each playlist by its contentUri alone, with no auth, so the entries match public
   * single-playlist requests.
   */
  private static class PlaylistPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Playlist>>,
          GDataRequest, Timestamped<Playlist>> {
    @Override
    public void split(GDataRequest request, Timestamped<Page<Playlist>> value,
                      Cache<GDataRequest, Timestamped<Playlist>> splitResultsCache) {
      for (Playlist playlist : value.element) {
        splitResultsCache.put(GDataRequests.getPlaylistRequest(playlist.contentUri),
            new Timestamped<Playlist>(playlist, value.timestamp));
      }
    }
  }

  /**
   * Files each video on a page under the plain video request for its id, so a later videoRequester
   * call for any listed video can be served from videoCache.
   */
  private static class VideoPageSplitter
      implements SplittingCache.Splitter<GDataRequest, Timestamped<Page<Video>>,
          GDataRequest, Timestamped<Video>> {
    @Override
    public void split(GDataRequest request, Timestamped<Page<Video>> value,
                      Cache<GDataRequest, Timestamped<Video>> splitResultsCache) {
      for (Video video : value.element) {
        splitResultsCache.put(GDataRequests.getVideoRequest(video.id),
            new Timestamped<Video>(video, value.timestamp));
      }
    }
  }

  public Requester<GDataRequest, Page<Video>> getSearchRequester() {
    return videosSearchRequester;
  }

  /**
   * The layers are HTTP, then async, then caching outermost, with an age argument of four hours (4
   * * 3,600,000 = 14,400,000 ms) against videoCache.
   */
  private Requester<GDataRequest, Video> createVideoRequester() {
    AsyncRequester<GDataRequest, Timestamped<Video>> requester = newAsyncRequester(
            newHttpRequester(gdataRequestGetConverter, videoResponseConverter));
    return newCachingRequester(videoCache, requester, 4 * DateUtils.HOUR_IN_MILLIS);
  }

  /**
   * This reads and writes splittingVideoCache with a two-hour age argument, so each stored page is
   * also split into single videos.
   */
  private Requester<GDataRequest, Page<Video>> createVideosRequester() {
    AsyncRequester<GDataRequest, Timestamped<Page<Video>>> requester = newAsyncRequester(videoPageHttpRequester);
    return newCachingRequester(splittingVideoCache, requester, 2 * DateUtils.HOUR_IN_MILLIS);
  }

  /**
   * This uses the same HTTP requester and the same splitting cache as createVideosRequester, but
   * with a 30-minute age argument. An entry stored by one is therefore visible to the other under
   * the same request key.
   */
  private Requester<GDataRequest, Page<Video>> createVideosSearchRequester() {
    AsyncRequester<GDataRequest, Timestamped<Page<Video>>> requester = newAsyncRequester(videoPageHttpRequester);
    return newCachingRequester(splittingVideoCache, requester, 30 * DateUtils.MINUTE_IN_MILLIS);
  }

  /**
   * videoRequester must already exist, because the StreamsRequester resolves videos through it.
   */
  private StreamsRequester createStreamsRequester(boolean screenMayPlay720P,
                                                 boolean isSlowDevice,
                                                  boolean supports3D,
                                                  Set<String> supportedMimeTypes) {
    return new StreamsRequester(context,
            videoRequester,
            screenMayPlay720P,
            isSlowDevice,
            supports3D,
            supportedMimeTypes);
  }

  /**
   * The retry layer is outermost here, above a fresh async HTTP pipeline. It shares videoCache
   * with videoRequester but uses a 30-minute age argument instead of four hours.
   */
  private Requester<GDataRequest, Video> createMyVideoRequester(UserAuthorizer userAuthorizer) {
    AsyncRequester<GDataRequest, Timestamped<Video>> asyncRequester = newAsyncRequester(newHttpRequester(gdataRequestGetConverter, videoResponseConverter));
    TimestampedCachingRequester<GDataRequest, Video> cachingRequester = newCachingRequester(videoCache, asyncRequester, 30 * DateUtils.MINUTE_IN_MILLIS);
    return userAuthorizer.createRetryingRequester(cachingRequester);
  }

  /**
   * This passes an age argument of 0 to a caching requester over the shared videoCache, unlike
   * every other video pipeline. The user retry wraps the whole StreamsRequester.
   */
  private Requester<GDataRequest, VideoStreams> createMyStreamsRequester(UserAuthorizer userAuthorizer,
                                                                         boolean screenMayPlay720P,
                                                                         boolean isSlowDevice,
                                                                         boolean supports3D,
                                                                         Set<String> supportedMimeTypes) {
    AsyncRequester<GDataRequest, Timestamped<Video>> asyncRequester =
        newAsyncRequester(newHttpRequester(gdataRequestGetConverter, videoResponseConverter));
    TimestampedCachingRequester<GDataRequest, Video> cachingRequester =
        newCachingRequester(videoCache, asyncRequester, 0);
    return userAuthorizer.createRetryingRequester(
            new StreamsRequester(context, cachingRequester, screenMayPlay720P, isSlowDevice, supports3D, supportedMimeTypes));
  }

  /**
   * This caches in splittingVideoCache, so its split videos get public, unauthenticated keys even
   * though the pipeline retries with user auth.
   */
  private Requester<GDataRequest, Page<Video>> createMyVideosRequester(UserAuthorizer userAuthorizer) {
    AsyncRequester<GDataRequest, Timestamped<Page<Video>>> asyncRequester = newAsyncRequester(videoPageHttpRequester);
    return userAuthorizer.createRetryingRequester(newCachingRequester(splittingVideoCache, asyncRequester, 30 * DateUtils.MINUTE_IN_MILLIS));
  }

  /**
   * This uses splittingMyVideoCache with a five-minute age argument, the shortest of the video
   * page pipelines. Videos split from upload pages get auth-bearing keys.
   */
  private Requester<GDataRequest, Page<Video>> createMyUploadsRequester(UserAuthorizer userAuthorizer) {
    AsyncRequester<GDataRequest, Timestamped<Page<Video>>> asyncRequester = newAsyncRequester(videoPageHttpRequester);
    return userAuthorizer.createRetryingRequester(newCachingRequester(splittingMyVideoCache, asyncRequester, 5 * DateUtils.MINUTE_IN_MILLIS));
  }

  /**
   * Caches in the shared commentsCache (two-hour age) so that the add-comment evicter can reach
   * the same entries.
   */
  private Requester<GDataRequest, Page<Comment>> createCommentsRequester() {
    CommentPageResponseConverter converter = new CommentPageResponseConverter(xmlParser);
    AsyncRequester<GDataRequest, Timestamped<Page<Comment>>> requester = newAsyncRequester(newHttpRequester(gdataRequestGetConverter, converter));
    return newCachingRequester(commentsCache, requester, 2 * DateUtils.HOUR_IN_MILLIS);
  }

  /**
   * This is a two-tier cache. The persistent cache (24 h) sits directly on the synchronous HTTP
   * requester and runs inside the async layer. A 20-entry in-memory cache with a two-hour age
   * argument sits on top.
   */
  private Requester<GDataRequest, Branding> createBrandingRequester() {
    BrandingResponseConverter converter = new BrandingResponseConverter(xmlParser);
    HttpRequester<GDataRequest, Timestamped<Branding>> httpRequester = newHttpRequester(gdataRequestGetConverter, converter);
    TimestampedCachingRequester<GDataRequest, Branding> cachingRequester = newCachingRequester(newPersistentCache(), httpRequester, 24 * DateUtils.HOUR_IN_MILLIS);
    AsyncRequester<GDataRequest, Timestamped<Branding>> requester = newAsyncRequester(cachingRequester);
    //noinspection unchecked
    return newCachingRequester(
        newInMemoryCache(2 * 10), requester, 2 * DateUtils.HOUR_IN_MILLIS);
  }

  /**
   * The 100-entry cache is local and not stored in a field, so no evicter in this class can reach
   * it.
   */
  private Requester<GDataRequest, UserProfile> createUserProfileRequester() {
    UserProfileResponseConverter converter = new UserProfileResponseConverter(xmlParser);
    AsyncRequester<GDataRequest, Timestamped<UserProfile>> requester = newAsyncRequester(newHttpRequester(gdataRequestGetConverter, converter));
    return newCachingRequester(newInMemoryCache(100), requester, 30 * DateUtils.MINUTE_IN_MILLIS);
  }

  /**
   * This uses singlePlaylistResponseConverter and playlistCache, which the playlist page splitters
   * also fill.
   */
  private Requester<GDataRequest, Playlist> createSinglePlaylistRequester() {
    AsyncRequester<GDataRequest, Timestamped<Playlist>> requester = newAsyncRequester(newHttpRequester(gdataRequestGetConverter, singlePlaylistResponseConverter));
    return newCachingRequester(playlistCache, requester, 30 * DateUtils.MINUTE_IN_MILLIS);
  }

  /**
   * Public playlist pages go through splittingPlaylistPageCache, so listed playlists become
   * reachable by contentUri through singlePlaylistRequester.
   */
  private Requester<GDataRequest, Page<Playlist>> createPlaylistPageRequester() {
    AsyncRequester<GDataRequest, Timestamped<Page<Playlist>>> requester = newAsyncRequester(playlistPageHttpRequester);
    return newCachingRequester(splittingPlaylistPageCache, requester, 30 * DateUtils.MINUTE_IN_MILLIS);
  }

  /**
   * This is the same HTTP requester as the public page pipeline, but it uses the userAuth-keyed
   * splitting cache, with the retry layer outermost.
   */
  private Requester<GDataRequest, Page<Playlist>> createMyPlaylistPageRequester(UserAuthorizer userAuthorizer) {
    AsyncRequester<GDataRequest, Timestamped<Page<Playlist>>> requester = newAsyncRequester(playlistPageHttpRequester);
    return userAuthorizer.createRetryingRequester(newCachingRequester(splittingMyPlaylistPageCache, requester, 30 * DateUtils.MINUTE_IN_MILLIS));
  }

  /**
   * Unlike the other authorized reads, the retry wraps the HTTP requester inside the async layer,
   * and the caching layer is outermost over the shared subscriptionsCache.
   */
  private Requester<GDataRequest, Page<Subscription>> createSubscriptionsRequester(UserAuthorizer userAuthorizer) {
    SubscriptionPageResponseConverter converter = new SubscriptionPageResponseConverter(xmlParser);
    AsyncRequester<GDataRequest, Timestamped<Page<Subscription>>> requester = newAsyncRequester(userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestGetConverter, converter)));
    return newCachingRequester(subscriptionsCache, requester, 30 * DateUtils.MINUTE_IN_MILLIS);
  }

  /**
   * This is the same two-tier layout as branding. The persistent layer uses a seven-day age
   * argument (7 * 86,400,000 = 604,800,000 ms), under a one-entry in-memory cache at two hours.
   */
  private Requester<GDataRequest, List<Category>> createCategoriesRequester() {
    CategoriesResponseConverter converter = new CategoriesResponseConverter(xmlParser);
    HttpRequester<GDataRequest, Timestamped<List<Category>>> httpRequester = newHttpRequester(gdataRequestGetConverter, converter);
    TimestampedCachingRequester<GDataRequest, List<Category>> cachingRequester = newCachingRequester(newPersistentCache(), httpRequester, 7 * DateUtils.DAY_IN_MILLIS);
    AsyncRequester<GDataRequest, Timestamped<List<Category>>> requester = newAsyncRequester(cachingRequester);
    return newCachingRequester(newInMemoryCache(1), requester, 2 * DateUtils.HOUR_IN_MILLIS);
  }

  /**
   * A local 20-entry in-memory cache with a two-hour age argument; nothing else in this class
   * evicts it.
   */
  private Requester<GDataRequest, Page<Event>> createEventsRequester() {
    EventPageResponseConverter converter = new EventPageResponseConverter(xmlParser);
    AsyncRequester<GDataRequest, Timestamped<Page<Event>>> requester = newAsyncRequester(newHttpRequester(gdataRequestGetConverter, converter));
    //noinspection unchecked
    return newCachingRequester(newInMemoryCache(2 * 10), requester, 2 * DateUtils.HOUR_IN_MILLIS);
  }

  /**
   * This wraps the retrying POST in an evicter over subscriptionsCache with a "subscriptions"
   * path-segment predicate, inside an async layer.
   */
  private Requester<GDataRequest, Void> createSubscribeRequester() {
    return newAsyncRequester(newEvicter(new ContainsPathSegment("subscriptions"), subscriptionsCache, retryingPostRequester));
  }

  /**
   * This mirrors createSubscribeRequester but uses the retrying DELETE.
   */
  private Requester<GDataRequest, Void> createUnsubscribeRequester() {
    return newAsyncRequester(newEvicter(new ContainsPathSegment("subscriptions"), subscriptionsCache, retryingDeleteRequester));
  }

  /**
   * This parses the POST response as a Video and evicts video pages whose key paths contain a
   * "favorites" segment.
   */
  private Requester<GDataRequest, Video> createAddToFavoritesRequester(UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Video> requester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPostConverter, this.videoResponseConverter));
    return newAsyncRequester(newEvicter(new ContainsPathSegment("favorites"), inMemoryVideoPageCache, requester));
  }

  /**
   * Only inMemoryVideoPageCache is handed to the evicter, so single entries in videoCache are not
   * passed to it.
   */
  private Requester<GDataRequest, Void> createAddToWatchLaterRequester(UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Void> requester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPostConverter));
    return newAsyncRequester(newEvicter(new ContainsPathSegment("watch_later"), inMemoryVideoPageCache, requester));
  }

  /**
   * Posts the comment through the user retry and then hands commentsCache to a
   * GDataRequestUriPathEvicter.
   */
  private Requester<GDataRequest, Comment> createAddCommentRequester(UserAuthorizer userAuthorizer) {
    CommentResponseConverter converter = new CommentResponseConverter(xmlParser);
    Requester<GDataRequest, Comment> httpRequester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPostConverter, converter));
    return newAsyncRequester(new EvictingRequester.GDataRequestUriPathEvicter<Comment>(commentsCache, httpRequester));
  }

  /**
   * No outer async layer is added because asyncRetryingPostRequester is already asynchronous. The
   * evicter works on videoCache, not on the page caches.
   */
  private Requester<GDataRequest, Void> createRateRequester() {
    return new EvictingRequester<GDataRequest, Void, GDataRequest>(videoCache, asyncRetryingPostRequester) {
      @Override
      protected Predicate<GDataRequest> getFilter(GDataRequest request, Void value) {
        // The id is taken once from the rating request and captured by the predicate below.
        final String videoId = Util.videoIdFromRequestUri(request.uri);
        return new Predicate<GDataRequest>() {
          @Override
          public boolean apply(GDataRequest key) {
            // For a rating request whose URI yields the id "abc", every videoCache key whose URI
            // also yields "abc" matches, whatever else its URI holds.
            return videoId.equals(Util.videoIdFromRequestUri(key.uri));
          }
        };
      }
    };
  }

  /**
   * Adding to a playlist uses a GDataRequestUriPathEvicter, while removing uses
   * GDataRequestUriPrefixEvicter; both act on inMemoryVideoPageCache.
   */
  private Requester<GDataRequest, Void> createAddToPlaylistRequester() {
    return newAsyncRequester(new EvictingRequester.GDataRequestUriPathEvicter<Void>(inMemoryVideoPageCache, retryingPostRequester));
  }

  private Requester<GDataRequest, Void> createRemoveFromPlaylistRequester() {
    return newAsyncRequester(new EvictingRequester.GDataRequestUriPrefixEvicter<Void>(inMemoryVideoPageCache, retryingDeleteRequester));
  }

  /**
   * Parses the created playlist with entryPlaylistResponseConverter. Only
   * inMemoryPlaylistPageCache is handed to the evicter, not playlistCache.
   */
  private Requester<GDataRequest, Playlist> createCreatePlaylistRequester(UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Playlist> requester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPostConverter, entryPlaylistResponseConverter));
    return newAsyncRequester(newEvicter(new ContainsPathSegment("playlists"), inMemoryPlaylistPageCache, requester));
  }

  private Requester<GDataRequest, Void> createDeletePlaylistRequester() {
    return newAsyncRequester(newEvicter(new ContainsPathSegment("playlists"), inMemoryPlaylistPageCache, retryingDeleteRequester));
  }

  private Requester<GDataRequest, Void> createRemoveFromFavoritesRequester() {
    return newAsyncRequester(newEvicter(new ContainsPathSegment("favorites"), inMemoryVideoPageCache, retryingDeleteRequester));
  }

  /**
   * There is no cache and no evicter here: the Uri result is fetched through the user retry on
   * each request.
   */
  private Requester<GDataRequest, Uri> createUploadDestinationRequester(UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Uri> uploadDestinationRequester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPostConverter, new UploadDestinationResponseConverter()));
    return newAsyncRequester(uploadDestinationRequester);
  }

  /**
   * A "uploads" predicate over inMemoryVideoPageCache, the same match that evictMyUploads applies.
   */
  private Requester<GDataRequest, Void> createDeleteUploadRequester() {
    return newAsyncRequester(newEvicter(new ContainsPathSegment("uploads"), inMemoryVideoPageCache, retryingDeleteRequester));
  }

  private Requester<GDataRequest, Void> createRemoveFromWatchLaterRequester() {
    return newAsyncRequester(newEvicter(new ContainsPathSegment("watch_later"), inMemoryVideoPageCache, retryingDeleteRequester));
  }

  /**
   * This is the only PUT pipeline. It parses the updated Video and evicts video pages that match
   * the "uploads" segment.
   */
  private Requester<GDataRequest, Video> createEditMetadataRequester(UserAuthorizer userAuthorizer) {
    Requester<GDataRequest, Video> requester = userAuthorizer.createRetryingRequester(newHttpRequester(gdataRequestPutConverter, videoResponseConverter));
    return newAsyncRequester(newEvicter(new ContainsPathSegment("uploads"), inMemoryVideoPageCache, requester));
  }

  @Override
  public void evictMyUploads() {
    // Passes the "uploads" predicate built in init to filter on the shared video page cache.
    // videoCache and its single-video entries are not touched.
    inMemoryVideoPageCache.filter(myUploadsEvictionPredicate);
  }

  public Requester<GDataRequest, Page<Video>> getPlaylistVideosRequester() {
    return videosRequester;
  }

  /**
   * This returns the same requester as getWatchLaterRequester.
   */
  public Requester<GDataRequest, Page<Video>> getMyPlaylistVideosRequester() {
    return myVideosRequester;
  }

  public Requester<GDataRequest, Video> getVideoRequester() {
    return videoRequester;
  }

  /**
   * Pages go into a local 20-entry cache that splits each event into
   * splittingToVideoLiveEventCache. That cache in turn splits each event's video into videoCache,
   * forming a page to event to video chain.
   */
  private Requester<GDataRequest, Page<LiveEvent>> createLiveEventsRequester() {
    LiveEventPageResponseConverter converter = new LiveEventPageResponseConverter(xmlParser,
        Util.isLargeScreen(context));
    AsyncRequester<GDataRequest, Timestamped<Page<LiveEvent>>> requester = newAsyncRequester(newHttpRequester(gdataRequestGetConverter, converter));

    @SuppressWarnings("unchecked")
    InMemoryLruCache<GDataRequest, Timestamped<Page<LiveEvent>>> inMemoryCache = newInMemoryCache(2 * 10);
    @SuppressWarnings("unchecked")
    SplittingCache<GDataRequest, Timestamped<Page<LiveEvent>>, GDataRequest, Timestamped<LiveEvent>> splittingCache =
        new SplittingCache<GDataRequest, Timestamped<Page<LiveEvent>>,
            GDataRequest, Timestamped<LiveEvent>>(inMemoryCache, splittingToVideoLiveEventCache,
            new LiveEventPageSplitter());
    // The one-minute age argument is the shortest of all the read pipelines.
    return newCachingRequester(splittingCache, requester, DateUtils.MINUTE_IN_MILLIS);
  }

  private Requester<GDataRequest, LiveEvent> createLiveEventRequester() {
    @SuppressWarnings("unchecked")
    LiveEventResponseConverter converter =
        new LiveEventResponseConverter(xmlParser, Util.isLargeScreen(context));
    // This wraps a bare async HTTP requester; no user retry is applied.
    AsyncRequester<GDataRequest, Timestamped<LiveEvent>> requester = newAsyncRequester(
        newHttpRequester(gdataRequestGetConverter, converter));
    // This calls TimestampedCachingRequester.create directly with the clock, over the same
    // splittingToVideoLiveEventCache that live event pages are split into, with a one-minute age
    // argument.
    return TimestampedCachingRequester.create(
        splittingToVideoLiveEventCache, requester, clock, DateUtils.MINUTE_IN_MILLIS);
  }

  private void triggerCacheShrinking(final String folder, final String cacheFileSuffix,
                                     final long maxBytes) {
    // The work is posted to the executor, so init returns without waiting for the directory to
    // shrink.
    executor.execute(new Runnable() {
      @Override public void run() {
        Util.shrinkDirSize(folder, cacheFileSuffix, maxBytes);
      }
    });
  }

  @Override
  public void requestMyStreams(GDataRequest request, Callback<GDataRequest, VideoStreams> callback) {
    myStreamsRequester.request(request, callback);
  }

  @Override
  public void requestBranding(GDataRequest request, Callback<GDataRequest, Branding> callback) {
    brandingRequester.request(request, callback);
  }

  @Override
  public void requestMyPlaylistVideos(GDataRequest request, Callback<GDataRequest, Page<Video>> callback) {
    myVideosRequester.request(request, callback);
  }

  @Override
  public void requestMyProfile(GDataRequest request, Callback<GDataRequest, UserProfile> callback) {
    myProfileRequester.request(request, callback);
  }

  @Override
  public void requestMyVideo(GDataRequest request, Callback<GDataRequest, Video> callback) {
    myVideoRequester.request(request, callback);
  }

  @Override
  public void requestPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback) {
    // This is the unauthenticated counterpart of requestMyPlaylist; both share playlistCache.
    singlePlaylistRequester.request(request, callback);
  }

  @Override
  public void requestMyPlaylist(GDataRequest request, Callback<GDataRequest, Playlist> callback) {
    mySinglePlaylistRequester.request(request, callback);
  }

  @Override
  public void requestPlaylistVideos(GDataRequest request, Callback<GDataRequest, Page<Video>> callback) {
    // This is the same requester that getPlaylistVideosRequester returns, with a two-hour age
    // argument over splittingVideoCache.
    videosRequester.request(request, callback);
  }

  @Override
  public void requestStreams(GDataRequest request, Callback<GDataRequest, VideoStreams> callback) {
    // Unlike requestMyStreams, this goes through videoRequester's four-hour cache and has no user
    // retry.
    streamsRequester.request(request, callback);
  }

  @Override
  public void requestVideo(GDataRequest request, Callback<GDataRequest, Video> callback) {
    videoRequester.request(request,callback);
  }

  @Override
  public Requester<GDataRequest, Page<Video>> getWatchLaterRequester() {
    // Watch later reads share myVideosRequester with my-playlist videos, so both use
    // splittingVideoCache and the 30-minute age argument.
    return myVideosRequester;
  }

  @Override
  public void requestLiveEvent(GDataRequest request, Callback<GDataRequest, LiveEvent> callback) {
    // Results come from splittingToVideoLiveEventCache, so a hit may come from an event split off
    // a live event page.
    liveEventRequester.request(request,callback);
  }

  @Override
  public void requestUploadDestination(GDataRequest request, Callback<GDataRequest, Uri> callback) {
    uploadDestinationRequester.request(request, callback);
  }

  @Override
  public void addToWatchLater(GDataRequest request, Callback<GDataRequest, Void> callback) {
    addToWatchLaterRequester.request(request,callback);
  }

  @Override
  public void removeFromWatchLater(GDataRequest request, Callback<GDataRequest, Void> callback) {
    removeFromWatchLaterRequester.request(request, callback);
  }

  @Override
  public void editMetadata(GDataRequest request, Callback<GDataRequest, Video> callback) {
    // A successful edit goes through the "uploads" evicter built in createEditMetadataRequester.
    editMetadataRequester.request(request, callback);
  }
}
