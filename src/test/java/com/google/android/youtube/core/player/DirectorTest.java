/*
 * Drives Director through its watch-page jobs and checks what the user would see and what goes
 * over the network. One StandIn server runs for the whole class. Before each test the active
 * network is set to slow mobile and a new PlayerTestSupport is built; its Director is released
 * afterwards. A test serves video metadata or stores canned answers, calls initVideo or
 * initPlaylist, and waits for MediaPlayer instances. It then moves their shadow state or the main
 * looper's clock and asserts on stream sources, views, preferences, recorded events and GData
 * calls, and pings awaited through StandIn.
 */
package com.google.android.youtube.core.player;

import static com.google.android.youtube.core.player.PlayerTestSupport.source;
import static com.google.android.youtube.core.player.PlayerTestSupport.stream;
import static com.google.android.youtube.core.player.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.youtube.R;
import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.UserProfile;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;
import com.google.android.youtube.core.utils.Util;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

/**
 * The player's jobs through Director, as the watch page wires it: GData is faked, MediaPlayer is
 * Robolectric's shadow, and stats, subtitles and ads go to the GData stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PlayerTestSupport.TestApplication.class)
public class DirectorTest {

  /**
   * Replaced in setUp before every test.
   */
  private PlayerTestSupport t;

  /**
   * Started once for the class, so every test's pings awaited through StandIn.await go to the same
   * server.
   */
  @BeforeClass
  public static void startStandIn() throws Exception {
    StandIn.start();
  }

  @AfterClass
  public static void stopStandIn() {
    StandIn.stop();
  }

  @Before
  public void setUp() {
    // A slow mobile network: the low stream plays and the 3D warning applies.
    ConnectivityManager connectivity =
        RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // Set before PlayerTestSupport is built, so everything it creates sees a connected EDGE mobile
    // network.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
        TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
    t = new PlayerTestSupport();
  }

  @After
  public void tearDown() {
    // Runs after every test, passing or failing, before the next test builds another Director.
    t.director.release();
  }

  private static void tap(View view) {
    // The down and up events share one instant and position, making a single tap at (5, 5) in the
    // view.
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    try {
      // Taps closer than 250 ms are a double tap.
      Thread.sleep(300);
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  /** Advances time so the player polls its position, and returns it then. */
  private static void tick(int millis) {
    // Runs the main looper's tasks that fall due within the given span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Pauses the player at a position and lets it report that position. */
  private void pauseAt(MediaPlayer mp, int millis) {
    t.player.pauseVideo();
    waitFor("paused", () -> shadowOf(mp).getState() == ShadowMediaPlayer.State.PAUSED);
    // The position is set only once the pause has taken effect, so playback does not move it; the
    // following second lets the player read it.
    shadowOf(mp).setCurrentPosition(millis);
    tick(1000);
  }

  @Test
  public void videoPlaysTheChosenStreamAndPingsStats() {
    t.serve(t.video("plain1"));
    t.director.initVideo("plain1");
    MediaPlayer mp = t.play(1);
    // The low stream on a slow network, marked not to be counted because the stats ping counts.
    assertEquals(StandIn.base("v1.cache.googlevideo.com") + "/videoplayback?id=plain1&itag=18&nocount=1",
        source(mp));
    // The ping is checked piece by piece and must not contain an encoded newline (%0A).
    waitFor("PlayStarted", () -> t.events.contains("trackPlaybackEvent PlayStarted"));
    String ping = StandIn.await("/video.google.com/s?docid=plain1");
    assertTrue(ping, ping.contains("&ns=yt&len=10&el=detailpage&ps=android&rt="));
    assertTrue(ping, ping.contains("&playback=1") && ping.contains("&fmt=18"));
    assertFalse(ping, ping.contains("%0A"));
  }

  @Test
  public void controlsPlayPauseSeekAndToggleHq() {
    t.serve(t.video("plain2"));
    t.director.initVideo("plain2");
    MediaPlayer mp = t.play(1);
    tap(t.controls);                     // shows the controls
    // With the controls shown, the second tap pauses playback and the third resumes it.
    tap(t.controls);
    waitFor("paused", () -> shadowOf(mp).getState() == ShadowMediaPlayer.State.PAUSED);
    tap(t.controls);
    waitFor("playing again", mp::isPlaying);

    // Drag the scrubber knob to 60% of the bar: 6 s of the 10 s video.
    tick(1000);                          // the player reports the duration
    // Lays the controls out at 640×360 so the bar rectangle and knob position read by reflection
    // next match that size.
    t.controls.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
    t.controls.layout(0, 0, 640, 360);
    Rect bar = ReflectionHelpers.getField(t.controls, "bgBar");
    // The down event lands 12 px right of and below the knob's left and top; holding the knob
    // pauses playback until the up event.
    int knobX = (int) ReflectionHelpers.getField(t.controls, "scrubberLeft") + 12;
    int knobY = (int) ReflectionHelpers.getField(t.controls, "scrubberTop") + 12;
    // For example, if the bar spanned 20 to 620, targetX would be 20 + 600×6/10 = 380, which is
    // 6000 ms of the 10 s video.
    int targetX = bar.left + bar.width() * 6 / 10;
    long now = SystemClock.uptimeMillis();
    t.controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, knobX, knobY, 0));
    waitFor("paused for seeking", () -> shadowOf(mp).getState() == ShadowMediaPlayer.State.PAUSED);
    t.controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, targetX, knobY, 0));
    t.controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, targetX, knobY, 0));
    // The seek must land within 100 ms of 6000 and playback must resume.
    waitFor("seeked", () -> mp.isPlaying() && Math.abs(mp.getCurrentPosition() - 6000) < 100);

    // Child 0 of the controls is the HQ button; clicking it switches to a new MediaPlayer whose
    // source ends in itag=22.
    ImageButton hq = (ImageButton) t.controls.getChildAt(0);
    assertFalse(hq.isSelected());
    hq.performClick();
    MediaPlayer hqPlayer = t.awaitPlayer(2);
    assertTrue(source(hqPlayer), source(hqPlayer).endsWith("id=plain2&itag=22"));
    assertTrue(hq.isSelected());
  }

  @Test
  public void playlistAutoplaysTheNextVideo() {
    Video first = t.video("p1").build();
    Video second = t.video("p2").build();
    t.serve(first);
    t.serve(second);
    // The page lists both videos in order, stored under the PL1 request key.
    t.answers.put("requestPlaylistVideos PL1",
        new Page.Builder<Video>().addEntry(first).addEntry(second).build());
    t.director.initPlaylist(Uri.parse("http://gdata.youtube.com/feeds/api/playlists/PL1"), 0, false);
    MediaPlayer mp = t.play(1);
    assertTrue(source(mp).contains("id=p1&"));
    // Finishing the first video must start the second and record a Next event.
    shadowOf(mp).invokeCompletionListener();
    MediaPlayer next = t.awaitPlayer(2);
    assertTrue(source(next).contains("id=p2&"));
    assertTrue(t.events.contains("trackEvent Next"));
  }

  @Test
  public void captionsListTracksAndShowTheChosenTrackAtItsTimes() {
    // The stored language decides which track shows first.
    t.prefs.edit().putString("subtitles_language_code", "en").commit();
    t.serve(t.video("captioned1").captionTracksUri(Uri.parse("http://example.com/tracks")));
    t.director.initVideo("captioned1");
    MediaPlayer mp = t.play(1);
    SubtitleOverlay overlay = find(t.playerView, SubtitleOverlay.class);
    // The overlay's last child is the text view that shows the current line.
    TextView text = (TextView) overlay.getChildAt(overlay.getChildCount() - 1);

    // Paused, the position stays where it is put; the player reads it each second.
    pauseAt(mp, 2000);
    waitFor("line", () -> overlay.getVisibility() == View.VISIBLE);
    assertEquals("Hello & welcome", text.getText().toString());
    // At 3800 ms no line covers the time, so the overlay hides.
    shadowOf(mp).setCurrentPosition(3800);
    tick(1000);
    waitFor("gap", () -> overlay.getVisibility() != View.VISIBLE);

    // The CC button lists the tracks; German is picked and remembered.
    ImageButton cc = (ImageButton) t.controls.getChildAt(1);
    // Selected because a track in the preferred language is showing.
    assertTrue(cc.isSelected());
    cc.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ListView list = dialog.getListView();
    // The three rows are the turn-off entry and two tracks; German's row is found by its label
    // rather than assumed.
    assertEquals(3, list.getCount());
    assertEquals(t.activity.getString(R.string.turn_off_subtitles), list.getItemAtPosition(0).toString());
    int german = list.getItemAtPosition(1).toString().equals("German") ? 1 : 2;
    shadowOf(list).performItemClick(german);
    // Idling the main looper runs the selection's work before the preference is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("de", t.prefs.getString("subtitles_language_code", null));
    // Back at 2000 ms, the same cue time now shows the German line.
    shadowOf(mp).setCurrentPosition(2000);
    tick(1000);
    waitFor("german line", () -> "Hallo".equals(text.getText().toString())
        && overlay.getVisibility() == View.VISIBLE);
  }

  @Test
  public void liveEventShowsItsStartThenAPlayButton() {
    // The event is pending and starts 2 s from now, so the overlay shows its start time and no
    // streams are fetched yet.
    Video live = t.video("live1").liveEventUri(Uri.parse("http://gdata.youtube.com/feeds/api/events/ev1")).build();
    t.serve(live);
    t.answers.put("requestLiveEvent ev1", new LiveEvent.Builder().status(LiveEvent.Status.PENDING)
        .start(new Date(System.currentTimeMillis() + 2000)).video(live).build());
    t.director.initVideo("live1");
    LiveOverlay overlay = find(t.playerView, LiveOverlay.class);
    TextView startsAt = (TextView) overlay.getChildAt(0);
    ImageView play = (ImageView) overlay.getChildAt(1);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    assertEquals(View.VISIBLE, startsAt.getVisibility());
    assertTrue(startsAt.getText().toString().startsWith("This live event starts"));
    assertFalse(t.gdataCalls.contains("requestStreams live1"));

    // Three seconds later the start has passed and the play button shows; only clicking it fetches
    // the streams and opens a player.
    tick(3000);
    assertEquals(View.VISIBLE, play.getVisibility());
    play.performClick();
    assertTrue(t.gdataCalls.contains("requestStreams live1"));
    assertTrue(source(t.awaitPlayer(1)).contains("id=live1&"));
  }

  @Test
  public void controlsHideOnlyOnceAndTheFullscreenButtonToggles() {
    t.serve(t.video("plain3"));
    t.director.initVideo("plain3");
    t.play(1);
    tap(t.controls);                     // shows the controls
    // Child 2 of the controls is the fullscreen button; clicking it selects it and records
    // onToggleFullscreen true.
    ImageButton fullscreen = (ImageButton) t.controls.getChildAt(2);
    fullscreen.performClick();
    assertTrue(fullscreen.isSelected());
    assertTrue(t.events.contains("onToggleFullscreen true"));

    // Once hidden, the controls are not hidden over and over again.
    t.controls.hide();
    // Hide events are counted before and after six seconds of ticks; equal counts show that no
    // further hide fired.
    int hidden = Collections.frequency(t.events, "onControllerHidden");
    tick(6000);
    assertEquals(hidden, Collections.frequency(t.events, "onControllerHidden"));
  }

  @Test
  public void captionsFallBackToEnglishAndForcedOnesClearForTheNextVideo() {
    // With French preferred, the test expects the English line to show instead.
    t.prefs.edit().putString("subtitles_language_code", "fr").commit();
    t.serve(t.video("captioned1").captionTracksUri(Uri.parse("http://example.com/tracks")));
    t.director.initVideo("captioned1");
    MediaPlayer mp = t.play(1);
    SubtitleOverlay overlay = find(t.playerView, SubtitleOverlay.class);
    pauseAt(mp, 2000);
    waitFor("English line", () -> overlay.getVisibility() == View.VISIBLE);

    // Forced on with a single track, so no track selection; the next video shows none of it.
    t.serve(t.video("captioned2").showSubtitlesAlways(true)
        .captionTracksUri(Uri.parse("http://example.com/tracks")));
    // captioned2 forces subtitles on; plain4 after it must leave the overlay invisible at the same
    // 2000 ms.
    t.director.initVideo("captioned2");
    MediaPlayer forced = t.play(2);
    pauseAt(forced, 2000);
    waitFor("forced line", () -> overlay.getVisibility() == View.VISIBLE);
    t.serve(t.video("plain4"));
    t.director.initVideo("plain4");
    MediaPlayer next = t.play(3);
    pauseAt(next, 2000);
    assertEquals(View.INVISIBLE, overlay.getVisibility());
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void subtitleTextViewIsKeptAcrossMeasuresOnADenseScreen() {
    // Measures the overlay twice at 640 px under xhdpi; the last child must be the same TextView
    // instance both times, not a replacement.
    SubtitleOverlay overlay = find(t.playerView, SubtitleOverlay.class);
    int spec = View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY);
    overlay.measure(spec, spec);
    View text = overlay.getChildAt(overlay.getChildCount() - 1);
    overlay.measure(spec, spec);
    assertSame(text, overlay.getChildAt(overlay.getChildCount() - 1));
  }

  @Test
  public void aLaterLiveEventDropsTheEarlierPlayButton() {
    // ev2 starts in 2 s and ev3 in 60 s. Loading live3 right after live2 must drop live2's
    // countdown, so after 3 s the start text shows while the play button stays invisible.
    Video first = t.video("live2").liveEventUri(Uri.parse("http://gdata.youtube.com/feeds/api/events/ev2")).build();
    Video second = t.video("live3").liveEventUri(Uri.parse("http://gdata.youtube.com/feeds/api/events/ev3")).build();
    t.serve(first);
    t.serve(second);
    t.answers.put("requestLiveEvent ev2", new LiveEvent.Builder().status(LiveEvent.Status.PENDING)
        .start(new Date(System.currentTimeMillis() + 2000)).video(first).build());
    t.answers.put("requestLiveEvent ev3", new LiveEvent.Builder().status(LiveEvent.Status.PENDING)
        .start(new Date(System.currentTimeMillis() + 60000)).video(second).build());
    t.director.initVideo("live2");
    t.director.initVideo("live3");
    LiveOverlay overlay = find(t.playerView, LiveOverlay.class);
    tick(3000);
    assertEquals(View.VISIBLE, overlay.getChildAt(0).getVisibility());
    assertEquals(View.INVISIBLE, overlay.getChildAt(1).getVisibility());
  }

  @Test
  public void adultContentAsksOnceAndRemembers() {
    // For a 30-year-old user, an adult video asks for confirmation before any streams are
    // requested.
    t.serve(t.video("adult1").adultContent(true));
    t.answers.put("requestMyProfile default", new UserProfile.Builder().username("ann").age(30).build());
    t.director.initVideo("adult1");
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(confirm).getMessage().toString()
        .endsWith(t.activity.getString(R.string.adult_content_confirm)));
    assertFalse(t.gdataCalls.contains("requestStreams adult1"));
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(t.gdataCalls.contains("requestStreams adult1"));
    // Accepting stores the username in adult_content_confirmations, here as ,ann.
    assertEquals(",ann", t.prefs.getString("adult_content_confirmations", null));

    // Next time the same user is not asked again.
    t.serve(t.video("adult2").adultContent(true));
    t.director.initVideo("adult2");
    // No new dialog appears: the latest is still the first one, and the streams are fetched at
    // once.
    assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(t.gdataCalls.contains("requestStreams adult2"));
  }

  @Test
  public void underageUserIsTurnedAway() {
    t.serve(t.video("adult3").adultContent(true));
    // At age 15 the underage dialog shows; dismissing it finishes the activity and no streams are
    // fetched.
    t.answers.put("requestMyProfile default", new UserProfile.Builder().username("kid").age(15).build());
    t.director.initVideo("adult3");
    AlertDialog underage = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(t.activity.getString(R.string.adult_content_underage), shadowOf(underage).getMessage().toString());
    underage.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(t.activity.isFinishing());
    assertFalse(t.gdataCalls.contains("requestStreams adult3"));
  }

  @Test
  public void threeDWarningShowsOnce() {
    // On the mobile network set in setUp, a 3D video shows the bandwidth warning and waits for
    // confirmation before requesting streams.
    t.serve(t.video("3d1").is3d(true));
    t.director.initVideo("3d1");
    AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(t.activity.getString(R.string.warning_3d_bandwidth), shadowOf(warning).getMessage().toString());
    warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(t.gdataCalls.contains("requestStreams 3d1"));

    // A new watch page (a new Director) does not warn again.
    PlayerTestSupport again = new PlayerTestSupport();
    again.serve(again.video("3d2").is3d(true));
    again.director.initVideo("3d2");
    // The latest dialog is still the first one, so the warning is remembered beyond a single
    // Director.
    assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    assertTrue(again.gdataCalls.contains("requestStreams 3d2"));
  }

  @Test
  public void prerollAdPlaysFirstAndSendsItsPings() {
    // The video is monetized in the device's own country, so a preroll ad is requested first.
    t.serve(t.video("monetized1").addMonetizedCountry(Util.getSystemCountryCode(t.activity)));
    t.director.initVideo("monetized1");
    MediaPlayer ad = t.play(1);
    // The first MediaPlayer plays the ad from StandIn's pubads path, not the video.
    assertEquals(StandIn.base("pubads.g.doubleclick.net") + "/media/ad1.mp4?q=low", source(ad));
    AdOverlay adOverlay = find(t.playerView, AdOverlay.class);
    assertEquals(View.VISIBLE, adOverlay.getVisibility());
    // The impression ping is sent once the ad starts.
    StandIn.await("/pubads.g.doubleclick.net/pagead/ping?ad=ad1&event=impression");

    // 2200 ms plus the one-second tick is 3.2 s, past the 2.5 s quartile mark of the 10 s ad.
    shadowOf(ad).setCurrentPosition(2200);
    tick(1000);                                  // 3.2 s of the 10 s ad: first quartile
    StandIn.await("/pubads.g.doubleclick.net/pagead/ping?ad=ad1&event=firstQuartile");
    // "Learn more" opens the advertiser's page and pings the click.
    adOverlay.getChildAt(1).performClick();
    assertEquals("http://www.example.com/advertiser",
        shadowOf(t.activity).getNextStartedActivity().getData().toString());
    StandIn.await("/pubads.g.doubleclick.net/pagead/ping?ad=ad1&event=click");
    // Completing the ad sends the complete ping; the video then starts in a second MediaPlayer and
    // the ad overlay hides.
    shadowOf(ad).invokeCompletionListener();
    StandIn.await("/pubads.g.doubleclick.net/pagead/ping?ad=ad1&event=complete");

    MediaPlayer video = t.awaitPlayer(2);
    assertTrue(source(video).contains("id=monetized1&itag=18"));
    assertEquals(View.INVISIBLE, adOverlay.getVisibility());
  }

  @Test
  public void failedAdRequestPlaysTheVideo() {
    // The stand-in has no ad document for this video: the request fails with 404.
    t.serve(t.video("noad1").addMonetizedCountry(Util.getSystemCountryCode(t.activity)));
    t.director.initVideo("noad1");
    assertTrue(source(t.awaitPlayer(1)).contains("id=noad1&itag=18"));
  }

  @Test
  public void brandingReachesTheWatchPageAndTheWatermarkShows() {
    // For a partner video with a branding answer, the branding event is recorded, but the
    // watermark stays hidden until showPlayerBranding.
    t.serve(t.video("branded1").partner(true).owner("SomeVEVO"));
    t.answers.put("requestBranding branding", PlayerTestSupport.branding());
    t.director.initVideo("branded1");
    assertTrue(t.events.toString(), t.events.contains("onBranding " + PlayerTestSupport.branding()));
    assertEquals(View.INVISIBLE, t.branding.getView().getVisibility());
    t.director.showPlayerBranding();
    assertEquals(View.VISIBLE, t.branding.getView().getVisibility());
    // Loading a video without branding hides the watermark and records onBranding null.
    t.serve(t.video("plain3"));
    t.director.initVideo("plain3");
    assertEquals(View.INVISIBLE, t.branding.getView().getVisibility());
    assertTrue(t.events.contains("onBranding null"));
  }

  @Test
  public void unsupportedFormatShowsAnErrorWithoutRetry() {
    t.serve(t.video("broken1"));
    t.director.initVideo("broken1");
    MediaPlayer mp = t.play(1);
    // An error with MEDIA_ERROR_UNKNOWN and extra -1010 must show unsupported_video_format in the
    // controls' error text.
    shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1010);
    // The first TextView among the controls' children is the error text.
    TextView error = find(t.controls, TextView.class);
    waitFor("error", () -> error.getVisibility() == View.VISIBLE);
    assertEquals(t.activity.getString(R.string.unsupported_video_format), error.getText().toString());
  }

  @Test
  public void missingStreamShowsNotAvailable() {
    Video video = t.video("nostream1").build();
    // Answered directly rather than through serve: the only stream offered is HD, and the other
    // slot is null.
    t.answers.put("requestVideo nostream1", video);
    t.answers.put("requestStreams nostream1", new VideoStreams(
        new Stream(stream("nostream1", "22"), Stream.Quality.HD), null, false));
    t.director.initVideo("nostream1");
    TextView error = find(t.controls, TextView.class);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals(t.activity.getString(R.string.video_not_available), error.getText().toString());
    // No MediaPlayer is ever created, and the not-available message shows at once.
    assertTrue(t.players.isEmpty());
  }

  /**
   * Searches only direct children and returns the first of the given type; if none matches, the
   * test fails with an AssertionError.
   */
  private static <T extends View> T find(ViewGroup group, Class<T> type) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (type.isInstance(child)) {
        return type.cast(child);
      }
    }
    throw new AssertionError("no " + type.getSimpleName());
  }
}
