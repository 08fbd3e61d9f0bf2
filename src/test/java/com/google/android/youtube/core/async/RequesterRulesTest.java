/*
 * Exercises several requester wrappers with target requesters written as lambdas that answer
 * synchronously. StreamsRequester picks streams from one fixed video, and describe condenses each
 * result to "hi/lo/toggle". The evicting requesters are run over one shared InMemoryLruCache,
 * TimestampedCachingRequester is run with zero max age, and UserAuthorizer is run against
 * Robolectric's AccountManager with an inline executor. Each test checks which cache entries
 * survive or which callbacks fire, and in what order.
 */
package com.google.android.youtube.core.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.google.android.youtube.core.cache.InMemoryLruCache;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;
import com.google.android.youtube.core.utils.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Rules of the requesters: stream choice, eviction, cache age and sign-in. */
@RunWith(RobolectricTestRunner.class)
public class RequesterRulesTest {

  private static final Set<String> MIME_TYPES = Set.of("video/mp4", "video/3gpp");
  private static final UserAuth AUTH = new UserAuth("user@example.com", "token");

  private static Stream stream(int itag, String type, int height, Stream.Quality quality) {
    // The width is height * 4 / 3, e.g. 360 gives 480 and 720 gives 960. The URI ends in the first
    // argument, which describe prints.
    return new Stream(Uri.parse("http://media.test/" + itag), quality, type, height * 4 / 3, height);
  }

  private static VideoStreams streams(boolean is3d, boolean screenMayPlay720P, boolean supports3D,
      Set<String> mimeTypes) {
    // The four streams are 144 3gpp LOW, 360 mp4 SD, 720 mp4 HD and 360 webm SD. webm is never
    // among the allowed types, so 43 never shows up.
    final Video video = new Video.Builder().id("v").is3d(is3d)
        .addStream(stream(17, "video/3gpp", 144, Stream.Quality.LOW))
        .addStream(stream(18, "video/mp4", 360, Stream.Quality.SD))
        .addStream(stream(22, "video/mp4", 720, Stream.Quality.HD))
        .addStream(stream(43, "video/webm", 360, Stream.Quality.SD)).build();
    StreamsRequester requester = new StreamsRequester(RuntimeEnvironment.getApplication(),
        (request, callback) -> callback.onResponse(request, video), screenMayPlay720P, false,
        supports3D, mimeTypes);
    List<VideoStreams> result = new ArrayList<VideoStreams>();
    requester.request(GDataRequests.getStreamsRequest("v"), new Callback<GDataRequest, VideoStreams>() {
      public void onResponse(GDataRequest request, VideoStreams response) {
        result.add(response);
      }

      public void onError(GDataRequest request, Exception exception) {
        // An error fails the test at once instead of leaving result empty.
        throw new AssertionError(exception);
      }
    });
    return result.get(0);
  }

  private static String describe(VideoStreams s) {
    // String concatenation prints a missing stream as "null".
    return (s.hi == null ? null : s.hi.uri.getLastPathSegment()) + "/"
        + (s.lo == null ? null : s.lo.uri.getLastPathSegment()) + "/" + s.supportsQualityToggle;
  }

  @Test
  public void streamsKeepSupportedTypesAndLeaveOutHdAnd3dUnlessAllowed() {
    // Reading the rows: with 720 allowed, hi is 22 and lo is 17. Without it, hi drops to 18. With
    // only mp4 allowed, 17 is gone, so both are 18 and there is no toggle. A 3D video gets no
    // streams unless 3D is supported, and then it is chosen like the first row.
    assertEquals("22/17/true", describe(streams(false, true, false, MIME_TYPES)));
    assertEquals("18/17/true", describe(streams(false, false, false, MIME_TYPES)));
    assertEquals("18/18/false", describe(streams(false, false, false, Set.of("video/mp4"))));
    assertEquals("null/null/false", describe(streams(true, true, false, MIME_TYPES)));
    assertEquals("22/17/true", describe(streams(true, true, true, MIME_TYPES)));
  }

  /**
   * IGNORE discards both outcomes. Generics are erased, so below it is cast to other Callback
   * types through a wildcard.
   */
  private static final Callback<GDataRequest, Object> IGNORE = new Callback<GDataRequest, Object>() {
    public void onResponse(GDataRequest request, Object response) {
    }

    public void onError(GDataRequest request, Exception exception) {
    }
  };

  @Test
  public void pathEvicterIgnoresTheQueryAndPrefixEvicterDropsParentFeeds() {
    Uri comments = Uri.parse(GDataRequests.BASE + "videos/v1/comments");
    GDataRequest page2 = GDataRequests.getCommentsRequest(
        comments.buildUpon().appendQueryParameter("start-index", "26").build());
    GDataRequest other = GDataRequests.getCommentsRequest(Uri.parse(GDataRequests.BASE + "videos/v2/comments"));
    GDataRequest playlist = GDataRequests.getPlaylistRequest("PL1");
    // PL12 starts with the same characters as PL1 but is a different feed.
    GDataRequest playlist2 = GDataRequests.getPlaylistRequest("PL12");
    InMemoryLruCache<GDataRequest, String> cache = new InMemoryLruCache<GDataRequest, String>(10);
    for (GDataRequest key : List.of(page2, other, playlist, playlist2)) {
      cache.put(key, "x");
    }
    Requester<GDataRequest, Object> ok = (request, callback) -> callback.onResponse(request, null);
    Requester<GDataRequest, Object> failing =
        (request, callback) -> callback.onError(request, new Exception());

    // A failed request evicts nothing, so page2 is still cached.
    new EvictingRequester.GDataRequestUriPathEvicter<Object>(cache, failing)
        .request(GDataRequests.getAddCommentRequest(comments, AUTH, "hi"), IGNORE);
    assertEquals("x", cache.get(page2));
    // A successful request evicts entries with the same URI path regardless of query: page2 goes,
    // and the v2 comments stay.
    new EvictingRequester.GDataRequestUriPathEvicter<Object>(cache, ok)
        .request(GDataRequests.getAddCommentRequest(comments, AUTH, "hi"), IGNORE);
    assertNull(cache.get(page2));
    assertEquals("x", cache.get(other));

    // Removing entry playlists/PL1/e1 drops the cached PL1 feed, whose path is a prefix of the
    // request's path. PL12 is kept because "playlists/PL12" is not a prefix of "playlists/PL1/e1".
    new EvictingRequester.GDataRequestUriPrefixEvicter<Object>(cache, ok).request(
        GDataRequests.getRemoveFromPlaylistRequest(Uri.parse(GDataRequests.BASE + "playlists/PL1/e1"), AUTH),
        IGNORE);
    assertNull(cache.get(playlist));
    assertEquals("x", cache.get(playlist2));
  }

  @Test
  public void zeroMaxAgeAlwaysAsksTheTargetAndStampsBareValues() {
    // An array lets the lambda increment the count.
    int[] asked = {0};
    // Both clock methods return 5, so any timestamp written is 5.
    Clock clock = new Clock() {
      public long currentMillis() {
        return 5;
      }

      public long elapsedMillis() {
        return 5;
      }
    };
    InMemoryLruCache<GDataRequest, Timestamped<String>> cache =
        new InMemoryLruCache<GDataRequest, Timestamped<String>>(10);
    Requester<GDataRequest, Object> target = (request, callback) -> {
      asked[0]++;
      callback.onResponse(request, "value");
    };
    GDataRequest request = GDataRequests.getVideoRequest("v");
    // The double cast through Requester<?, ?> retypes the target, which still answers with a bare
    // String. The cache nevertheless ends up holding a Timestamped value.
    Requester<GDataRequest, String> uncached = TimestampedCachingRequester.create(cache,
        (Requester<GDataRequest, Timestamped<String>>) (Requester<?, ?>) target, clock, 0);
    uncached.request(request, (Callback<GDataRequest, String>) (Callback<?, ?>) IGNORE);
    uncached.request(request, (Callback<GDataRequest, String>) (Callback<?, ?>) IGNORE);
    // With max age 0 the second request reaches the target again despite the cached entry.
    assertEquals(2, asked[0]);
    assertEquals("value", cache.get(request).element);
    assertEquals(5, cache.get(request).timestamp);
  }

  @Test
  public void signInPicksTheOnlyAccountAndSignOutTellsTheListeners() {
    AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
    Account account = new Account(AUTH.account, UserAuthorizer.ACCOUNT_TYPE);
    shadowOf(accountManager).addAccount(account);
    accountManager.setAuthToken(account, UserAuthorizer.AUTH_TOKEN_TYPE, "token");
    UserAuthorizer authorizer = new UserAuthorizer(accountManager,
        RuntimeEnvironment.getApplication().getSharedPreferences("youtube", 0), Runnable::run);
    List<String> events = new ArrayList<String>();
    authorizer.addOnSignedInChangedListener(new UserAuthorizer.OnSignedInChangedListener() {
      public void onSignIn(Activity activity, UserAuth userAuth) {
        events.add("signIn " + userAuth.account);
      }

      public void onSignOut() {
        events.add("signOut");
      }
    });
    UserAuthorizer.Authenticatee authenticatee = new UserAuthorizer.Authenticatee() {
      public void onAuthenticated(UserAuth userAuth) {
        events.add("authenticated " + userAuth.authToken);
      }

      public void onNotAuthenticated() {
        events.add("not authenticated");
      }

      public void onAuthenticationError(Exception exception) {
        events.add("error " + exception);
      }
    };
    // Before any sign-in, peek reports not authenticated and fires no listener.
    authorizer.peek(authenticatee);
    assertFalse(authorizer.isSignedIn());
    // With a single account that already has a token, authenticate signs in without asking. Idling
    // delivers the sign-in event and the token.
    authorizer.authenticate(Robolectric.buildActivity(Activity.class).setup().get(), authenticatee);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(authorizer.isSignedIn());
    // A second peek after sign-in gives the token again without another signIn event.
    authorizer.peek(authenticatee);
    shadowOf(Looper.getMainLooper()).idle();
    authorizer.signOut();
    assertFalse(authorizer.isSignedIn());
    // The expected order is one not-authenticated report, then the sign-in, two token deliveries
    // and finally the sign-out.
    assertEquals(List.of("not authenticated", "signIn " + AUTH.account, "authenticated token",
        "authenticated token", "signOut"), events);
  }
}
