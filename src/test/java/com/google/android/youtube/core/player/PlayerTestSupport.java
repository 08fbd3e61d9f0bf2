/*
 * Assembles a Director over a Robolectric activity, a PlayerView and a YouTubePlayer, and replaces
 * GData, Analytics and the Director listener with dynamic proxies that record every call into
 * lists the tests read. GData answers come from the answers map, and serve fills that map for a
 * video and its two streams. ShadowMediaPlayer's create hook captures every MediaPlayer in
 * creation order, so awaitPlayer and play can drive the n-th one through preparation and size
 * reporting. While they wait, waitFor keeps pumping the main looper. The constructor must run
 * before anything else, because it installs the shadow hooks before any player exists and hands
 * the player its surface.
 */
package com.google.android.youtube.core.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.youtube.R;
import com.google.android.youtube.app.froyo.player.FroyoControllerOverlay;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.BaseApplication;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.DefaultAdsClient;
import com.google.android.youtube.core.client.DefaultStatsClient;
import com.google.android.youtube.core.client.DefaultSubtitlesClient;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;
import com.google.android.youtube.core.utils.UriRewriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/** Builds a Director as the watch page does, over a fake GData client and the real clients. */
class PlayerTestSupport {

  /** The application the player expects (YouTubePlayer reads its Config). */
  public static class TestApplication extends BaseApplication {
    @Override
    public UserAuthorizer getUserAuthorizer() {
      // The Director built here gets its authorizer as a constructor argument (FakeAuthorizer),
      // not from the application.
      return null;
    }
  }

  /** Lets Director create the adult-content dialogs, as the watch page does. */
  public static class TestActivity extends Activity {
    /**
     * PlayerTestSupport assigns this right after it builds the Director, so onCreateDialog depends
     * on that assignment having happened before any dialog is requested.
     */
    Director director;

    @Override
    protected Dialog onCreateDialog(int id) {
      // Hands the dialog id to the Director, which decides what dialog the id means.
      return director.onCreateDialog(id);
    }
  }

  /** A signed-in user; authenticate answers at once. */
  static class FakeAuthorizer extends UserAuthorizer {
    FakeAuthorizer() {
      // Neither override below uses anything passed to the super constructor.
      super(null, null, null);
    }

    @Override
    public boolean isSignedIn() {
      return true;
    }

    @Override
    public void authenticate(Activity activity, Authenticatee authenticatee) {
      // Answers synchronously on the caller's thread, so authentication has already completed by
      // the time authenticate returns.
      authenticatee.onAuthenticated(null);
    }
  }

  /**
   * Runs each command on the submitting thread, so the ads, stats and subtitles clients finish
   * their work inside the call that hands it over.
   */
  static final Executor DIRECT = new Executor() {
    public void execute(Runnable command) {
      command.run();
    }
  };

  /** GData answers by "method lastPathSegment"; every call is recorded the same way. */
  final Map<String, Object> answers = new HashMap<String, Object>();
  /**
   * Holds one "method lastPathSegment" key per GData call, in call order. It is synchronized so
   * adds from other threads do not race with a test reading or polling the list.
   */
  final List<String> gdataCalls = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Holds "method firstArgument" entries from both the Analytics proxy and the Director listener,
   * interleaved in the order the calls happened.
   */
  final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Holds every MediaPlayer created, in creation order; awaitPlayer(n) reads entry n - 1.
   */
  final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());

  final TestActivity activity;
  final SharedPreferences prefs;
  final PlayerView playerView;
  final YouTubePlayer player;
  final FroyoControllerOverlay controls;
  final DefaultBrandingOverlay branding;
  final Director director;

  PlayerTestSupport() {
    // Every data source reports a 10000 ms duration with no preparation delay, which matches the
    // 10-second duration that video() gives.
    ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    // This hook is installed before the activity or player exist, so no MediaPlayer is created
    // without being added to players.
    ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    // The cast requires the test's application to be a BaseApplication, such as TestApplication.
    prefs = ((BaseApplication) activity.getApplication()).getPreferences();
    playerView = new PlayerView(activity);
    activity.setContentView(playerView);
    player = new YouTubePlayer(playerView);
    // Records the method name and its first argument for every Analytics call.
    Analytics analytics = (Analytics) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {Analytics.class}, (proxy, method, args) -> {
          events.add(method.getName() + " " + args[0]);
          return null;
        });
    controls = new FroyoControllerOverlay(activity, analytics);
    branding = new DefaultBrandingOverlay(activity, R.drawable.vevo_overlay);
    UriRewriter rewriter = new UriRewriter(activity.getContentResolver());
    // All three real clients share the same direct executor and the same UriRewriter; only GData
    // is faked.
    director = new Director(player, activity, prefs, fakeGData(), new DefaultAdsClient(DIRECT, rewriter),
        new DefaultStatsClient(DIRECT, rewriter), new DefaultSubtitlesClient(DIRECT, rewriter),
        new FakeAuthorizer(), analytics, null, listener(), controls, branding, 10, "nocount");
    // This must follow the Director's creation, because the activity forwards dialog creation to
    // this field.
    activity.director = director;
    // Calls surfaceCreated by hand on every callback registered with the fake SurfaceHolder, so
    // the player receives its surface as it would after a real layout.
    for (SurfaceHolder.Callback callback
        : shadowOf(playerView.getSurfaceView()).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(playerView.getSurfaceView().getHolder());
    }
  }

  private GDataClient fakeGData() {
    return (GDataClient) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {GDataClient.class}, (proxy, method, args) -> {
          // Every GDataClient method is treated as taking a request and a callback, and the result
          // is only delivered through the callback.
          GDataRequest request = (GDataRequest) args[0];
          @SuppressWarnings("unchecked")
          Callback<GDataRequest, Object> callback = (Callback<GDataRequest, Object>) args[1];
          // For example, requestVideo on a URI ending in /abc gives the key "requestVideo abc",
          // which is the form serve uses.
          String key = method.getName() + " " + request.uri.getLastPathSegment();
          gdataCalls.add(key);
          // With no entry, neither onResponse nor onError is called, so the request stays
          // unanswered.
          Object answer = answers.get(key);
          if (answer instanceof Exception) {
            callback.onError(request, (Exception) answer);
          } else if (answer != null) {
            callback.onResponse(request, answer);
          }
          return null;
        });
  }

  private Director.Listener listener() {
    return (Director.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {Director.Listener.class}, (proxy, method, args) -> {
          // Methods with no arguments are recorded by their bare name.
          events.add(method.getName() + (args == null ? "" : " " + args[0]));
          return null;
        });
  }

  static Uri stream(String videoId, String itag) {
    // A URI on the googlevideo cache host that carries the video id and itag; StandIn routes that
    // host to its server.
    return Uri.parse("http://v1.cache.googlevideo.com/videoplayback?id=" + videoId + "&itag=" + itag);
  }

  /** A playable video with a low (itag 18) and a high (itag 22) stream, served by GData. */
  Video.Builder video(String id) {
    // Duration 10 matches the 10-second length the MediaPlayer shadow reports.
    return new Video.Builder().id(id).owner("someone").duration(10);
  }

  void serve(Video video) {
    // These keys match what the fake GData builds from requestVideo and requestStreams calls whose
    // URI ends in the video id.
    answers.put("requestVideo " + video.id, video);
    // The HD stream is listed first and uses itag 22; the SD stream uses itag 18.
    answers.put("requestStreams " + video.id, new VideoStreams(
        new Stream(stream(video.id, "22"), Stream.Quality.HD),
        new Stream(stream(video.id, "18"), Stream.Quality.SD), true));
  }

  void serve(Video.Builder video) {
    serve(video.build());
  }

  /**
   * Polls the condition for up to 10 s. Each round idles the main looper so work posted there
   * runs, then sleeps 10 ms so other threads can progress. The final idle flushes whatever the
   * step that satisfied the condition posted. An interrupt becomes an AssertionError.
   */
  static void waitFor(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Waits for the n-th MediaPlayer (from 1) to be given its source, and returns it. */
  MediaPlayer awaitPlayer(int n) {
    // The size check comes first, so get(n - 1) never runs on a list that is too short. The wait
    // continues until the player has left both IDLE and INITIALIZED, so setDataSource alone is not
    // enough.
    waitFor("player " + n, () -> players.size() >= n
        && shadowOf(players.get(n - 1)).getState() != ShadowMediaPlayer.State.IDLE
        && shadowOf(players.get(n - 1)).getState() != ShadowMediaPlayer.State.INITIALIZED);
    return players.get(n - 1);
  }

  static String source(MediaPlayer mp) {
    // Returns the URI the player was given through setDataSource, as a string.
    return shadowOf(mp).getSourceUri().toString();
  }

  /** Lets the n-th player prepare and report its size, then waits until it plays. */
  MediaPlayer play(int n) {
    MediaPlayer mp = awaitPlayer(n);
    waitFor("prepared", () -> shadowOf(mp).isPrepared());
    // The shadow does not report a video size, so this reads MediaPlayer's registered size
    // listener by reflection and calls it with 640x360.
    MediaPlayer.OnVideoSizeChangedListener size =
        ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener");
    size.onVideoSizeChanged(mp, 640, 360);
    // Waiting on isPlaying covers the player's reaction to both preparation and the reported size.
    waitFor("playing", () -> mp.isPlaying());
    return mp;
  }

  static Branding branding() {
    // A banner image URI and a click-through URI for branding overlay tests.
    return new Branding(Uri.parse("http://example.com/banner.png"), Uri.parse("http://example.com"));
  }
}
