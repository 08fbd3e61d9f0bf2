/*
 * Loads a single video or a playlist of videos into the player and drives the steps from metadata
 * to playback. A video request passes through gates: unplayable, stopped, 3D on a slow network,
 * adult content. Only a video that clears all of them reaches the optional live event check, the
 * streams request, an optional ad request, and finally the stream load. Player event messages come
 * back through a Handler that updates the controller overlay, ends ads and advances the playlist.
 * The asynchronous callbacks share the fields video, videoStreams, ad and the stopped/error flags.
 * They compare request ids or objects against the current state so that stale responses are
 * dropped.
 */
package com.google.android.youtube.core.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.youtube.R;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.ErrorHelper;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.GDataRequests;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.AdsClient;
import com.google.android.youtube.core.client.GDataClient;
import com.google.android.youtube.core.client.StatsClient;
import com.google.android.youtube.core.client.SubtitlesClient;
import com.google.android.youtube.core.model.Branding;
import com.google.android.youtube.core.model.LiveEvent;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.Stream;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.VastAd;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.model.VideoStreams;
import com.google.android.youtube.core.utils.ExternalIntents;
import com.google.android.youtube.core.utils.SystemClock;
import com.google.android.youtube.core.utils.Util;

import java.util.LinkedList;
import java.util.List;

/**
 * Director is the main director for the player, directing interaction between
 * all involved components.
 */
public class Director implements AdOverlay.Listener, ControllerOverlay.Listener, LiveOverlay.Listener,
    WarningHelper.Listener {

  /**
   * Outward events: onReset fires at each initVideo, onVideo once metadata arrives, onBranding
   * with the owner's branding or null, and onError when a video or playlist page fails to load.
   */
  public interface Listener {
    void onBranding(Branding branding);
    void onControllerHidden();
    void onControllerShown();
    void onError(Exception exception);
    void onReset();
    void onToggleFullscreen(boolean fullscreen);
    void onVideo(Video video);
  }

  /** The activity the player belongs to */
  private final Activity activity;

  /** Authorizer to be called when signed in user content need to be retrieved */
  private final UserAuthorizer userAuthorizer;

  /** Analytics */
  private final Analytics analytics;

  /** Listener to communicate player events */
  private final Listener listener;

  /** Controller overlay with the playback controls */
  private final ControllerOverlay controllerOverlay;

  /** Optional branding overlay */
  private final BrandingOverlay brandingOverlay;

  /** Overlay containing the ad user interface */
  private final AdOverlay adOverlay;

  /** Helper to track playback statistics */
  private final Tracker playerTracker;

  /** Helper to manage showing of adult content warning */
  private final AdultContentHelper adultContentHelper;

  /** Helper to manage showing of the 3D bandwidth warning */
  private final WarningHelper warningHelper;

  /** Helper to request and process ads */
  private final AdHelper adHelper;

  /** Helper to manage autoplay tracking */
  private final AutoplayHelper autoplayHelper;

  /** Helper to manage captions */
  private final SubtitleHelper subtitleHelper;

  /** The rev share client's client id */
  private final String revShareClientId;

  /** Youtube API client to handle all YouTube API requests. */
  private final GDataClient gdataClient;

  /** YouTube Player to play videos with */
  private final YouTubePlayer player;

  /** Stream parameter added to the stream uri when VSS counts the views */
  private String noCountingStreamParameter;

  /**
   * Boolean indicating that the player should use a separate stats client to hit "VSS"
   * to count plays NOT through the standard player beacon channel
   */
  private boolean useVssForViewCounts = false;

  /** Overlay shown for upcoming live events */
  private final LiveOverlay liveOverlay;

  /** Callback for playlist page requests */
  private Callback<GDataRequest, Page<Video>> playlistCallback;

  /** Callback to track playlist in combination with authentication */
  private UserAuthorizer.Authenticatee playlistAuthenticatee;

  /** Callback for video requests */
  private Callback<GDataRequest, Video> videoCallback;

  /** Callback to authenticate for video, in case a private video was requested */
  private UserAuthorizer.Authenticatee videoAuthenticatee;

  /** Callback to track branding info */
  private Callback<GDataRequest, Branding> brandingCallback;

  /** Callback to track streams */
  private Callback<GDataRequest, VideoStreams> videoStreamsCallback;

  /** Callback for live event requests */
  private Callback<GDataRequest, LiveEvent> liveEventCallback;

  /** Callback for ad requests */
  private Callback<String, VastAd> adCallback;

  /** Handler for player events */
  private Handler handler;

  /** The http request for the last branding call made */
  private GDataRequest lastBrandingRequest;

  /** The id of the video that the player will play */
  private String videoId;

  /** The index of where to start playing the video */
  private int startPosition;

  /** Boolean indicating if authentication should be done on startup */
  private boolean authenticate;

  /** UserAuth per sesion, necessary for request on m APIs */
  private UserAuth userAuth;

  /** The Uri pointing to the complete list of videos on the playlist. */
  private Uri playlistUri;

  /** Request uri for the next playlist page to grab. */
  private Uri playlistNextPageUri;

  /** List of ids contained in the playlist */
  private final List<String> playlistIds;

  /** The index of the current video in the playlist. */
  private int playlistCurrentIndex;

  /** Whether the player was stopped, and will not restart playback when started */
  private boolean stopped;

  /** Whether the player was stopped at an ad */
  private boolean stoppedOnAd;

  /** Whether an ad is being played */
  private boolean playingAd;

  /** Toggling between high and low quality */
  private boolean hq;

  /** Finish the activity when the video ends */
  private boolean finishOnEnded;

  /** Keep fullscreen when the video ends */
  private boolean forceFullscreen;

  /** If an error occurred during playback. */
  private boolean error;

  /** Video that is being played */
  private Video video;

  /** Streams available for that video */
  private VideoStreams videoStreams;

  /** Any ad that might be being played */
  private VastAd ad;

  /**
   * Whether unavailable videos of a playlist are skipped automatically. This is turned off as
   * soon as Next or Previous are pressed.
   */
  private boolean playlistAutoSkip;

  /** The toast telling the user that unavailable videos were skipped */
  private Toast messageToast;

  /** Whether the video was ended on the player and as opposed to being stopped */
  private volatile boolean ended;

  /**
   * Adds the overlays to the player view in this order: branding (only when non-null), subtitles,
   * controller, ad, live. The listener and controllerOverlay must not be null, because both are
   * used unconditionally.
   */
  public Director(YouTubePlayer player,
      Activity activity,
      SharedPreferences sharedPreferences,
      GDataClient gdataClient,
      AdsClient vastClient,
      StatsClient statsClient,
      SubtitlesClient subtitleClient,
      UserAuthorizer userAuthorizer,
      Analytics analytics,
      String revShareClientId,
      Listener listener,
      ControllerOverlay controllerOverlay,
      BrandingOverlay brandingOverlay,
      int statsClientId,
      String noCountingStreamParameter) {
    this.activity = activity;
    this.userAuthorizer = userAuthorizer;
    this.analytics = analytics;
    this.listener = listener;
    this.controllerOverlay = controllerOverlay;
    this.revShareClientId = revShareClientId;
    playlistAutoSkip = true;
    this.gdataClient = gdataClient;
    this.player = player;
    this.noCountingStreamParameter = noCountingStreamParameter;

    PlayerView playerView = player.getPlayerView();

    this.brandingOverlay = brandingOverlay;
    if (brandingOverlay != null) {
      playerView.addView(brandingOverlay.getView());
    }
    SubtitleOverlay subtitleOverlay = new SubtitleOverlay(activity);
    playerView.addView(subtitleOverlay);
    controllerOverlay.setListener(this);
    playerView.addView(controllerOverlay.getView());
    adOverlay = new AdOverlay(activity, Director.this);
    playerView.addView(adOverlay);

    // && binds tighter than ||, so HQ is on when the preference is set, or when the network is
    // fast and the device is not probably low-end. For example, preference false, fast network and
    // a low-end device give false.
    hq = sharedPreferences.getBoolean("default_hq", false)
        || Util.isFastNetwork(activity) && !Util.probablyLowEndDevice(activity);
    controllerOverlay.setHQ(hq);

    subtitleHelper = new SubtitleHelper(
        activity, sharedPreferences, player, subtitleOverlay, controllerOverlay, subtitleClient);
    adultContentHelper = new AdultContentHelper(activity,
        this, sharedPreferences, userAuthorizer, gdataClient);
    warningHelper = new WarningHelper(
        activity, this, "warning_3d", activity.getString(R.string.warning_3d_bandwidth));

    SystemClock clock = new SystemClock();
    liveOverlay = new LiveOverlay(activity, clock, this);
    playerView.addView(liveOverlay);

    adHelper = new AdHelper(clock, sharedPreferences, vastClient, gdataClient);

    // VSS counts the views only with a no-counting stream parameter and stats client 10
    useVssForViewCounts =
        !TextUtils.isEmpty(noCountingStreamParameter) && statsClientId == 10;
    playerTracker =
        Tracker.newInstance(activity, analytics, statsClient, clock, statsClientId, useVssForViewCounts);
    // The tracker is a second player listener beside the handler, so it sees the same playback
    // events.
    player.addListener(playerTracker);
    playlistIds = new LinkedList<String>();
    autoplayHelper = new AutoplayHelper(activity, clock);
    // One reused toast; maybeSkipVideo sets its text and duration before each show.
    messageToast = Toast.makeText(activity, "", Toast.LENGTH_LONG);

    // Must run before the addListener call below, because handler is only assigned inside
    // initCallbacks; swapping the two lines would register null.
    initCallbacks();

    player.addListener(handler);
  }

  public void reinit() {
    L.t();
    // Prefers the current video id, so once a playlist entry was started through initVideo, that
    // entry is retried rather than the playlist page.
    if (videoId != null) {
      initVideo(videoId, streamParams, startPosition, authenticate);
    } else if (playlistUri != null) {
      // initPlaylist stores index - 1, so this keeps playlistCurrentIndex and the page response
      // plays the entry after it. If no page was loaded yet (index -1), 0 is passed and the first
      // entry is tried again.
      initPlaylist(playlistUri, playlistCurrentIndex + 1, authenticate);
    } else {
      L.w("can't retry");
    }
  }

  public void initVideo(String videoId) {
    initVideo(videoId, null, 0, false);
  }

  public void initVideo(String videoId, boolean authenticate) {
    initVideo(videoId, null, 0, authenticate);
  }

  /**
   * Raw query text appended with "&" to the stream uri in playVideo; initPlaylist resets it to
   * null.
   */
  private String streamParams;
  /**
   * videoId must not be null, since equals is called on it below. The per-video state (ad, error,
   * branding request) is reset before any request, so replies for the previous video cannot reuse
   * it.
   */
  public void initVideo(String videoId, String streamParams, int startPosition, boolean authenticate) {
    L.v(videoId);
    String oldVideoId = this.videoId;
    this.videoId = videoId;
    this.startPosition = startPosition;
    this.authenticate = authenticate;
    this.streamParams = streamParams;
    lastBrandingRequest = null;
    ad = null;
    playingAd = false;
    error = false;

    player.stopVideo();
    if (brandingOverlay != null) {
      brandingOverlay.hide();
    }
    adOverlay.hide();
    liveOverlay.hide();
    listener.onReset();

    // Computed from the playlist fields, which stay unchanged here; for a plain video hasNext is
    // false because playlistUri is null.
    controllerOverlay.setHasNext(hasNext());
    controllerOverlay.setHasPrevious(hasPrevious());

    if (!videoId.equals(oldVideoId)) {
      // Only a change of id counts as a new init; re-initializing the same id, as reinit does, is
      // not tracked again.
      playerTracker.trackVideoInit();
    }

    makeVideoRequest();
  }

  private void makeVideoRequest() {
    // The same id reuses the already fetched metadata without a network request, which keeps
    // videoStreams cached for makeStreamsRequest too.
    if (video != null && video.id.equals(videoId)) {
      onVideoResponse(video);
      return;
    }

    controllerOverlay.showLoading();
    // Clearing video makes a late streams reply for the previous video return early in
    // onVideoStreamsResponse.
    video = null;
    videoStreams = null;

    if (authenticate) {
      // The authenticated path requests the video through videoAuthenticatee, which also stores
      // userAuth for the later streams request.
      userAuthorizer.authenticate(activity, videoAuthenticatee);
    } else {
      gdataClient.requestVideo(GDataRequests.getVideoRequest(videoId), videoCallback);
    }
  }

  private void onVideoResponse(Video video) {
    L.v(video.toString());
    this.video = video;
    boolean requestStreams = true;

    // The first matching gate wins. For example, an adult 3D video on a slow network shows the 3D
    // warning first, and onWarningAccepted then routes it to the adult check. requestStreams stays
    // true only in this first branch.
    if (video.state != Video.State.PLAYABLE) {
      analytics.trackPlaybackEvent("PlayCannotProceeed", video, null);
      controllerOverlay.showErrorMessage(video.state.explanationId);
      error = true;
    } else if (stopped) {
      if (ended) {
        controllerOverlay.showEnded();
      } else {
        controllerOverlay.showPaused();
      }
      requestStreams = false;
    } else if (video.is3d && !Util.isFastNetwork(activity)) {
      warningHelper.maybeShowWarning();
      requestStreams = false;
    } else if (video.adultContent) {
      adultContentHelper.init();
      requestStreams = false;
    } else {
      startVideo();
      requestStreams = false;
    }

    // Listener and subtitles are told about the video in every branch, including the unplayable
    // one.
    listener.onVideo(video);
    subtitleHelper.init(video);

    if (video.couldHaveBranding()) {
      // Remembered so that brandingCallback can drop replies for earlier requests.
      lastBrandingRequest = GDataRequests.getBrandingRequest(video.owner);
      gdataClient.requestBranding(lastBrandingRequest, brandingCallback);
    } else {
      listener.onBranding(null);
    }

    if (requestStreams) {
      // Only unplayable videos get here
      maybeSkipVideo();
    }
  }

  /**
   * Starts the initialized video
   */
  public void startVideo() {
    // Needs video to be set by onVideoResponse. Live videos go through the live event check first;
    // all others go straight to the streams.
    controllerOverlay.showLoading();
    if (video.isLive()) {
      // Live videos first check whether the event has started.
      gdataClient.requestLiveEvent(
          GDataRequests.getLiveEventRequest(video.liveEventUri), liveEventCallback);
    } else {
      makeStreamsRequest();
    }
  }

  private void onLiveEventResponse(LiveEvent liveEvent) {
    if (liveEvent.isUpcoming()) {
      // An upcoming event replaces the controls with the live overlay; onPlayLive resumes the
      // chain later.
      controllerOverlay.hide();
      liveOverlay.init(liveEvent);
    } else {
      makeStreamsRequest();
    }
  }

  private void onLiveEventError() {
    // A failed live event lookup does not block playback; the streams are requested anyway.
    makeStreamsRequest();
  }

  @Override
  public void onPlayLive() {
    makeStreamsRequest();
  }

  private void makeStreamsRequest() {
    if (videoStreams != null) {
      // Reuse the streams already fetched.
      onVideoStreamsResponse(videoStreams);
    } else if (authenticate) {
      // Authenticated streams use the userAuth stored by an earlier authentication in
      // initCallbacks, so they require that step to have completed.
      gdataClient.requestMyStreams(
          GDataRequests.getMyStreamsRequest(video.id, userAuth), videoStreamsCallback);
    } else {
      gdataClient.requestStreams(GDataRequests.getStreamsRequest(video.id), videoStreamsCallback);
    }
  }

  public void onVideoStreamsResponse(VideoStreams videoStreams) {
    // Ignore the response once the video was cleared.
    if (video == null) {
      return;
    }

    this.videoStreams = videoStreams;

    // The ad request is keyed by video id, so onAdResponse can match the reply against the current
    // video.
    if (adHelper != null
        && video.isMonetized(Util.getSystemCountryCode(activity))) {
      adHelper.setPreferHQ(hq);
      adHelper.request(video.id, adCallback);
    } else {
      // Without monetization the ad step is skipped by reporting a null ad, which plays the video
      // directly.
      onAdResponse(video.id, null);
    }
  }

  private void onVideoStreamsError(Exception e) {
    // Setting error keeps later pause and playing messages in the handler from replacing the error
    // screen.
    error = true;
    controllerOverlay.showErrorMessage(ErrorHelper.humanize(activity, e), false);
  }

  private void onAdResponse(String requestVideoId, VastAd vastAd) {
    // Replies carry the id they were requested for; once the user moved to another video, the
    // reply is ignored.
    if (video != null && video.id.equals(requestVideoId)) {
      L.v(vastAd != null ? vastAd.toString() : null);

      this.ad = vastAd;

      // An ad without a stream uri is treated as no ad.
      if (vastAd != null && vastAd.streamUri != null) {
        playAd();
      } else {
        playVideo();
      }
    } else {
      L.w("ignoring late ad response");
    }
  }

  private void playAd() {
    playerTracker.reset(video, ad, Stream.Quality.UNKNOWN);

    L.t();
    playingAd = true;
    // The ad style stays until onAdEnded restores the style that fits the video.
    controllerOverlay.setStyle(ControllerOverlay.Style.AD);
    adOverlay.setAd(ad);

    playerTracker.trackVideoPrepare(ad.streamUri);
    player.loadVideo(new Stream(ad.streamUri, Stream.Quality.UNKNOWN));
  }

  /**
   * Hides the ad and, unless it was stopped on, starts the selected video.
   */
  private void onAdEnded(boolean stoppedOnAd) {
    // An ad that ended or failed (stoppedOnAd false) starts the video. A stopped ad keeps the ad
    // field, so onPlayPause replays the ad instead.
    playingAd = false;
    this.stoppedOnAd = stoppedOnAd;
    adOverlay.hide();
    controllerOverlay.resetTime();
    setControllerStyle();

    if (!stoppedOnAd) {
      adHelper.onAdEnded();
      playerTracker.trackVideoInit();
      playVideo();
    }
  }

  private void setControllerStyle() {
    if (video.isLive()) {
      controllerOverlay.setStyle(ControllerOverlay.Style.LIVE);
    } else if (video.isMovie()) {
      controllerOverlay.setStyle(ControllerOverlay.Style.MOVIE);
    } else {
      controllerOverlay.setStyle(ControllerOverlay.Style.YOUTUBE);
    }
  }

  private void playVideo() {
    L.t();
    // hq selects hi or lo; a missing stream of that quality leads to the error branch, with no
    // fallback to the other one.
    Stream stream = hq ? videoStreams.hi : videoStreams.lo;
    // Clearing ad means a later onPlayPause after a stop will not replay the ad.
    ad = null;

    if (stream != null) {
      playerTracker.reset(video, ad, stream.quality);
      // The decorations apply in a fixed order: the rev share id, then the raw streamParams, then
      // the no-counting flag. Each one rebuilds the Stream with the new uri.
      if (revShareClientId != null) {
        Uri decoratedUri = stream.uri.buildUpon().appendQueryParameter("androidcid", revShareClientId).build();
        stream = stream.buildUpon().uri(decoratedUri).build();
      }

      if (!TextUtils.isEmpty(streamParams)) {
        // Plain concatenation assumes the uri already has a query part; for example, a uri ending
        // in "?id=1" with streamParams "a=b" becomes "?id=1&a=b".
        Uri decoratedUri = Uri.parse(stream.uri.toString() + "&" + streamParams);
        stream = stream.buildUpon().uri(decoratedUri).build();
      }

      if (useVssForViewCounts) {
        Uri decoratedUri = stream.uri.buildUpon().appendQueryParameter(noCountingStreamParameter, "1").build();
        stream = stream.buildUpon().uri(decoratedUri).build();
      }

      setControllerStyle();
      // Live videos skip quality toggle setup.
      if (!video.isLive()) {
        controllerOverlay.setSupportsQualityToggle(videoStreams.supportsQualityToggle);
        controllerOverlay.setHQ(hq);
      }
      playerLoad(stream);
    } else {
      // A missing stream counts as unavailable, and the playlist may skip past it.
      error = true;
      analytics.trackPlaybackEvent("PlayErrorNoStream", video, Stream.Quality.UNKNOWN);
      controllerOverlay.showErrorMessage(R.string.video_not_available);
      maybeSkipVideo();
    }
  }

  private void playerLoad(Stream stream) {
    playerTracker.trackVideoPrepare(stream.uri);
    // Playlist entries always start at 0; initPlaylist also resets startPosition to 0.
    if (playlistUri != null) {
      player.loadVideo(stream, 0);
    } else if (video.isLive()) {
      player.loadLiveVideo(stream);
    } else if (startPosition > 0) {
      player.loadVideo(stream, startPosition);
    } else {
      player.loadVideo(stream);
    }
  }

  private void onVideoStarted() {
    autoplayHelper.track(video);
  }

  private void onVideoEnded() {
    // Read by onVideoResponse while stopped, to choose between the end and the pause screen.
    ended = true;
    // Checked in order: finish the activity, advance the playlist, or show the end state.
    if (finishOnEnded) {
      activity.finish();
    } else if (hasNext()) {
      if (autoplayHelper.autoplayAllowed()) {
        // Autoplay re-enables auto skip, so unavailable entries after this one are skipped again.
        playlistAutoSkip = true;
        onNextInternal();
      } else {
        autoplayHelper.showReasonToast();
        activity.finish();
      }
    } else {
      if (video.isLive()) {
        controllerOverlay.showPaused();
      } else {
        controllerOverlay.showEnded();
      }
      // Leaves fullscreen unless forceFullscreen is set.
      if (!forceFullscreen) {
        setFullscreen(false);
      }
    }
  }

  @Override
  public void onRetry() {
    // Retries from the earliest missing step: without streams it restarts the chain at startVideo,
    // otherwise it reloads the stream.
    if (videoStreams == null) {
      startVideo();
    } else {
      playVideo();
    }
  }

  @Override
  public void onReplay() {
    L.t();
    controllerOverlay.resetTime();
    ended = false;

    // After a stop, the stream must be reloaded through playVideo; otherwise the paused or ended
    // player just resumes.
    if (stopped) {
      playerTracker.trackRestored();
      stopped = false;
      playVideo();
    } else {
      playerTracker.trackStarted();
      player.playVideo();
    }
  }

  private void onInitError(Exception exception) {
    // Load failures show no retry button and are passed to the listener.
    controllerOverlay.showErrorMessage(ErrorHelper.humanize(activity, exception), false);
    listener.onError(exception);
  }

  public void initPlaylist(Uri uri, int index, boolean authenticate) {
    L.v(uri.toString());
    // Clearing video and videoId means makeVideoRequest will not reuse metadata from before the
    // playlist started.
    videoId = null;
    startPosition = 0;
    streamParams = null;
    video = null;
    videoStreams = null;
    lastBrandingRequest = null;
    ad = null;
    playlistUri = uri;
    // index is the 0-based entry to play. Storing index - 1 makes the ++ in onPlaylistPageResponse
    // land on it; for example, index 0 is stored as -1, which plays entry 0.
    playlistCurrentIndex = index - 1;
    this.authenticate = authenticate;
    playlistNextPageUri = null;
    playlistIds.clear();
    makePlaylistPageRequest();
    controllerOverlay.resetTime();
  }

  private Uri getPlaylistUri() {
    // After the first page, the next page uri takes precedence.
    return (playlistNextPageUri != null) ? playlistNextPageUri : playlistUri;
  }

  private void makePlaylistPageRequest() {
    if (authenticate) {
      userAuthorizer.authenticate(activity, playlistAuthenticatee);
    } else {
      gdataClient.requestPlaylistVideos(GDataRequests.getPlaylistVideosRequest(getPlaylistUri()),
          playlistCallback);
    }
  }

  private void onPlaylistPageResponse(Page<Video> videoPage) {
    // Ids accumulate across pages, so indices stay valid for hasPrevious and onPrevious.
    playlistNextPageUri = videoPage.nextUri;
    for (Video video : videoPage) {
      playlistIds.add(video.id);
    }
    if (playlistIds.size() > 0) {
      // For example, with index 25 and a 20-id first page, 24 < 19 is false, so the next page is
      // requested. After 40 ids, 24 < 39 holds and entry 25 plays.
      if (playlistCurrentIndex < (playlistIds.size() - 1)) {
        initVideo(playlistIds.get(++playlistCurrentIndex), authenticate);
      } else {
        makePlaylistPageRequest();
      }
    } else {
      // Reached only when no ids were ever loaded, that is, an empty first page.
      activity.finish();
    }
  }

  /**
   * @return Whether there are more videos "after" the one currently being played, either among
   *         the loaded playlist ids or on a next playlist page.
   */
  private boolean hasNext() {
    // Outside a playlist this is always false, because playlistUri is null.
    return playlistUri != null
        && (playlistCurrentIndex < (playlistIds.size() - 1) || playlistNextPageUri != null);
  }

  /**
   * @return Whether there are more videos "before" the one currently being played, according to the
   *         current playlist.
   */
  private boolean hasPrevious() {
    // Earlier pages are never dropped, so any index above 0 has a loaded entry before it.
    return playlistCurrentIndex > 0;
  }

  private void maybeSkipVideo() {
    // Skips only when auto skip is still on and a next item exists; the toast tells the user about
    // it.
    if (playlistAutoSkip && hasNext()) {
      messageToast.setText(R.string.playlist_skipped_unavailable_videos);
      messageToast.setDuration(Toast.LENGTH_LONG);
      messageToast.show();

      // Posted so that the advance happens after the current callback returns, and only if the
      // player was not stopped in the meantime.
      handler.post(new Runnable() {

        @Override
        public void run() {
          if (!stopped) {
            onNextInternal();
          }
        }
      });
    }
  }

  @Override
  public void onPlayPause() {
    // A stop during an ad replays the ad when one is held, else it restarts the chain. A plain
    // stop resumes from the earliest missing step. Otherwise the call toggles between play and
    // pause.
    if (stoppedOnAd) {
      if (ad != null && ad.streamUri != null) {
        playAd();
      } else {
        startVideo();
      }
    } else if (stopped) {
      playerTracker.trackRestored();
      if (videoStreams == null) {
        startVideo();
      } else {
        playVideo();
      }
    } else {
      if (player.isPlaying()) {
        player.pauseVideo();
      } else {
        player.playVideo();
      }
    }
    // Both flags are cleared after every branch, so the next press toggles normally.
    stopped = false;
    stoppedOnAd = false;
  }

  @Override
  public void onSeekStart() {
    // Playback is paused while the user drags and resumes at the chosen millisecond in onSeekEnd.
    player.pauseVideo();
  }

  @Override
  public void onSeekEnd(int milliseconds) {
    player.seekTo(milliseconds);
    player.playVideo();
  }

  @Override
  public void onNext() {
    // Manual navigation turns off auto skip until autoplay re-enables it.
    playlistAutoSkip = false;
    stopped = false;
    onNextInternal();
  }

  private void onNextInternal() {
    // Advances within the loaded ids, or loads the next page, whose response advances by one; with
    // neither, nothing happens.
    if (playlistCurrentIndex < (playlistIds.size() - 1)) {
      analytics.trackEvent("Next");
      controllerOverlay.resetTime();
      initVideo(playlistIds.get(++playlistCurrentIndex), authenticate);
    } else if (playlistNextPageUri != null) {
      analytics.trackEvent("Next");
      controllerOverlay.resetTime();
      makePlaylistPageRequest();
    }
  }

  @Override
  public void onPrevious() {
    playlistAutoSkip = false;
    stopped = false;
    // Goes back only within loaded ids.
    if (playlistCurrentIndex > 0) {
      analytics.trackEvent("Previous");
      controllerOverlay.resetTime();
      initVideo(playlistIds.get(--playlistCurrentIndex), authenticate);
    }
  }

  @Override
  public void onHQ() {
    // Reloads the other quality at the current position. videoStreams must hold a stream of the
    // new quality, because its uri is read directly.
    hq = !hq;
    analytics.trackEvent("HQ", hq ? "On" : "Off");
    Stream newFormat = hq ? videoStreams.hi : videoStreams.lo;
    playerTracker.trackVideoPrepare(newFormat.uri);
    player.loadVideo(newFormat, player.getCurrentPosition());
    controllerOverlay.setHQ(hq);
  }

  @Override
  public void onCC() {
    analytics.trackEvent("CC");
    subtitleHelper.showTrackSelector(video.id);
  }

  @Override
  public void onToggleFullscreen(boolean fullscreen) {
    listener.onToggleFullscreen(fullscreen);
  }

  @Override
  public void onAdClickthrough() {
    // Acts only when a clickthrough uri exists: it notifies the ad helper and tracker, then opens
    // the uri.
    if (ad.clickthroughUri != null) {
      adHelper.onAdEnded();
      playerTracker.pingClickthrough();
      ExternalIntents.viewUri(activity, ad.clickthroughUri);
    }
  }

  @Override
  public void onHidden() {
    listener.onControllerHidden();
  }

  @Override
  public void onShown() {
    listener.onControllerShown();
  }

  public Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    // Ids 4 to 6 go to the adult content helper and 7 to the authorizer; any other id yields null.
    switch (id) {
      case 4:
      case 5:
      case 6:
        dialog = adultContentHelper.onCreateDialog(id);
        break;
      case 7:
        dialog = userAuthorizer.onCreateDialog(activity);
        break;
    }
    return dialog;
  }

  public void onConfigurationChanged(Configuration configuration) {
    // Portrait gives minimal, non-fullscreen controls; any other orientation gives fullscreen
    // controls.
    boolean isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    controllerOverlay.setMinimal(isPortrait);
    controllerOverlay.setFullscreen(!isPortrait);
  }

  @Override
  public void onWarningAccepted(WarningHelper helper) {
    // Adult content still needs its own check before the video starts.
    if (video.adultContent) {
      adultContentHelper.init();
    } else {
      startVideo();
    }
  }

  @Override
  public void onWarningDeclined(WarningHelper helper) {
    activity.finish();
  }

  public void setStopped() {
    // A stop during an ad is remembered separately, so onPlayPause replays the ad rather than the
    // video.
    stopped = true;
    if (playingAd) {
      stoppedOnAd = true;
    }
    playerTracker.trackStopped();
  }

  public void release() {
    player.release();
    playerTracker.release();
  }

  public void showPlayerBranding() {
    if (brandingOverlay != null) {
      brandingOverlay.show();
    }
  }

  public void setFullscreen(boolean fullscreen) {
    // Updates the controls, then tells the listener through onToggleFullscreen.
    controllerOverlay.setFullscreen(fullscreen);
    onToggleFullscreen(fullscreen);
  }

  private void initCallbacks() {
    // Every GData, ad and playlist callback is wrapped in ActivityCallback with the activity; each
    // forwards to the matching Director method.
    videoAuthenticatee = new UserAuthorizer.Authenticatee() {

      @Override
      public void onAuthenticated(UserAuth userAuth) {
        // Stored for makeStreamsRequest, which needs it for authenticated streams.
        Director.this.userAuth = userAuth;
        gdataClient.requestMyVideo(
            GDataRequests.getMyVideoRequest(videoId, userAuth), videoCallback);
      }

      @Override
      public void onNotAuthenticated() {
        // Failed or refused authentication closes the activity, because the video cannot load
        // without it.
        activity.finish();
      }

      @Override
      public void onAuthenticationError(Exception e) {
        L.e("error authenticating for playlist request", e);
        activity.finish();
      }
    };

    videoCallback = new ActivityCallback<GDataRequest, Video>(activity,
        new Callback<GDataRequest, Video>() {
          @Override
          public void onResponse(GDataRequest request, Video video) {
            Director.this.onVideoResponse(video);
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            analytics.trackPlaybackEvent("PlayErrorGData", video, Stream.Quality.UNKNOWN);
            L.e("Error loading video [request=" + request + "]", exception);
            Director.this.onInitError(exception);
          }
        });

    videoStreamsCallback = new ActivityCallback<GDataRequest, VideoStreams>(activity,
        new Callback<GDataRequest, VideoStreams>() {

          @Override
          public void onResponse(GDataRequest request, VideoStreams response) {
            Director.this.onVideoStreamsResponse(response);
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            L.e("Error loading video streams [request=" + request.uri + "]");
            Director.this.onVideoStreamsError(exception);
          }
        });

    adCallback = new ActivityCallback<String, VastAd>(activity, new Callback<String, VastAd>() {

      @Override
      public void onError(String request, Exception exception) {
        L.e("Error loading ad [request=" + request + "]", exception);
        // A failed ad request is treated as no ad, so the video still plays.
        onAdResponse(request, null);
      }

      @Override
      public void onResponse(String request, VastAd response) {
        Director.this.onAdResponse(request, response);
      }

    });

    playlistAuthenticatee = new UserAuthorizer.Authenticatee() {

      @Override
      public void onAuthenticated(UserAuth userAuth) {
        Director.this.userAuth = userAuth;
        gdataClient.requestMyPlaylistVideos(GDataRequests.getMyPlaylistVideosRequest(
            Director.this.getPlaylistUri(), userAuth), playlistCallback);
      }

      @Override
      public void onNotAuthenticated() {
        activity.finish();
      }

      @Override
      public void onAuthenticationError(Exception e) {
        L.e("error authenticating for playlist request", e);
        activity.finish();
      }
    };

    playlistCallback = new ActivityCallback<GDataRequest, Page<Video>>(activity,
        new Callback<GDataRequest, Page<Video>>() {

          @Override
          public void onResponse(GDataRequest request, Page<Video> response) {
            Director.this.onPlaylistPageResponse(response);
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            L.e("Error loading playlist page [request=" + request + "]", exception);
            Director.this.onInitError(exception);
          }
        });

    brandingCallback = new ActivityCallback<GDataRequest, Branding>(activity,
        new Callback<GDataRequest, Branding>() {

          @Override
          public void onResponse(GDataRequest request, Branding response) {
            // Identity comparison drops replies for branding requests that initVideo already
            // replaced or cleared.
            if (request == lastBrandingRequest) {
              Director.this.listener.onBranding(response);
              lastBrandingRequest = null;
            }
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            L.e("Couldn't retrieve branding info from [uri=" + request.uri + "]", exception);
            if (request == lastBrandingRequest) {
              Director.this.listener.onBranding(null);
              lastBrandingRequest = null;
            }
          }
        });

    liveEventCallback = new ActivityCallback<GDataRequest, LiveEvent>(activity,
        new Callback<GDataRequest, LiveEvent>() {
          @Override
          public void onResponse(GDataRequest request, LiveEvent response) {
            Director.this.onLiveEventResponse(response);
          }

          @Override
          public void onError(GDataRequest request, Exception exception) {
            Director.this.onLiveEventError();
          }

        });

    // Receives the player's event messages.
    handler = new Handler() {

      // Whether the start of playback was already reported.
      private boolean started;

      @Override
      public void handleMessage(Message msg) {
        // The first switch updates the controls for every message. error is set by 9 and cleared
        // by 2, and it keeps 3, 4, 7 and 11 from replacing the error screen.
        switch (msg.what) {
          case 2:
            error = false;
            controllerOverlay.showPlaying();
            break;
          case 3:
          case 4:
            if (!error) {
              controllerOverlay.showPaused();
            }
            break;
          case 5:
            controllerOverlay.setTimes(msg.arg1, (Integer) msg.obj, msg.arg2);
            break;
          case 6:
            controllerOverlay.showLoading();
            break;
          case 7:
          case 11:
            if (!error) {
              controllerOverlay.showPlaying();
            }
            break;
          case 8:
            controllerOverlay.showEnded();
            break;
          case 9:
            error = true;
            handlePlayerError(msg.arg1, msg.arg2);
            break;
          default:
            break;
        }

        // Until a 1 or 2 arrives, the method returns after the switch above, so ad end and video
        // end handling run only after a start. For example, an 8 before any start only shows the
        // end screen.
        if (!started) {
          switch (msg.what) {
            case 1:
            case 2:
              started = true;
              onVideoStarted();
              break;
            default:
              return;
          }
        } else {
          switch (msg.what) {
            // 4, 8 and 9 reset started, so the next load reports its start again through
            // onVideoStarted.
            case 4:
            case 8:
            case 9:
              started = false;
              break;
            default:
              break;
          }
        }

        // While an ad plays, 4, 8 and 9 end the ad; otherwise only 8 ends the video.
        if (playingAd) {
          switch (msg.what) {
            case 4:
            case 8:
            case 9:
              // Message 4 means the ad was stopped before it ended.
              onAdEnded(msg.what == 4);
              break;
            default:
              break;
          }
        } else {
          switch (msg.what) {
            case 8:
              onVideoEnded();
              break;
            default:
              break;
          }
        }
      }

      private void handlePlayerError(int what, int extra) {
        int messageId = R.string.problem_while_playing;
        boolean showRetry = true;

        // A missing network takes precedence over the player's codes.
        if (!Util.isNetworkAvailable(activity)) {
          messageId = R.string.no_network;
        } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
          // Only MEDIA_ERROR_UNKNOWN extras are examined; any other code or extra keeps the
          // default message with retry.
          switch (extra) {
            case -1010:
              messageId = R.string.unsupported_video_format;
              showRetry = false;
              break;
            case -1005:
            case -1004:
              messageId = R.string.connection_to_server_lost;
              break;
            case -1003:
            case -1002:
              messageId = R.string.unable_to_connect;
              break;
          }
        }
        controllerOverlay.showErrorMessage(messageId, showRetry);
      }
    };
  }

}
