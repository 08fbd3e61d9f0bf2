/*
 * Adds music-video marking and +1 annotations to a paged list of videos, and routes item clicks to
 * a watch screen. Each page passed to onEntries sends its possible music video ids to one batched
 * music request, and adds one +1 URI per video to be listened for. +1 is set up only when both a
 * PlusOneClient and a UserAuthorizer are given: initPlusOne peeks at the current account, and
 * preparePlusOneController checks it, retrying on the main-thread handler. Until a controller
 * exists, URIs are buffered in pendingPlusOneUris and handed over in one batch. reset cancels
 * retries, drops listeners and restarts +1 setup before the superclass reset.
 */
package com.google.android.youtube.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.android.plus1.PlusOne;
import com.google.android.plus1.PlusOneController;
import com.google.android.youtube.app.Navigation;
import com.google.android.youtube.app.adapter.VideoListAdapter;
import com.google.android.youtube.core.Analytics;
import com.google.android.youtube.core.L;
import com.google.android.youtube.core.async.ActivityCallback;
import com.google.android.youtube.core.async.Callback;
import com.google.android.youtube.core.async.GDataRequest;
import com.google.android.youtube.core.async.Requester;
import com.google.android.youtube.core.async.UserAuthorizer;
import com.google.android.youtube.core.client.MusicClient;
import com.google.android.youtube.core.model.MusicVideo;
import com.google.android.youtube.core.model.Page;
import com.google.android.youtube.core.model.UserAuth;
import com.google.android.youtube.core.model.Video;
import com.google.android.youtube.core.ui.PagedView;
import com.google.android.youtube.core.ui.ThumbnailPagedViewHelper;
import com.google.android.youtube.core.utils.Preconditions;
import com.google.android.youtube.plus1.PlusOneClient;
import com.google.android.youtube.plus1.PlusOneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class to help with video paged lists, which includes music video
 * support and +1 support.
 */
public class VideoPagedViewHelper extends ThumbnailPagedViewHelper<Video, VideoListAdapter>
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

  private final Navigation navigation;
  /**
   * When true, apply accepts a video whatever its state.
   */
  private final boolean directAccess;
  /**
   * Passed unchanged to navigation.toWatch on every default click.
   */
  private final boolean authenticate;
  /**
   * Bound to the activity's main looper; carries the delayed +1 retries, and reset clears every
   * pending message on it.
   */
  private final Handler handler;
  private final MusicClient musicClient;
  /**
   * Wraps MusicCallback in an ActivityCallback tied to the activity.
   */
  private final ActivityCallback<List<String>, List<MusicVideo>> musicCallback;
  private final Analytics analytics;
  /**
   * Sent with every play-selected analytics event from click and long click.
   */
  private final Analytics.VideoCategory logCategory;

  private final PlusOneClient plusOneClient;
  private final UserAuthorizer userAuthorizer;
  private final PlusOneController.ValueListener<PlusOne> plusOneListener;
  /**
   * Maps each +1 URI built in onEntries to its video id, so PlusOneListener can drop values for
   * URIs this helper never registered; cleared on disable and on reset.
   */
  private final Map<Uri, String> plusOneUrisToVideoIds;
  /**
   * True from the point initPlusOne finds both dependencies until disablePlusOne; it gates URI
   * collection in onEntries and teardown in reset.
   */
  private boolean enablePlusOne;
  /**
   * Non-null only while waiting for a controller; addPlusOneUris uses this null check to choose
   * between buffering and registering directly.
   */
  private Set<Uri> pendingPlusOneUris;
  private PlusOneController plusOneController;
  /**
   * Re-entry guard for initPlusOne; it stays true across retries and is cleared when setup ends
   * either way.
   */
  private boolean plusOneInitting;
  /**
   * Failed canUserPlusOne checks for the current setup, zeroed by initPlusOne.
   */
  private int plusOneRetries;

  /**
   * +1-capable form with directAccess and authenticate both false.
   */
  public VideoPagedViewHelper(Activity activity, UserAuthorizer userAuthorizer,
      PlusOneClient plusOneClient, Navigation navigation, PagedView pagedView,
      VideoListAdapter videoAdapter,
      Requester<GDataRequest, Page<Video>> videosRequester,
      Requester<Uri, Bitmap> thumbnailRequester,
      MusicClient musicClient, Analytics analytics,
      Analytics.VideoCategory logCategory) {
    this(activity, userAuthorizer, plusOneClient, navigation, pagedView, videoAdapter,
        videosRequester, thumbnailRequester, musicClient, false, false, analytics, logCategory);
  }

  /**
   * Passes null for the authorizer and +1 client, so initPlusOne leaves +1 disabled; the next two
   * constructors do the same.
   */
  public VideoPagedViewHelper(Activity activity, Navigation navigation, PagedView pagedView,
      VideoListAdapter videoAdapter, Requester<GDataRequest, Page<Video>> videosRequester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient,
      Analytics analytics, Analytics.VideoCategory logCategory) {
    this(activity, null, null, navigation, pagedView, videoAdapter, videosRequester,
        thumbnailRequester, musicClient, false, false, analytics, logCategory);
  }

  public VideoPagedViewHelper(Activity activity, Navigation navigation,
      PagedView pagedView, VideoListAdapter videoAdapter,
      Requester<GDataRequest, Page<Video>> videosRequester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient,
      boolean directAccess, Analytics analytics, Analytics.VideoCategory logCategory) {
    this(activity, null, null, navigation, pagedView, videoAdapter, videosRequester,
        thumbnailRequester, musicClient, directAccess, false, analytics, logCategory);
  }

  public VideoPagedViewHelper(Activity activity, Navigation navigation,
      PagedView pagedView, VideoListAdapter videoAdapter,
      Requester<GDataRequest, Page<Video>> videosRequester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient,
      boolean directAccess, boolean authenticate, Analytics analytics,
      Analytics.VideoCategory logCategory) {
    this(activity, null, null, navigation, pagedView, videoAdapter, videosRequester,
        thumbnailRequester, musicClient, directAccess, authenticate, analytics, logCategory);
  }

  public VideoPagedViewHelper(Activity activity, UserAuthorizer userAuthorizer,
      PlusOneClient plusOneClient, Navigation navigation, PagedView pagedView,
      VideoListAdapter videoAdapter,
      Requester<GDataRequest, Page<Video>> videosRequester,
      Requester<Uri, Bitmap> thumbnailRequester, MusicClient musicClient,
      boolean directAccess, boolean authenticate,
      Analytics analytics, Analytics.VideoCategory logCategory) {
    super(activity, pagedView, videoAdapter, videosRequester, thumbnailRequester);
    this.navigation = Preconditions.checkNotNull(navigation, "navigation may not be null");
    // A main-looper handler makes the retry runnables run on the UI thread, like the other +1
    // callbacks.
    this.handler = new Handler(activity.getMainLooper());
    this.directAccess = directAccess;
    this.authenticate = authenticate;
    this.musicClient = Preconditions.checkNotNull(musicClient);
    this.musicCallback = new ActivityCallback<List<String>, List<MusicVideo>>(activity,
        new MusicCallback());
    this.analytics = Preconditions.checkNotNull(analytics, "analytics may not be null");
    this.logCategory = Preconditions.checkNotNull(logCategory, "logCategory may not be null");

    // The helper is the list's click and long-click listener, so subclasses change behaviour
    // through onVideoClick and onVideoLongClick.
    pagedView.setOnItemClickListener(this);
    pagedView.setOnItemLongClickListener(this);

    // Initialize the plusOne controller data.
    this.plusOneClient = plusOneClient;
    this.userAuthorizer = userAuthorizer;
    this.plusOneListener = new PlusOneListener();
    // The map must exist before initPlusOne, because the authorizer callbacks it starts can reach
    // disablePlusOne, which clears it.
    this.plusOneUrisToVideoIds = new HashMap<Uri, String>();
    // Called last, after every +1 field is assigned, since it reads plusOneClient, userAuthorizer
    // and plusOneListener.
    this.initPlusOne();
  }

  @Override
  public boolean apply(Video video) {
    // Every video is accepted with directAccess; otherwise only those in the PLAYABLE state.
    return directAccess || video.state == Video.State.PLAYABLE;
  }

  @Override
  protected Uri extractThumbnailUri(Video video) {
    return video.thumbnailUri;
  }

  @Override
  protected void onEntries(GDataRequest request, List<Video> entries) {
    // The superclass handles the page first; the extra work below is layered on top of it.
    super.onEntries(request, entries);

    // Find music videos and request metadata for them.
    List<String> possibleMusicVideos = new ArrayList<String>();
    // Only ids whose video reports couldBeMusicVideo are sent, in one request per page; a page
    // with none makes no request.
    for (Video video : entries) {
      if (video.couldBeMusicVideo()) {
        possibleMusicVideos.add(video.id);
      }
    }
    if (!possibleMusicVideos.isEmpty()) {
      musicClient.requestMusicVideos(possibleMusicVideos, musicCallback);
    }

    // Find the appropriate +1 uris to listen for.
    if (enablePlusOne) {
      // For a page of three videos this adds three URIs and three map entries; two videos with the
      // same URI collapse to one set entry, and the map keeps the later id.
      Set<Uri> uris = new HashSet<Uri>();
      for (Video video : entries) {
        Uri plusOneUri = PlusOneUtil.makePlusOneUri(video);
        uris.add(plusOneUri);
        plusOneUrisToVideoIds.put(plusOneUri, video.id);
      }
      this.addPlusOneUris(uris);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // With a null AdapterView the helper's own adapter is used; the cast assumes each item at a
    // clicked position is a Video.
    Adapter adapter = adapterView != null ? adapterView.getAdapter() : this.adapter;
    Video video = (Video) adapter.getItem(position);
    // A null item is ignored, with no analytics and no navigation.
    if (video != null) {
      analytics.trackPlaySelectedEvent(logCategory, position);
      onVideoClick(view, video, position);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean onItemLongClick(AdapterView<?> list, View view, int position, long id) {
    // Same lookup as onItemClick; a null item still returns true, so the long press is consumed.
    Adapter adapter = list != null ? list.getAdapter() : this.adapter;
    Video video = (Video) adapter.getItem(position);
    if (video != null) {
      analytics.trackPlaySelectedEvent(logCategory, position);
      return onVideoLongClick(view, video);
    } else {
      return true;
    }
  }

  /**
   * Called when a video is clicked. Can be overridden in a subclass to add
   * custom functionality for video clicks.
   *
   * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int,
   *      long)
   */
  protected void onVideoClick(View view, Video video, int position) {
    // Default click opens the watch screen for the video id, with the authenticate flag from
    // construction.
    navigation.toWatch(video.id, authenticate);
  }

  /**
   * Called when a video is long pressed. Can be overridden in a subclass to
   * add custom functionality for video long presses.
   *
   * @see AdapterView.OnItemLongClickListener#onItemLongClick(AdapterView, View,
   *      int, long)
   */
  protected boolean onVideoLongClick(View view, Video video) {
    // Default long press does nothing but consume the event.
    return true;
  }

  private void initPlusOne() {
    // Skips a second setup while one is still waiting on the authorizer or a retry.
    if (plusOneInitting) {
      return;
    }
    plusOneInitting = true;

    // If no plus client is being given to us, then don't enable any plusOne
    // functionality.
    if (plusOneClient == null || userAuthorizer == null) {
      // Without both dependencies +1 stays off; a null pending buffer and false enablePlusOne keep
      // onEntries from collecting URIs.
      this.enablePlusOne = false;
      this.pendingPlusOneUris = null;
      plusOneInitting = false;
      return;
    }
    this.enablePlusOne = true;
    // Empty buffer to collect page URIs that arrive before the controller is ready.
    pendingPlusOneUris = new HashSet<Uri>();
    plusOneRetries = 0;

    // Only an authenticated result goes on to check the account; not authenticated and an error
    // both turn +1 off.
    userAuthorizer.peek(new UserAuthorizer.Authenticatee() {

      @Override
      public void onAuthenticated(UserAuth auth) {
        preparePlusOneController(auth.account);
      }

      @Override
      public void onNotAuthenticated() {
        disablePlusOne();
      }

      @Override
      public void onAuthenticationError(Exception exception) {
        disablePlusOne();
      }
    });
  }

  private void preparePlusOneController(final String account) {
    // Three checks in all: failures raise plusOneRetries to 1 and 2 (each below 3, so retry), and
    // the third failure reaches 3 and disables +1.
    if (plusOneClient.canUserPlusOne(account)) {
      L.d("User can +1, enabling +1 annotations");
      this.plusOneController = plusOneClient.getPlusOneController(account);
      // Buffered URIs are registered in one call; an empty buffer registers nothing.
      if (pendingPlusOneUris != null && !pendingPlusOneUris.isEmpty()) {
        plusOneController.addPlusOneListener(pendingPlusOneUris, plusOneListener);
      }
      // From here on, a null buffer sends addPlusOneUris straight to the controller.
      pendingPlusOneUris = null;
      plusOneInitting = false;
    } else if (++plusOneRetries < 3) {
      // Retry a couple more times before giving up.
      L.d("Not sure if user can +1 or not, retrying");
      // Retries after 2000 ms with the same account; plusOneInitting stays true meanwhile, and
      // reset's removeCallbacksAndMessages cancels a waiting retry.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          preparePlusOneController(account);
        }
      }, 2000);
    } else {
      L.d("User can't +1");
      // Disable all plusOne functions
      disablePlusOne();
    }
  }

  private void addPlusOneUris(Set<Uri> uris) {
    // While setup is pending, URIs are only buffered; once the controller exists, each non-empty
    // set is registered right away.
    if (pendingPlusOneUris != null) {
      pendingPlusOneUris.addAll(uris);
    } else if (!uris.isEmpty()) {
      plusOneController.addPlusOneListener(uris, plusOneListener);
    }
  }

  private void disablePlusOne() {
    L.d("Disabled +1 annotation");
    enablePlusOne = false;
    pendingPlusOneUris = null;
    // Clearing the map makes any value that still arrives be ignored by PlusOneListener.
    this.plusOneUrisToVideoIds.clear();
    plusOneInitting = false;
  }

  @Override
  public void reset() {
    // Teardown runs only if +1 was enabled; when it is disabled there is no controller or pending
    // retry to undo.
    if (enablePlusOne) {
      // Stop pending retries from happening now
      handler.removeCallbacksAndMessages(null);

      // Clean up the plusOne listeners if necessary.
      if (plusOneController != null) {
        // Unregisters this helper's listener from the controller, which is then dropped so the
        // next setup fetches a new one.
        plusOneController.removePlusOneListener(plusOneListener);
        plusOneController = null;
      }
      plusOneUrisToVideoIds.clear();
    }

    // Restart the plusOne stuff cleanly.
    plusOneInitting = false;
    // plusOneInitting is cleared first, so initPlusOne's guard cannot skip this restart; +1 setup
    // restarts before the superclass reset.
    initPlusOne();
    super.reset();
  }

  /**
   * Errors are only logged; a response marks each returned video id in the adapter as a music
   * video.
   */
  private class MusicCallback implements Callback<List<String>, List<MusicVideo>> {

    @Override
    public void onError(List<String> request, Exception exception) {
      L.w("MusicVideosRequester failed", exception);
    }

    @Override
    public void onResponse(List<String> request, List<MusicVideo> musicVideos) {
      // Only ids the service returns are marked; other requested ids are left as they were.
      for (MusicVideo musicVideo : musicVideos) {
        L.v(musicVideo.videoId + " is a music video");
        adapter.setIsMusicVideo(musicVideo.videoId);
      }
    }

  }

  private class PlusOneListener implements PlusOneController.ValueListener<PlusOne> {

    @Override
    public void onNewValue(PlusOne value) {
      // A value whose URI is not in the map has no video id here and is skipped.
      String videoId = plusOneUrisToVideoIds.get(value.uri);
      // Make sure it's from us.
      if (videoId != null) {
        L.d("Helper got +1 for video " + videoId);
        adapter.setPlusOne(videoId, value);
      }
    }

    @Override
    public void onError(Exception exception) {

    }
  }
}
