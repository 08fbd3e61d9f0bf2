/*
 * Plays a single video, a playlist, an artist's music or a video taken from an intercepted watch
 * URI, then fills the info, related, comments and music panels when the video arrives. The
 * Director drives playback and reports back through the listener callbacks here: onReset clears
 * every panel, onVideo fills them, onError shows a message and onBranding passes branding on.
 * Rotating to landscape hides everything but the player. Audio focus and the two receivers are
 * taken in onStart and given up in onStop. The ScreenOffReceiver can stop a paused video while the
 * screen stays off.
 */
package com.google.android.youtube.app.froyo.phone;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.Requesters;
import com.google.android.youtube.app.YouTubeApplication;
import com.google.android.youtube.app.YouTubePlatformUtil;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.app.froyo.player.FroyoControllerOverlay;
import com.google.android.youtube.app.ui.PanelledWatchInfoHelper;
import com.google.android.youtube.app.ui.PromoHelper;
import com.google.android.youtube.app.ui.VideoActionsHelper;
import com.google.android.youtube.app.ui.WatchCommentsHelper;
import com.google.android.youtube.app.ui.WatchHeaderHelper;
import com.google.android.youtube.app.ui.WatchInfoHelper;
import com.google.android.youtube.app.ui.WatchMusicHelper;
import com.google.android.youtube.app.ui.WatchRelatedHelper;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.AdsClient;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.client.StatsClient;
import com.google.android.youtube.core.client.SubtitlesClient;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.player.DefaultBrandingOverlay;
import com.google.android.youtube.core.player.Director;
import com.google.android.youtube.core.player.PlayerView;
import com.google.android.youtube.core.player.YouTubePlayer;
import com.google.android.youtube.core.ui.AbstractWorkspace;
import com.google.android.youtube.core.ui.OrientationHelper;
import com.google.android.youtube.core.ui.PagedListView;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.ui.StatusHelper;
import com.google.android.youtube.core.ui.TabRow;
import com.google.android.youtube.core.ui.Workspace;
import com.google.android.youtube.core.utils.ExternalIntents;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.core.utils.WatchUri;
import com.google.android.youtube.R;

/**
 * Activity for watching YouTube videos.
 */
public class WatchActivity extends YouTubeActivity implements Director.Listener,
    AbstractWorkspace.OnTabSelectedListener, StatusHelper.OnRetryListener {

  /**
   * onStart checks the "video_id" extra before any other, so this intent always starts a single
   * video with "authenticate" read as false.
   */
  public static Intent createIntent(Context context, String videoId) {
    return new Intent(context, WatchActivity.class)
        .putExtra("video_id", Preconditions.checkNotNull(videoId));
  }

  /**
   * The "authenticate" flag is handed to director.initVideo or initPlaylist in onStart.
   */
  public static Intent createIntent(Context context, String videoId, boolean authenticated) {
    return createIntent(context, videoId).putExtra("authenticate", authenticated);
  }

  /**
   * onVideo reads "unfavorite_uri" back and passes it to watchHeader.reset along with the loaded
   * video.
   */
  public static Intent createFavoriteIntent(Context context, String videoId, Uri unfavoriteUri) {
    return new Intent(context, WatchActivity.class)
        .putExtra("video_id", Preconditions.checkNotNull(videoId))
        .putExtra("unfavorite_uri", Preconditions.checkNotNull(unfavoriteUri));
  }

  /**
   * With only an artist id, onStart resets the music helper and does not call any director init
   * method.
   */
  public static Intent createArtistIntent(Context context, String artistId) {
    return new Intent(context, WatchActivity.class)
        .putExtra("artist_id", Preconditions.checkNotNull(artistId));
  }

  /**
   * onStart passes the start position to director.initPlaylist, where a missing extra reads as 0,
   * and also offers the playlist promo.
   */
  public static Intent createPlaylistIntent(Context context, Uri playlistUri, int startPosition,
      boolean authenticated) {
    return new Intent(context, WatchActivity.class)
        .putExtra("playlist_uri", Preconditions.checkNotNull(playlistUri))
        .putExtra("playlist_start_position", startPosition)
        .putExtra("authenticate", authenticated);
  }

  /**
   * Created over playerView in onCreate and shared with the director and both broadcast receivers.
   */
  private YouTubePlayer player;
  private View header;
  private PlayerView playerView;
  private Director director;

  private SharedPreferences preferences;
  private UserAuthorizer userAuthorizer;

  private WatchHeaderHelper watchHeader;
  private WatchInfoHelper watchInfo;
  private WatchRelatedHelper watchRelated;
  private WatchCommentsHelper watchComments;
  private WatchMusicHelper watchMusic;
  private PromoHelper promoHelper;

  private TabRow tabRow;
  private Workspace workspace;

  private AudioBecomingNoisyReceiver audioBecomingNoisyReceiver;
  private ScreenOffReceiver screenOffReceiver;

  private OrientationHelper orientationHelper;
  private AudioManager audioManager;

  /**
   * Set only in onConfigurationChanged (landscape means fullscreen) and read to turn off search
   * while the player fills the screen.
   */
  private boolean fullscreen;

  /**
   * Shared by the director and ScreenOffReceiver, which calls showPaused after its delayed stop.
   */
  private FroyoControllerOverlay controllerOverlay;

  @Override
  protected void onConfiguration(YouTubeApplication application) {
    super.onConfiguration(application);
    // Kept in a field because onCreate hands it to the director and to several helpers.
    this.userAuthorizer = application.getUserAuthorizer();
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.watch_activity);

    YouTubeApplication application = (YouTubeApplication) getApplication();
    preferences = application.getPreferences();

    header = findViewById(R.id.header);
    playerView = (PlayerView) findViewById(R.id.player);
    player = new YouTubePlayer(playerView);
    player.enableAwfulPlayer(application.getConfig().enableAwfulPlayer());

    tabRow = (TabRow) findViewById(R.id.tabrow);
    workspace = (Workspace) findViewById(R.id.workspace);
    // Links the swipeable workspace to the tab row, and onTabSelected is then notified of each tab
    // change.
    Workspace.attachToTabRow(this, workspace, tabRow);
    workspace.setOnTabSelectedListener(this);

    Requesters requesters = application.getRequesters();
    GDataClient gdataClient = application.getGDataClient();
    AdsClient adsClient = application.getAdsClient();
    StatsClient statsClient = application.getStatsClient();
    SubtitlesClient subtitlesClient = application.getSubtitlesClient();
    MusicClient musicClient = application.getMusicClient();
    Navigation nav = getNavigation();

    // Built before the director because the director takes it as its controller overlay.
    controllerOverlay =
        new FroyoControllerOverlay(this, application.getAnalytics());

    director =
        new Director(player, this, preferences, gdataClient, adsClient, statsClient,
            subtitlesClient,
        userAuthorizer, application.getAnalytics(), application.getRevShareClientId(), this,
        controllerOverlay, new DefaultBrandingOverlay(this,
                R.drawable.vevo_overlay),
                application.getConfig().getVssSamplingWeight(),
                application.getConfig().getNoCountingStreamParameter());
    Analytics analytics = getAnalytics();

    // watchInfo comes first because VideoActionsHelper and WatchHeaderHelper both take it, and the
    // actions helper is given back to watchInfo once it exists.
    watchInfo = new PanelledWatchInfoHelper(this, findViewById(R.id.watch_video_info), analytics,
        nav, director, requesters, this, userAuthorizer,
        application.getPlusOneClient());
    YouTubePlatformUtil youTubePlatformUtil = application.getYouTubePlatformUtil();
    VideoActionsHelper videoActionsHelper = new VideoActionsHelper(this, requesters, gdataClient,
        userAuthorizer, analytics, watchInfo, youTubePlatformUtil);
    watchInfo.setVideoActionHelper(videoActionsHelper);
    watchHeader = new WatchHeaderHelper(this, getHeaderHelper(), watchInfo,
        videoActionsHelper, requesters, userAuthorizer, analytics, youTubePlatformUtil,
        findViewById(R.id.header));

    watchRelated = new WatchRelatedHelper(this, (PagedView) findViewById(R.id.related),
        VideoListAdapter.create(this), nav, requesters, musicClient, userAuthorizer, analytics);
    watchComments = new WatchCommentsHelper(this, (PagedListView) findViewById(R.id.comments),
        requesters, userAuthorizer, analytics, true);
    watchMusic = new WatchMusicHelper(this, director, nav, musicClient, analytics);

    promoHelper = new PromoHelper(this);

    audioBecomingNoisyReceiver = new AudioBecomingNoisyReceiver();
    screenOffReceiver = new ScreenOffReceiver();
    orientationHelper = new OrientationHelper(this);
    audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

    // Runs the orientation logic once at creation, so the starting layout gets the same
    // visibility, flags and player size as a later rotation.
    onConfigurationChanged(getResources().getConfiguration());
  }

  @Override
  public void onStart() {
    // The intent is read again on every start, so the director is initialised again each time the
    // activity comes back to the foreground.
    Intent intent = getIntent();
    Uri intentData = intent.getData();
    String videoId = intent.getStringExtra("video_id");
    Uri playlistUri = (Uri) intent.getParcelableExtra("playlist_uri");
    int playlistStartPosition = intent.getIntExtra("playlist_start_position", 0);
    String artistId = intent.getStringExtra("artist_id");
    boolean authenticate = intent.getBooleanExtra("authenticate", false);
    // Precedence is video id, then playlist URI, then artist id, then intent data; with none of
    // these the activity finishes.
    if (videoId != null) {
      director.initVideo(videoId, authenticate);
    } else if (playlistUri != null) {
      director.initPlaylist(playlistUri, playlistStartPosition, authenticate);
      promoHelper.maybeShowPlaylistPromo();
    } else if (artistId != null) {
      watchMusic.reset(artistId);
    } else if (intentData != null) {
      // A URI that does not parse as a watch URI gives null here and the activity finishes.
      WatchUri watchUri = ExternalIntents.parseYouTubeWatchUri(intentData);
      if (watchUri != null) {
        director.initVideo(watchUri.videoId, watchUri.params, watchUri.position,
                           authenticate);
      } else {
        L.e("invalid intercepted URI");
        finish();
      }
    } else {
      L.e("invalid intent format");
      finish();
    }
    if (intent.getBooleanExtra("uploader_notification", false)) {
      getAnalytics().trackPlaySelectedEvent(
          Analytics.VideoCategory.UploaderNotification, 0);
    }
    // Focus is requested with a null listener, so focus-change events are ignored, and it is
    // released again with null in onStop.
    audioManager.requestAudioFocus(null, AudioManager.USE_DEFAULT_STREAM_TYPE,
        AudioManager.AUDIOFOCUS_GAIN);
    // These registrations pair with the unregister calls in onStop, and the receivers stay active
    // only while the activity is started.
    audioBecomingNoisyReceiver.register();
    screenOffReceiver.register();
    super.onStart();
  }

  @Override
  public void onResume() {
    super.onResume();
    watchHeader.hideToolbar();
  }

  /**
   * Resets UI content.
   */
  @Override
  public void onReset() {
    // Clears every panel before new content loads and returns both the tab row and the workspace
    // to the first tab.
    watchHeader.reset();
    watchInfo.showLoading();
    watchRelated.reset();
    watchComments.reset();
    watchMusic.reset();
    tabRow.focusTab(0, false);
    workspace.setCurrentScreen(0);
  }

  @Override
  public void onVideo(Video video) {
    // getParcelableExtra gives null when the intent was not made by createFavoriteIntent.
    watchHeader.reset(video, (Uri) getIntent().getParcelableExtra("unfavorite_uri"));
    watchInfo.reset(video);
    watchRelated.reset(video);
    watchComments.reset(video);
    watchMusic.reset(video);
    promoHelper.maybeShowFullscreenPromo();
    // The 3D promo is offered in addition to the fullscreen promo, not in place of it.
    if (video.is3d) {
      promoHelper.maybeShowFullscreen3dPromo();
    }
  }

  @Override
  public void onError(Exception e) {
    watchInfo.showError(ErrorHelper.humanize(this, e));
  }

  @Override
  public void onRetry() {
    // The Director is asked to reinitialise whatever it last loaded.
    this.director.reinit();
  }

  @Override
  protected void onPause() {
    // Marks the director stopped before the blocking stop, so playback is halted before the
    // activity leaves the foreground.
    director.setStopped();
    player.blockingStopVideo();
    super.onPause();
  }

  @Override
  protected void onStop() {
    audioManager.abandonAudioFocus(null);
    audioBecomingNoisyReceiver.unregister();
    screenOffReceiver.unregister();
    watchHeader.hideToolbar();
    super.onStop();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Always true, so onRestoreInstanceState puts the director in the stopped state whenever the
    // activity is rebuilt from saved state.
    outState.putBoolean("stopped", true);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState.getBoolean("stopped")) {
      director.setStopped();
    }
  }

  @Override
  protected void onDestroy() {
    director.release();
    orientationHelper.disable();
    super.onDestroy();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Landscape means fullscreen, and any other orientation shows the header, tab row and
    // workspace again.
    fullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    int visibility = fullscreen ? View.GONE : View.VISIBLE;
    header.setVisibility(visibility);
    tabRow.setVisibility(visibility);
    workspace.setVisibility(visibility);

    ViewGroup.LayoutParams playerLayout = playerView.getLayoutParams();
    if (fullscreen) {
      // setFlags(flags, mask) with the flag as both arguments turns FLAG_FULLSCREEN on.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      playerLayout.width = ViewGroup.LayoutParams.FILL_PARENT;
      playerLayout.height = ViewGroup.LayoutParams.FILL_PARENT;
      watchHeader.hideToolbar();

      SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
      // Closes any open search UI, which onSearchRequested also blocks while fullscreen.
      searchManager.stopSearch();
    } else {
      // A zero value under the FLAG_FULLSCREEN mask clears only that flag.
      getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      playerLayout.width = getWindowManager().getDefaultDisplay().getWidth();
      // The player fills the screen width and takes its height from it, so a 480-pixel width gives
      // (int)(480 / 1.777) = 270.
      playerLayout.height = (int) (playerLayout.width / 1.777f);
    }
    director.onConfigurationChanged(newConfig);
    // Closes the options menu so it is redrawn later with the search item's new enabled state.
    closeOptionsMenu();
  }

  /**
   * No action is taken when the controller is hidden or shown.
   */
  @Override
  public void onControllerHidden() {
  }

  @Override
  public void onControllerShown() {
  }

  @Override
  public void onToggleFullscreen(boolean fullscreen) {
    // Locks the orientation to landscape or portrait, which then triggers onConfigurationChanged,
    // and only after that enables orientationHelper.
    setRequestedOrientation(
        fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                   : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    orientationHelper.enable();
  }

  @Override
  public void onBranding(Branding branding) {
    watchInfo.onBranding(branding);
    watchRelated.onBranding(branding);
  }

  @Override
  public boolean onSearchRequested() {
    // Short-circuits in fullscreen and returns false without asking the superclass.
    return !fullscreen && super.onSearchRequested();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem searchItem = menu.findItem(R.id.menu_search);
    // The menu may not contain a search item, so a missing one is skipped.
    if (searchItem != null) {
      searchItem.setEnabled(!fullscreen);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected Dialog onOnCreateDialog(int id) {
    Dialog dialog = null;
    // Ids 11, 16 and 20 go to the header helper and 19 to the comments helper, and every other id
    // is left to the director.
    switch (id) {
      case 11:
      case 16:
      case 20:
        dialog = watchHeader.onCreateDialog(id);
        break;
      case 19:
        dialog = watchComments.onCreateDialog();
        break;
      default:
        dialog = director.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  public void onTabSelected(int which, AbstractWorkspace.SelectionMethod howSelected) {
    // Only tab taps show the tabs promo, so other ways of selecting a tab never do.
    if (howSelected == AbstractWorkspace.SelectionMethod.TAP) {
      promoHelper.maybeShowTabsPromo();
    }
  }

  /**
   * ACTION_AUDIO_BECOMING_NOISY is broadcast when audio output is about to move, for example back
   * to the speaker, so a playing video is paused and a paused one is left as it is.
   */
  private class AudioBecomingNoisyReceiver extends BroadcastReceiver {

    public void register() {
      WatchActivity.this.registerReceiver(this,
          new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    public void unregister() {
      WatchActivity.this.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      L.d("Audio becoming noisy. Pausing if needed");
      if (player.isPlaying()) {
        player.pauseVideo();
      }
    }
  }

  private class ScreenOffReceiver extends BroadcastReceiver {
    /**
     * Created in register, so delayed stops run on the thread that registered the receiver.
     */
    private Handler handler;

    public void register() {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      filter.addAction(Intent.ACTION_SCREEN_ON);
      WatchActivity.this.registerReceiver(this, filter);
      handler = new Handler();
    }

    public void unregister() {
      WatchActivity.this.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // At screen-off, a video that is paused part-way through (position above 0) gets a stop
      // scheduled after 1000 * 60 * 3 = 180000 ms, which is three minutes. A playing video, or one
      // at position 0, schedules nothing.
      if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        if (!player.isPlaying() && player.getCurrentPosition() > 0) {
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              player.stopVideo();
              director.setStopped();
              controllerOverlay.showPaused();
            }
          }, 1000 * 60 * 3);
        }
      } else {
        // Any action other than screen-off (here only screen-on) cancels every pending runnable,
        // so turning the screen back on within three minutes keeps the paused position.
        handler.removeCallbacksAndMessages(null);
      }
    }
  }
}
