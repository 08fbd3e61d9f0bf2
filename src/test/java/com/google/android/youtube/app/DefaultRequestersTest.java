/*
 * Wires DefaultRequesters with real authorizers, an Apache HttpClient and a clock the test
 * controls, then drives every requester against a local GData server. The rewrite properties send
 * the gdata and image hosts to that server. Because the executor is direct, each requester answers
 * before request returns, which is what get and error rely on. The tests cover reads into models,
 * caching and its age limit, writes that change the next read, and a single token refresh after a
 * 401.
 */
package com.google.android.youtube.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.DeviceAuthorizer;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.DefaultImageClient;
import com.google.android.youtube.core.converter.XmlParser;
import com.google.android.youtube.core.model.Category;
import com.google.android.youtube.core.model.Comment;
import com.google.android.youtube.core.model.Event;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Playlist;
import com.google.android.youtube.core.model.Subscription;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;
import com.google.android.youtube.core.player.YouTubePlayer;
import com.google.android.youtube.core.utils.Clock;
import com.google.android.youtube.core.utils.UriRewriter;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import stubs.GDataServer;

/** The requesters as the app wires them, against the GData stand-in, on a direct executor. */
@RunWith(RobolectricTestRunner.class)
public class DefaultRequestersTest {

  /**
   * Also used by RefreshingAccountManager to rebuild the account it gives a fresh token.
   */
  private static final String ACCOUNT = "user@example.com";
  /**
   * Path prefix matched against the recorded request URIs by count and the 401 test.
   */
  private static final String FEEDS = "/gdata.youtube.com/feeds/api/";

  private final UserAuth auth = new UserAuth(ACCOUNT, "token");
  /**
   * A one-element array so the anonymous Clock can read a time the test moves;
   * aCachedRepeatMakesNoSecondRequest adds 4 hours to it.
   */
  private final long[] now = {1000000000L};
  private GDataServer server;
  private DefaultRequesters requesters;

  /** After an invalidation, the account manager hands out a fresh token. */
  @Implements(AccountManager.class)
  public static class RefreshingAccountManager extends ShadowAccountManager {
    @Implementation
    @Override
    protected void invalidateAuthToken(String accountType, String authToken) {
      super.invalidateAuthToken(accountType, authToken);
      setAuthToken(new Account(ACCOUNT, accountType), UserAuthorizer.AUTH_TOKEN_TYPE, "fresh");
    }
  }

  @Before
  public void setUp() throws Exception {
    server = GDataServer.start(0);
    // Cleared in tearDown, so no later test inherits these hosts.
    System.setProperty("rewrite.gdata.youtube.com", server.getBase("gdata.youtube.com"));
    System.setProperty("rewrite.i.ytimg.com", server.getBase("i.ytimg.com"));
    Context context = RuntimeEnvironment.getApplication();
    // Runs every task on the calling thread, so callbacks happen inside request.
    Executor executor = Runnable::run;
    // Only the "http" scheme is registered, which is all the local server needs.
    HttpClient httpClient = HttpClients.custom().setConnectionManager(
        new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
    // Both methods return the same adjustable value, so cache ages follow now[0] alone.
    Clock clock = new Clock() {
      @Override
      public long currentMillis() {
        return now[0];
      }

      @Override
      public long elapsedMillis() {
        return now[0];
      }
    };
    AccountManager accountManager = AccountManager.get(context);
    org.robolectric.Shadows.shadowOf(accountManager).addAccount(
        new Account(ACCOUNT, UserAuthorizer.ACCOUNT_TYPE));
    UserAuthorizer userAuthorizer = new UserAuthorizer(accountManager,
        context.getSharedPreferences("youtube", 0), executor);
    DeviceAuthorizer deviceAuthorizer = new DeviceAuthorizer(httpClient, executor,
        context.getSharedPreferences("youtube", 0), new UriRewriter(context.getContentResolver()));
    requesters = new DefaultRequesters(context, executor, httpClient, clock, new XmlParser(), true,
        false, YouTubePlayer.DEFAULT_MIME_TYPES,
        new DefaultImageClient(context, executor, httpClient, clock));
    // The requesters are used only after init has given them the authorizers and the key and
    // client strings.
    requesters.init(deviceAuthorizer, userAuthorizer, new AtomicReference<String>("devkey"),
        "client");
  }

  @After
  public void tearDown() {
    server.stop();
    System.clearProperty("rewrite.gdata.youtube.com");
    System.clearProperty("rewrite.i.ytimg.com");
  }

  /** Keeps the one answer of a requester and checks it came with the request given. */
  private static class Answer<R, E> implements Callback<R, E> {
    final R request;
    E response;
    Exception error;
    /**
     * Counts responses and errors alike, so a double or missing callback shows up.
     */
    int calls;

    Answer(R request) {
      this.request = request;
    }

    @Override
    public void onResponse(R request, E response) {
      assertSame(this.request, request);
      this.response = response;
      calls++;
    }

    @Override
    public void onError(R request, Exception exception) {
      assertSame(this.request, request);
      this.error = exception;
      calls++;
    }
  }

  /**
   * Relies on the direct executor: exactly one callback must have happened by now, and an error
   * becomes an AssertionError with the request in its message.
   */
  private static <R, E> E get(Requester<R, E> requester, R request) {
    Answer<R, E> answer = new Answer<R, E>(request);
    requester.request(request, answer);
    assertEquals(1, answer.calls);
    if (answer.error != null) {
      throw new AssertionError(request + " failed", answer.error);
    }
    return answer.response;
  }

  /**
   * Casting to an Object response type lets any requester be checked; the request must fail with
   * exactly one callback.
   */
  private static <R> Exception error(Requester<R, ?> requester, R request) {
    Answer<R, Object> answer = new Answer<R, Object>(request);
    ((Requester<R, Object>) requester).request(request, answer);
    assertEquals(1, answer.calls);
    assertNotNull(request + " should fail", answer.error);
    return answer.error;
  }

  /**
   * Joins the ids in page order with commas; an empty page gives an empty string.
   */
  private static String videoIds(Page<Video> page) {
    List<String> ids = new ArrayList<String>();
    for (Video video : page) {
      ids.add(video.id);
    }
    return String.join(",", ids);
  }

  /**
   * Counts recorded requests whose method and URI both match exactly.
   */
  private int count(String method, String uri) {
    int n = 0;
    for (GDataServer.Request request : server.getRequests()) {
      if (request.method.equals(method) && request.uri.equals(uri)) {
        n++;
      }
    }
    return n;
  }

  /**
   * The unchecked cast lets a typed lambda sit in an Object row; a response of the wrong type
   * shows up as a ClassCastException when applied.
   */
  private static <T> Function<Object, String> as(Function<T, String> f) {
    return o -> f.apply((T) o);
  }

  @Test
  public void everyGetterReadsItsFeedIntoModels() {
    // The first playlist's content address feeds the playlist-video rows, and the sunset video
    // supplies the comments and thumbnail addresses.
    Playlist pl1 = get(requesters.getMyPlaylistsRequester(),
        GDataRequests.getMyPlaylistsRequest(auth)).entries.get(0);
    Video sunset = get(requesters.getVideoRequester(), GDataRequests.getVideoRequest("abc123"));
    // Each row holds a requester, its request, a function that renders the response as a string,
    // and the expected string. Method references such as requestPlaylist are cast to Requester so
    // they fit the same shape.
    Object[][] rows = {
        {requesters.getSearchRequester(),
            GDataRequests.getSearchRequest("GUITAR", GDataRequests.TimeFilter.ALL_TIME),
            as((Page<Video> p) -> videoIds(p) + " " + p.entries.get(0).title), "def456 Guitar lesson one"},
        {requesters.getStandardFeedRequester(), GDataRequests.getStandardFeedRequest(
            GDataRequests.StandardFeed.TOP_RATED, null, null), as(DefaultRequestersTest::videoIds),
            "def456,jkl012,abc123"},
        {requesters.getRelatedVideosRequester(), GDataRequests.getRelatedRequest("abc123"),
            as(DefaultRequestersTest::videoIds), "def456,ghi789"},
        {requesters.getUploadsRequester(), GDataRequests.getUploadsRequest("alice"),
            as(DefaultRequestersTest::videoIds), "abc123,def456"},
        {requesters.getFavoritesRequester(), GDataRequests.getFavoritesRequest("alice"),
            as(DefaultRequestersTest::videoIds), "ghi789,jkl012"},
        {requesters.getMyFavoritesRequester(), GDataRequests.getMyFavoritesRequest(auth),
            as((Page<Video> p) -> videoIds(p) + " " + p.entries.get(1).editUri.getLastPathSegment()),
            "abc123,def456 f2"},
        {requesters.getWatchLaterRequester(), GDataRequests.getMyWatchLaterRequest(auth),
            as(DefaultRequestersTest::videoIds), "ghi789,abc123"},
        {requesters.getMyUploadsRequester(), GDataRequests.getMyUploadsRequest(auth),
            as(DefaultRequestersTest::videoIds), "ghi789,jkl012"},
        {requesters.getMySubscriptionUpdatesRequester(),
            GDataRequests.getMySubscriptionUpdatesRequest(auth), as(DefaultRequestersTest::videoIds),
            "ghi789,jkl012"},
        {requesters.getMyRecommendedVideosRequester(),
            GDataRequests.getMyRecommendationsRequest(auth), as(DefaultRequestersTest::videoIds),
            "abc123,jkl012"},
        {requesters.getPlaylistVideosRequester(),
            GDataRequests.getPlaylistVideosRequest(pl1.contentUri), as(DefaultRequestersTest::videoIds),
            "abc123,ghi789"},
        {requesters.getMyPlaylistVideosRequester(),
            GDataRequests.getMyPlaylistVideosRequest(pl1.contentUri, auth),
            as(DefaultRequestersTest::videoIds), "abc123,ghi789"},
        {(Requester<GDataRequest, Playlist>) requesters::requestPlaylist,
            GDataRequests.getPlaylistRequest("PL2"),
            as((Playlist p) -> p.title + " " + p.summary + " " + p.size), "Kitchen Cooking ideas 2"},
        {requesters.getMySubscriptionsRequester(), GDataRequests.getMySubscriptionsRequest(auth),
            as((Page<Subscription> p) -> p.entries.get(0).type + ":" + p.entries.get(0).title + ","
                + p.entries.get(1).type + ":" + p.entries.get(1).title), "CHANNEL:alice,USER:bob"},
        {requesters.getCommentsRequester(), GDataRequests.getCommentsRequest(sunset.commentsUri),
            as((Page<Comment> p) -> p.entries.get(0).author + ": " + p.entries.get(0).content + " ("
                + p.totalResults + ")"), "bob: Lovely colours! (2)"},
        {requesters.getUserProfileRequester(), GDataRequests.getUserProfileRequest("alice"),
            as((com.google.android.youtube.core.model.UserProfile u) -> u.username + " "
                + u.subscribersCount + " " + u.uploadedCount + " " + u.hasLegalAge()),
            "alice 12 2 true"},
        {requesters.getMyProfileRequester(), GDataRequests.getMyProfileRequest(auth),
            as((com.google.android.youtube.core.model.UserProfile u) -> u.username + " "
                + u.hasLegalAge()), "stub_user false"},
        {requesters.getEventsRequester(), GDataRequests.getUserEventsRequest("alice"),
            as((Page<Event> p) -> p.entries.get(0).action + ":" + p.entries.get(0).target + ","
                + p.entries.get(1).action + ":" + p.entries.get(1).target),
            "VIDEO_UPLOADED:abc123,USER_SUBSCRIPTION_ADDED:bob"},
        {requesters.getCategoriesRequester(), GDataRequests.getCategoriesRequest("en"),
            as((List<Category> c) -> c.size() + " " + c.get(0).term), "4 Music"},
        {(Requester<GDataRequest, com.google.android.youtube.core.model.Branding>)
            requesters::requestBranding, GDataRequests.getBrandingRequest("alice"),
            as((com.google.android.youtube.core.model.Branding b) -> b.bannerUri.toString()),
            "http://i.ytimg.com/u/alice/banner.jpg"},
        {(Requester<GDataRequest, VideoStreams>) requesters::requestStreams,
            GDataRequests.getStreamsRequest("abc123"),
            as((VideoStreams s) -> s.lo.uri.getLastPathSegment() + " " + s.supportsQualityToggle),
            "17.3gp true"},
        {requesters.getThumbnailRequester(), sunset.thumbnailUri,
            as((Bitmap b) -> b.getWidth() + "x" + b.getHeight()), "8x6"},
    };
    // Checks the single video's title, owner and likes before the rows use its links.
    assertEquals("Sunset over the bay alice 10", sunset.title + " " + sunset.owner + " "
        + sunset.likesCount);
    for (Object[] row : rows) {
      // The request's string form is the failure message, so a broken row names itself.
      Object response = get((Requester<Object, Object>) row[0], row[1]);
      assertEquals(String.valueOf(row[1]), row[3], ((Function<Object, String>) row[2]).apply(response));
    }
  }

  @Test
  public void aCachedRepeatMakesNoSecondRequest() {
    get(requesters.getVideoRequester(), GDataRequests.getVideoRequest("abc123"));
    get(requesters.getVideoRequester(), GDataRequests.getVideoRequest("abc123"));
    // The second identical video request is answered from cache with no second GET.
    assertEquals(1, count("GET", FEEDS + "videos/abc123"));
    // A page fills the single-video cache: its videos come without a request.
    get(requesters.getRelatedVideosRequester(), GDataRequests.getRelatedRequest("abc123"));
    get(requesters.getRelatedVideosRequester(), GDataRequests.getRelatedRequest("abc123"));
    assertEquals(1, count("GET", FEEDS + "videos/abc123/related"));
    get(requesters.getVideoRequester(), GDataRequests.getVideoRequest("ghi789"));
    // ghi789 came in the related page, so asking for it alone is served from the cache with no
    // request at all.
    assertEquals(0, count("GET", FEEDS + "videos/ghi789"));
    // Past the 4-hour age limit the video is fetched again.
    now[0] += 4 * 60 * 60 * 1000L;
    get(requesters.getVideoRequester(), GDataRequests.getVideoRequest("abc123"));
    assertEquals(2, count("GET", FEEDS + "videos/abc123"));
  }

  @Test
  public void favoritesRatingAndCommentWritesChangeTheNextRead() {
    GDataRequest favorites = GDataRequests.getMyFavoritesRequest(auth);
    assertEquals("abc123,def456", videoIds(get(requesters.getMyFavoritesRequester(), favorites)));
    // The add returns the new favorite, and the next read of the list shows it at the end.
    Video added = get(requesters.getAddToFavoritesRequester(),
        GDataRequests.getAddToFavoritesRequest("jkl012", auth));
    assertEquals("jkl012", added.id);
    assertEquals("abc123,def456,jkl012",
        videoIds(get(requesters.getMyFavoritesRequester(), favorites)));
    // Adding the same video twice fails, and the error is an HttpResponseException with status
    // 400.
    Exception duplicate = error(requesters.getAddToFavoritesRequester(),
        GDataRequests.getAddToFavoritesRequest("jkl012", auth));
    assertEquals(400, ((HttpResponseException) duplicate).getStatusCode());
    get(requesters.getRemoveFromFavoritesRequester(),
        GDataRequests.getRemoveFromFavoritesRequest(added.editUri, auth));
    assertEquals("abc123,def456", videoIds(get(requesters.getMyFavoritesRequester(), favorites)));

    GDataRequest video = GDataRequests.getVideoRequest("abc123");
    // The video may come from cache here, yet after the rating the next read shows 11, so the
    // rating write is not hidden by the cached 10.
    assertEquals(10, get(requesters.getVideoRequester(), video).likesCount);
    get(requesters.getRateRequester(), GDataRequests.getRateRequest("abc123", auth, true));
    assertEquals(11, get(requesters.getVideoRequester(), video).likesCount);

    Video sunset = get(requesters.getVideoRequester(), video);
    GDataRequest comments = GDataRequests.getCommentsRequest(sunset.commentsUri);
    assertEquals(2, get(requesters.getCommentsRequester(), comments).entries.size());
    // Markup and an ampersand in the comment survive the round trip unchanged, both in the
    // returned comment and in the re-read page.
    Comment comment = get(requesters.getAddCommentRequester(),
        GDataRequests.getAddCommentRequest(sunset.commentsUri, auth, "Nice <b>view</b> & sky"));
    assertEquals("Nice <b>view</b> & sky", comment.content);
    Page<Comment> page = get(requesters.getCommentsRequester(), comments);
    assertEquals("Nice <b>view</b> & sky", page.entries.get(2).content);
    // The last request is the comments re-read, so the one before it is the add-comment request;
    // it carries the user's token in the GoogleLogin header.
    GDataServer.Request post = server.getRequests().get(server.getRequests().size() - 2);
    assertEquals("GoogleLogin auth=token", post.authorization);
  }

  @Test
  public void playlistWritesChangeTheNextRead() {
    GDataRequest playlists = GDataRequests.getMyPlaylistsRequest(auth);
    assertEquals(2, get(requesters.getMyPlaylistsRequester(), playlists).entries.size());
    Playlist created = get(requesters.getCreatePlaylistRequester(),
        GDataRequests.getCreatePlaylistRequest("Trip 2", true, auth));
    assertEquals("Trip 2", created.title);
    Page<Playlist> page = get(requesters.getMyPlaylistsRequester(), playlists);
    assertEquals("Road trip,Kitchen,Trip 2", page.entries.get(0).title + ","
        + page.entries.get(1).title + "," + page.entries.get(2).title);

    GDataRequest videos = GDataRequests.getMyPlaylistVideosRequest(created.contentUri, auth);
    assertEquals(0, get(requesters.getMyPlaylistVideosRequester(), videos).entries.size());
    get(requesters.getAddToPlaylistRequester(),
        GDataRequests.getAddToPlaylistRequest("def456", created.contentUri, auth));
    Page<Video> added = get(requesters.getMyPlaylistVideosRequester(), videos);
    assertEquals("def456", videoIds(added));
    get(requesters.getRemoveFromPlaylistRequester(),
        GDataRequests.getRemoveFromPlaylistRequest(added.entries.get(0).editUri, auth));
    assertEquals(0, get(requesters.getMyPlaylistVideosRequester(), videos).entries.size());

    get(requesters.getDeletePlaylistRequester(),
        GDataRequests.getDeletePlaylistRequest(created.editUri, auth));
    // Deleting the playlist brings the count back to 2.
    assertEquals(2, get(requesters.getMyPlaylistsRequester(), playlists).entries.size());
  }

  @Test
  public void watchLaterAndUploadWritesChangeTheNextRead() {
    GDataRequest watchLater = GDataRequests.getMyWatchLaterRequest(auth);
    get(requesters.getWatchLaterRequester(), watchLater);
    // addToWatchLater is a plain method, not a Requester, so the Answer is passed in directly;
    // only the absence of an error is checked.
    Answer<GDataRequest, Void> add =
        new Answer<GDataRequest, Void>(GDataRequests.getAddToWatchLaterRequest("def456", auth));
    requesters.addToWatchLater(add.request, add);
    assertEquals(null, add.error);
    Page<Video> page = get(requesters.getWatchLaterRequester(), watchLater);
    assertEquals("ghi789,abc123,def456", videoIds(page));
    Answer<GDataRequest, Void> remove = new Answer<GDataRequest, Void>(
        GDataRequests.getRemoveFromWatchLaterRequest(page.entries.get(0).editUri, auth));
    requesters.removeFromWatchLater(remove.request, remove);
    assertEquals("abc123,def456", videoIds(get(requesters.getWatchLaterRequester(), watchLater)));

    GDataRequest uploads = GDataRequests.getMyUploadsRequest(auth);
    Page<Video> mine = get(requesters.getMyUploadsRequester(), uploads);
    // Edits the second upload, jkl012; the returned video already carries the new title and
    // description.
    Video edited = get(requesters.getEditMetadataRequester(), GDataRequests.getEditVideoRequest(
        mine.entries.get(1).editUri, auth, "Rye bread", "A darker loaf.", "Howto", "bread", false));
    assertEquals("jkl012 Rye bread A darker loaf.", edited.id + " " + edited.title + " "
        + edited.description);
    get(requesters.getDeleteUploadRequester(),
        GDataRequests.getDeleteUploadRequest(mine.entries.get(0).editUri, auth));
    Page<Video> left = get(requesters.getMyUploadsRequester(), uploads);
    // After deleting the first upload, only jkl012 is left, and the read shows its edited title.
    assertEquals("jkl012 Rye bread", videoIds(left) + " " + left.entries.get(0).title);
  }

  @Test
  @Config(shadows = RefreshingAccountManager.class)
  public void a401RefreshesTheTokenOnceAndRetries() {
    // Requests sent with the stale token get a 401, and the shadow account manager then stores
    // "fresh".
    server.rejectToken("stale");
    GDataRequest favorites = GDataRequests.getMyFavoritesRequest(new UserAuth(ACCOUNT, "stale"));
    assertEquals("abc123,def456", videoIds(get(requesters.getMyFavoritesRequester(), favorites)));
    List<String> sent = new ArrayList<String>();
    for (GDataServer.Request request : server.getRequests()) {
      if (request.uri.equals(FEEDS + "users/default/favorites")) {
        sent.add(request.authorization);
      }
    }
    // Exactly two favorites requests went out, the first with the stale token and the retry with
    // the fresh one.
    assertEquals(List.of("GoogleLogin auth=stale", "GoogleLogin auth=fresh"), sent);

    // When the fresh token is refused too, there is no second retry.
    server.rejectToken("fresh");
    GDataRequest uploads = GDataRequests.getMyUploadsRequest(new UserAuth(ACCOUNT, "stale"));
    Exception e = error(requesters.getMyUploadsRequester(), uploads);
    assertEquals(401, ((HttpResponseException) e).getStatusCode());
    // One attempt with stale and one retry with fresh make two GETs; the second 401 is passed to
    // the callback instead of starting another refresh.
    assertEquals(2, count("GET", FEEDS + "users/default/uploads"));
  }
}
